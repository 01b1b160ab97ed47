/*
 * Stand-in for the engine's OTG key callbacks, implemented by the host Activity.
 */
package cn.org.bjca.wsecx.interfaces.app;

public interface IOTGDevice {
    void insertKey(String user);

    void pullKey();
}
