/*
 * Keeps a single static ProgressDialog. Every show first closes the previous one, so two dialogs
 * never overlap.
 */
package cn.org.bjca.sdk.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.ErrorHint;

/**
 * The one loading dialog of the SDK screens; a new one replaces the one showing.
 */
public class DialogUtils {

    private static ProgressDialog loading;

    public static void showLoading(Context context) {
        showLoading(context, ErrorHint.USER_NETWORK_LOAD);
    }

    public static void showLoading(Context context, String message) {
        closeLoading();
        // Closing comes first, so even a call that shows nothing still removes the old dialog. A
        // ProgressDialog needs an Activity window that is not finishing.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        // The dialog is not cancelable, so only closeLoading removes it.
        loading.setCancelable(false);
        loading.show();
    }

    public static void closeLoading() {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
            loading = null;
        }
    }
}
