/*
 * Formats the current time, building a new formatter on each call so that no formatter is shared
 * between threads.
 */
package cn.org.bjca.sdk.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommUtils {

    /**
     * The current time in the given SimpleDateFormat pattern.
     */
    public static String getSysTime(String pattern) {
        // Locale.CHINA fixes the symbols whatever the device locale is; for example, "yyyyMMdd"
        // gives eight digits.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}
