/*
 * Both methods receive a DSVSEntity. The example Host keeps the loginAuth one and leaves connect
 * empty.
 */
package cn.org.bjca.cert.utils;

/**
 * Implemented by the host Activity given to CAUtil: it receives the two-way authentication result
 * and the outcome of connecting a device.
 */
public interface IUserLoginAuth {

    void loginAuth(DSVSEntity entity);

    void connect(DSVSEntity entity);
}
