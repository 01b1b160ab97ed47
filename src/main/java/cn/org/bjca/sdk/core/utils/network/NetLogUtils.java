/*
 * Two overloads that log under one tag with the URL, optionally the parameters, and the stack
 * trace.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.util.Log;

/**
 * Logs of the failed requests of NetUtilsBak.
 */
public class NetLogUtils {

    private static final String TAG = "NetUtils";

    public static void e(String url, Exception e) {
        Log.e(TAG, "url=" + url, e);
    }

    public static void e(String url, String params, Exception e) {
        Log.e(TAG, "url=" + url + " params=" + params, e);
    }
}
