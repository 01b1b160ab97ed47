/*
 * Creates a Context whose resources use Chinese or English. The static default language is limited
 * to "zh" or "en" when set through setLanguage. wrap also changes the process-wide default Locale,
 * writes the locale into the configuration with the setter that matches the API level, and wraps
 * the resulting context.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 多语言（中英文）切换
 */
public class LocaleContextWrapper extends ContextWrapper {
    /**
     * This is the language wrapWithDefaultLanguage passes to wrap.
     */
    public static String language = "zh";

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapWithDefaultLanguage(Context context) {
        return wrap(context, language);
    }

    /**
     * An empty language falls back to the current locale: "en" stays English and anything else
     * becomes "zh". For example, with newLanguage "" and a system locale of fr, the result uses
     * "zh".
     */
    public static ContextWrapper wrap(Context context, String newLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale newLocale = getLocale(context);

        // 不传参的话就按当前系统语言，非英文时默认中文
        if (TextUtils.isEmpty(newLanguage)) {
            if (TextUtils.equals(newLocale.getLanguage(), "en")) {
                newLanguage = "en";
            } else {
                newLanguage = "zh";
            }
        }

        newLocale = new Locale(newLanguage);
        // This changes the default Locale for the whole process, not just the returned context.
        Locale.setDefault(newLocale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // if sdk >= 24
            setLocaleN(configuration, newLocale);
        } else {
            setLocaleLegacy(configuration, newLocale);
        }

        // From API level 17 a separate configuration context is created. On older levels the
        // existing resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            context = context.createConfigurationContext(configuration);
        } else {
            context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
        }
        return new LocaleContextWrapper(context);
    }

    public static Locale getLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getLocaleN(configuration) : getLocaleLegacy(configuration);
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocaleLegacy(Configuration config) {
        return config.locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static Locale getLocaleN(Configuration config) {
        // Only the first, highest-priority locale in the list is used.
        return config.getLocales().get(0);
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration config, Locale locale) {
        config.locale = locale;
    }

    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocaleN(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    public static void setLanguage(String lang) {
        // Any value other than "zh" or "en" is ignored, and the previous language is kept.
        if (TextUtils.equals(lang, "zh") || TextUtils.equals(lang, "en"))
            LocaleContextWrapper.language = lang;
    }
}
