/*
 * Two names for the same Gson conversion, with a new Gson per call and null fields omitted.
 */
package cn.org.bjca.sdk.core.utils;

import com.google.gson.Gson;

public class JsonUtils {

    public static String toJson(Object object) {
        return new Gson().toJson(object);
    }

    public static String getJsonFromObject(Object object) {
        return toJson(object);
    }
}
