/*
 * Shows a PIN-entry dialog and turns the dialog's Handler messages into JSON results for a
 * YWXListener. showPinDialog stores the handler, dialog and listener in static fields, so only the
 * most recent dialog is tracked. PinResultHandler answers an entered PIN (8101), a cancel (8102)
 * or a NetBean (8109). dismissPinDialog clears that stored state.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.v3.views.PinDialog;

import java.lang.ref.WeakReference;

/**
 * @Description: To blsdk or JavaScript
 */
public final class PinDialogManager {
    /**
     * Weak, so the manager does not keep a dialog alive. It is cleared after every handled
     * message, so dismissPinDialog only dismisses a dialog that has not yet reported.
     */
    static WeakReference<PinDialog> dialogRef = new WeakReference<>(null);
    static WeakReference<YWXListener> listenerRef = new WeakReference<>(null);
    static PinResultHandler pinHandler;

    /**
     * Each call replaces pinHandler, dialogRef and listenerRef; a dialog shown earlier keeps its
     * own handler and still reports to its own callback.
     */
    public static void showPinDialog(Activity activity, YWXListener callback) {
        pinHandler = new PinResultHandler(callback);
        final PinDialog dialog = new PinDialog(activity, pinHandler);
        dialogRef = new WeakReference<>(dialog);
        listenerRef = new WeakReference<>(callback);
        dialog.showDialog();
    }

    private static class PinResultHandler extends Handler {
        WeakReference<YWXListener> listenerRef;
        /**
         * Strong reference kept beside the weak one, so there is still a target to call when a
         * weak reference reads null.
         */
        YWXListener listener;

        PinResultHandler(YWXListener callback) {
            this.listener = callback;
            listenerRef = new WeakReference<>(this.listener);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8101:
                    // The PIN is returned twice: as entered, and encrypted through
                    // PinSignHelper.encryptPin for network use.
                    String pin = (String) msg.obj;
                    ResultBean resultBean = new ResultBean(ErrorCode.SUCCESS, ErrorHint.SUCCESS);
                    DataBean dataBean = new DataBean();
                    dataBean.setPin(pin);
                    dataBean.setPinForNet(PinSignHelper.encryptPin(pin));
                    resultBean.setData(dataBean);
                    if (listenerRef.get() != null) {
                        listenerRef.get().callback(resultBean.toJson());
                    } else {
                        listener.callback(resultBean.toJson());
                    }
                    break;
                case 8102:
                    // Cancel and network results prefer the manager-wide listener from the latest
                    // showPinDialog call rather than this handler's own reference.
                    if (PinDialogManager.listenerRef.get() != null) {
                        PinDialogManager.listenerRef.get().callback(new ResultBean(ErrorCode.CANCEL, ErrorHint.USER_CANCEL).toJson());
                    } else {
                        listener.callback(new ResultBean(ErrorCode.CANCEL, ErrorHint.USER_CANCEL).toJson());
                    }
                    break;
                case 8109:
                    NetBean netBean = (NetBean) msg.obj;
                    if (PinDialogManager.listenerRef.get() != null) {
                        PinDialogManager.listenerRef.get().callback(netBean.toJson());
                    } else {
                        listener.callback(netBean.toJson());
                    }
                    break;
            }
            dialogRef.clear();
        }
    }

    public static void dismissPinDialog(YWXListener callback) {
        if (pinHandler != null) {
            // Dropping queued messages first keeps a late dialog result from reaching a listener
            // after dismissal.
            pinHandler.removeCallbacksAndMessages(null);
            pinHandler = null;
        }
        if (listenerRef.get() != null) {
            listenerRef.clear();
        }
        if (dialogRef.get() != null) {
            dialogRef.get().dismiss();
            dialogRef.clear();
        }
        // Success goes to the callback passed here, not to the stored listener, and is sent even
        // when no dialog was showing.
        callback.callback(new ResultBean(ErrorCode.SUCCESS, ErrorHint.SUCCESS).toJson());
    }
}
