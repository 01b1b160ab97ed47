package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;

/**
 * Certificate activation result carried by ICertActive.
 */
public class CertActiveBean implements Serializable {
}
