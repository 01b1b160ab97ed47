/*
 * Every message goes to logcat. The upload is skipped until GlobalValue holds a context, so
 * messages logged before the SDK is initialised stay on the device.
 */
package cn.org.bjca.sdk.core.utils;

import android.util.Log;

import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;

/**
 * Trace lines of the SDK flows. Once the SDK is initialised each line is also uploaded.
 */
public class LogUpload {

    public static void uploadForJXET(String message) {
        Log.i("LogUpload", message);
        if (GlobalValue.getInstance().getContext() != null) {
            LogModel.getInstance().uploadErrorMessage(message);
        }
    }
}
