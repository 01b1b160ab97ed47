/*
 * Creates a random id on first use and stores it, so the same id is returned across restarts until
 * it is cleared.
 */
package cn.org.bjca.sdk.core.utils;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.v3.manage.CertPrefs;

import java.util.UUID;

/**
 * An id for this installation, kept in CertPrefs under "deviceId" and sent with every request.
 */
public class DeviceUtil {

    public static String getDeviceId() {
        String deviceId = CertPrefs.getString("deviceId");
        if (TextUtils.isEmpty(deviceId)) {
            // 32 lowercase hex characters: a random UUID with its four dashes removed.
            deviceId = UUID.randomUUID().toString().replace("-", "");
            CertPrefs.putAny("deviceId", deviceId);
        }
        return deviceId;
    }

    /**
     * The next getDeviceId call then creates and stores a new id.
     */
    public static void clearDeviceId() {
        CertPrefs.removeKey("deviceId");
    }
}
