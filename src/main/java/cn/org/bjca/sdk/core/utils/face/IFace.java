/*
 * Three no-argument callbacks; which one is called is the only result.
 */
package cn.org.bjca.sdk.core.utils.face;

/**
 * Outcome of one face recognition session.
 */
public interface IFace {
    void success();

    void cancel();

    void usePin();
}
