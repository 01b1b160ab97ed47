/*
 * Stand-in for the engine's device handle: factory, connection id and alias, kept as
 * "factory##connectionId##alias" where a binding is stored.
 */
package cn.org.bjca.wsecx.interfaces;

public class ConnectionDevice {

    private static final String SEPARATOR = "##";

    private final String factoryID;
    private final String connectionID;
    private final String alias;

    public ConnectionDevice(String factoryID, String connectionID, String alias) {
        this.factoryID = factoryID;
        this.connectionID = connectionID;
        this.alias = alias;
    }

    public static ConnectionDevice getConnectionDevice(String info) {
        String[] parts = info.split(SEPARATOR, -1);
        if (parts.length != 3) {
            throw new WSecurityEngineException(1002, "设备信息格式错误");
        }
        return new ConnectionDevice(parts[0], parts[1], parts[2]);
    }

    public String getFactoryID() {
        return factoryID;
    }

    public String getConnectionID() {
        return connectionID;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return factoryID + SEPARATOR + connectionID + SEPARATOR + alias;
    }
}
