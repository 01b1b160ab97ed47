/*
 * Single-method callback that NetManage uses for successes and failures alike.
 */
package cn.org.bjca.sdk.core.inner.listener;

import cn.org.bjca.sdk.core.inner.bean.NetBean;

/**
 * Receives a server reply on the main thread.
 */
public interface INet {
    void callback(NetBean bean);
}
