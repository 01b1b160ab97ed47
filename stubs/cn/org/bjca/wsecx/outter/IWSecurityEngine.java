/*
 * Stand-in for the engine object of a connected device.
 */
package cn.org.bjca.wsecx.outter;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

import java.util.List;

public interface IWSecurityEngine {

    WSecXAppInterface loadWSecXAppInterface();

    WSecXDataInterface loadWSecXDataInterface();

    WSecXCertContainerInterface loadWSecXCertContainerInterface();

    WSecXDevicePinInterface loadWSecXDevicePinInterface();

    ContainerConfig getContainerConfig();

    void setContainerConfig(ContainerConfig config);

    List<String> getContainerList();

    void register(Context context, BluetoothKeyListener listener);

    /** 0 when logged in; 1008 no PIN set, 1009 locked, 1035 no device; else the tries left. */
    int login(String pin);

    boolean isLogin();

    boolean isConnect();

    void logout();

    void disconnectDevice();

    /** Item 3 is the device id. */
    String getDeviceInfo(int item);

    int connectDevice(String deviceId, String password);

    /** 1 when a key of this engine's factory is plugged in. */
    int setEnv(Context context);
}
