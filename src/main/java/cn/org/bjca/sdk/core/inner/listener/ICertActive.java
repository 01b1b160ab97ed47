/*
 * Callback pair for a certificate activation outcome, each side receiving the same bean type.
 */
package cn.org.bjca.sdk.core.inner.listener;

import cn.org.bjca.sdk.core.inner.bean.CertActiveBean;

public interface ICertActive {

    void success(CertActiveBean certActiveBean);

    void failure(CertActiveBean certActiveBean);
}
