/*
 * String.valueOf turns a null exception message into "null".
 */
package cn.org.bjca.sdk.core.utils;

import android.util.Log;

public class Logs {

    public static void e(String tag, Throwable e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
