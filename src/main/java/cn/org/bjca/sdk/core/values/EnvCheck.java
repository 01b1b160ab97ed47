/*
 * Maps between environment types and server base URLs and can save a chosen URL in private
 * SharedPreferences. Each mapping falls back to the public environment when nothing matches, so an
 * unknown URL or type yields public values. The TEST and DEV domain variants share the URLs of
 * TEST and DEV.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public final class EnvCheck {

    private static final String URL_FILE = "urlFile";

    private static final String URL_KEY = "url";

    private static final EnvType DEF_ENV_TYPE = EnvType.PUBLIC;

    /**
     * Works only because DEF_ENV_TYPE is declared above it: static fields initialize in textual
     * order, and a null type would make the switch in getUrlByEnvType throw.
     */
    public static final String DEF_URL = getUrlByEnvType(DEF_ENV_TYPE);

    private static final String KEY_ENV_META_DATA = "cn.org.bjca.ywq.env";

    public static String getUrlFromFile(Context context) {
        SharedPreferences urlFile = context.getSharedPreferences(URL_FILE, Context.MODE_PRIVATE);
        // Returns DEF_URL, the public address, when no URL has been saved.
        return urlFile.getString(URL_KEY, DEF_URL);
    }

    static boolean saveUrlToFile(Context context, String baseUrl) {
        SharedPreferences urlFile = context.getSharedPreferences(URL_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = urlFile.edit();
        edit.putString(URL_KEY, baseUrl);
        // commit writes synchronously and returns false if the write failed.
        return edit.commit();
    }

    public static EnvType getEnvTypeByUrl(String baseUrl) {
        EnvType res = EnvType.PUBLIC;
        // Switching on a String throws NullPointerException for a null URL; any URL that matches
        // no case maps to PUBLIC.
        switch (baseUrl) {
            case EnvUrl.PUBLIC:
                res = EnvType.PUBLIC;
                break;
            case EnvUrl.TEST:
                res = EnvType.TEST;
                break;
            case EnvUrl.DEV:
                res = EnvType.DEV;
                break;
            case EnvUrl.INTEGRATE:
                res = EnvType.INTEGRATE;
                break;
            default:
                break;
        }

        return res;
    }

    public static String getUrlByEnvType(EnvType envType) {
        String res = EnvUrl.PUBLIC;
        // Switching on an enum throws for a null type. TEST_DOMAIN maps to the TEST URL, which
        // getEnvTypeByUrl maps back to TEST, not to TEST_DOMAIN.
        switch (envType) {
            case PUBLIC:
                res = EnvUrl.PUBLIC;
                break;
            case TEST:
            case TEST_DOMAIN:
                res = EnvUrl.TEST;
                break;
            case DEV:
            case DEV_DOMAIN:
                res = EnvUrl.DEV;
                break;
            case INTEGRATE:
                res = EnvUrl.INTEGRATE;
                break;

            default:
                break;
        }
        return res;
    }

    public static boolean equalUrl(ComUrl comUrl, EnvType envType) {
        // TextUtils.equals treats two nulls as equal, and a null base URL never equals a mapped
        // URL.
        return TextUtils.equals(comUrl.getBaseUrl(), getUrlByEnvType(envType));
    }


    /**
     * Picks the key-agreement server: public for PUBLIC, beta for the test and dev types, dev for
     * INTEGRATE.
     */
    public static String getXbyUrlByDevId(EnvType envType) {
        String res = EnvUrl.XBY_PUB;
        switch (envType) {
            case PUBLIC:
                res = EnvUrl.XBY_PUB;
                break;
            case TEST:
            case TEST_DOMAIN:
            case DEV:
            case DEV_DOMAIN:
                res = EnvUrl.XBY_BETA;
                break;
            case INTEGRATE:
                res = EnvUrl.XBY_DEV;
                break;
            default:
                break;
        }
        return res;
    }
}
