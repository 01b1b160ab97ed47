/*
 * Stand-in for the engine's entry: init picks the factory and connects its present
 * device (Bluetooth keys wait for connect), and a binding is kept in the "bjcaInfo" preferences.
 */
package cn.org.bjca.wsecx.outter;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;

import java.util.ArrayList;
import java.util.List;

public class WSecurityEnginePackage {

    private static final String NO_BINDING = "##";
    private static SoftEngine engine;

    private static boolean isBluetooth(String factory) {
        return "LMWirelessImpl".equals(factory) || "CcoreWirelessImpl".equals(factory);
    }

    /** 0 when a device is connected, 1035 when none of the factory is present. */
    public static int init(Context context, String prodCode, boolean syn) {
        engine = new SoftEngine(context, prodCode);
        List<SoftDevice> present = SoftDevice.present(prodCode);
        if (isBluetooth(prodCode) || present.isEmpty()) {
            return SoftEngine.NO_DEVICE;
        }
        engine.connect(present.get(0));
        return 0;
    }

    /** 1 when connected; the device is then bound. */
    public static int connect(ConnectionDevice device, boolean isOpen) {
        if (engine == null) {
            throw new WSecurityEngineException(1001, "引擎未初始化");
        }
        for (SoftDevice candidate : SoftDevice.present(device.getFactoryID())) {
            if (candidate.deviceId.equals(device.getConnectionID()) && engine.connect(candidate)) {
                saveBinding(candidate.handle().toString());
                return 1;
            }
        }
        return SoftEngine.NO_DEVICE;
    }

    public static IWSecurityEngine getConstainer() {
        return engine;
    }

    public static List<ConnectionDevice> findDevices() {
        List<ConnectionDevice> found = new ArrayList<>();
        if (engine != null) {
            for (SoftDevice device : SoftDevice.present(engine.factory)) {
                found.add(device.handle());
            }
        }
        return found;
    }

    private static SharedPreferences bindingPrefs() {
        return engine.context.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
    }

    private static void saveBinding(String info) {
        if (engine.context != null) {
            bindingPrefs().edit().putString("bjcaInfo", info).commit();
        }
    }

    public static ConnectionDevice getBinderDevice() {
        String info = engine == null || engine.context == null ? NO_BINDING
                : bindingPrefs().getString("bjcaInfo", NO_BINDING);
        return NO_BINDING.equals(info) ? null : ConnectionDevice.getConnectionDevice(info);
    }

    public static boolean unBindDevice() {
        if (engine == null || engine.context == null) {
            return false;
        }
        saveBinding(NO_BINDING);
        return true;
    }
}
