/*
 * Turns resource names into ids at run time through Resources.getIdentifier, with each public
 * method fixing one resource type.
 */
package cn.org.bjca.sdk.core.utils;

import android.content.Context;

/**
 * Resource ids by name, looked up in the context's own package; 0 when there is none.
 */
public class ResUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // The lookup uses the context's package name. For example, getId(screen,
        // "ywx_id_cert_down_et_pin") searches only the screen's package and returns 0 when the
        // name is not there.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getMipmapId(Context context, String name) {
        return getIdentifier(context, name, "mipmap");
    }
}
