/*
 * Stand-in for the engine's Bluetooth key events; each gets the connection id and alias.
 */
package cn.org.bjca.wsecx.interfaces;

public interface BluetoothKeyListener {
    void onKeyOpen(String connectionId, String alias);

    void onKeyConnected(String connectionId, String alias);

    void onKeyDisConnected(String connectionId, String alias);

    void onKeyConnectFail(String connectionId, String alias);
}
