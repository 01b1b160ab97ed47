/*
 * Listener for a fingerprint check with four outcomes: success, cancel, failure with code and
 * message, or disabled.
 */
package cn.org.bjca.sdk.core.inner.listener;

/**
 * @Description 指纹监听
 */
public interface IFingerprint {

    void success ();

    void cancel ();

    void failure (int code,String msg);

    void disable ();
}
