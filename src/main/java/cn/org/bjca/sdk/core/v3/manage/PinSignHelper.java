/*
 * Obtains the PIN needed before signing and manages stored PINs that let later signatures skip
 * typing. startSignFlow picks the first available source: a kept PIN still within its time limit,
 * a fingerprint or face unlock that releases the stored fingerprint PIN, or the PinDialog. It
 * posts the outcome to the caller's Handler as message 8101 with the PIN, or as cancel code 8103.
 * startSignWithPin and switchFingerprintSign instead show the dialog with a PinHandler that checks
 * the typed PIN with the server before saving it. Stored values live in CertPrefs under
 * pinForWithout, pinForWithoutDays and pinForFingerprint.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.utils.Logs;
import cn.org.bjca.sdk.core.utils.face.IFace;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.util.FaceRecognizer;
import cn.org.bjca.sdk.core.v3.util.FingerprintHelper;
import cn.org.bjca.sdk.core.v3.views.PinDialog;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 输入Pin签名管理器
 */
public final class PinSignHelper {

    /**
     * Shared by every PinHandler flow: postPinVerify always delivers the server answer here. If a
     * new flow starts before a verify returns, that answer goes to the newer handler.
     */
    private static PinHandler activePinHandler;

    /**
     * 签名前获取Pin码：免密、指纹、人脸或输入Pin码
     */
    static void startSignFlow(Context context, Handler signHandler) {
        // The order sets priority: a valid kept PIN skips all prompts, then the fingerprint PIN is
        // tried, then manual entry.
        if (PinSignHelper.isPinKept()) {
            LogUpload.uploadForJXET("扫描二维码::免密签名：");
            sendResultMessage(signHandler, getKeepPin());
        } else if (PinSignHelper.hasFingerprintPin()) {
            // Face unlock is only tried when a fingerprint PIN exists, and it releases that same
            // stored PIN.
            if (FingerprintHelper.isAvailable(context)) {
                FingerprintHelper.authenticate(context, new IFingerprint() {
                    @Override
                    public void success() {
                        sendResultMessage(signHandler, getFingerprintPin());
                    }

                    @Override
                    public void cancel() {
                        Log.w("finger", "cancel");
                        sendCodeMessage(signHandler, 8103);
                    }

                    @Override
                    public void failure(int errMsgId, String errString) {
                        Log.w("finger", "failure errMsgId= " + errMsgId + "\t reason = " + errString);
                        // Error ids 10 and 5 end the flow as a cancel (8103), and 11 moves to face
                        // recognition. 90001 sends nothing, so the caller's handler gets no
                        // message. Any other id falls back to the PIN dialog.
                        switch (errMsgId) {
                            case 10:
                            case 5:
                                sendCodeMessage(signHandler, 8103);
                                break;
                            case 11:
                                startFaceSign(context, signHandler);
                                break;
                            case 90001:
                                // 不处理
                                break;
                            default:
                                startPinInput(context, signHandler);
                                break;
                        }
                    }

                    @Override
                    public void disable() {
                        Log.w("finger", "disable");
                        startPinInput(context, signHandler);
                    }
                });
            } else {
                if (FaceRecognizer.isFaceAvailable(context)) {
                    startFaceSign(context, signHandler);
                } else {
                    startPinInput(context, signHandler);
                }
            }
        } else {
            LogUpload.uploadForJXET("扫描二维码::pin码窗口");
            startPinInput(context, signHandler);
        }
    }

    /**
     * Returns whether face recognition was available. When it is not, the PIN dialog has already
     * been opened, so the caller need not fall back itself.
     */
    public static boolean startFaceSign(Context context, Handler handler) {
        boolean isFaceAvailable = FaceRecognizer.isFaceAvailable(context);
        if (isFaceAvailable) {
            FaceRecognizer.start(context, new IFace() {
                @Override
                public void success() {
                    Log.i("TAG", "success");
                    // Face success reuses the fingerprint PIN, so this path only yields a PIN when
                    // one was saved for fingerprint signing.
                    String pin = getFingerprintPin();
                    sendResultMessage(handler, pin);
                }

                @Override
                public void cancel() {
                    sendCodeMessage(handler, 8103);
                }

                @Override
                public void usePin() {
                    startPinInput(context, handler);
                }
            });
        } else {
            startPinInput(context, handler);
        }
        return isFaceAvailable;
    }


    /**
     * 清除免密码时间
     */
    public static void clearPin(Context context) {
        // The context is not used. Removing both the kept PIN and its expiry makes isPinKept read
        // false afterwards.
        CertPrefs.removeKey("pinForWithout");
        CertPrefs.removeKey("pinForWithoutDays");
    }

    /**
     * 启动输入Pin码界面
     */
    public static void startPinInput(Context context, Handler pinHandler) {
        // Stops any running face recognition before showing the dialog, so the face flow and this
        // dialog do not run together.
        FaceRecognizer.stop();
        PinDialog pinDialog = new PinDialog(context, pinHandler);
        LogUpload.uploadForJXET("扫描二维码::pin码窗口弹出12");
        pinDialog.showDialog();
    }

    /**
     * Every path that produces a PIN reports through here, as message 8101 with the PIN in obj.
     */
    private static void sendResultMessage(Handler signHandler, String pin) {
        Message msg = signHandler.obtainMessage();
        msg.what = 8101;
        msg.obj = pin;
        signHandler.sendMessage(msg);
    }

    private static void sendCodeMessage(Handler signHandler, int code) {
        Message msg = signHandler.obtainMessage();
        msg.what = code;
        signHandler.sendMessage(msg);
    }

    /**
     * 加密PIN码
     *
     * @param pin
     * @return 加密后的pin
     */
    public static String encryptPin(String pin) {
        return PinEncryptor.getInstance().encrypt(pin);
    }

    /**
     * Returns the PIN unchanged, so stored PINs are kept exactly as given.
     */
    public static String wrapPin(String pin) {
        return pin;
    }

    private static String getFingerprintPin() {
        return CertPrefs.getString("pinForFingerprint");
    }

    private static String getKeepPin() {
        return CertPrefs.getString("pinForWithout");
    }

    public static boolean hasFingerprintPin() {
        return !TextUtils.isEmpty(PinSignHelper.getFingerprintPin());
    }

    /**
     * True only for a non-empty kept PIN whose expiry is still ahead; the check deletes an expired
     * one.
     */
    public static boolean isPinKept() {
        String keptPin = getKeepPin();
        if (TextUtils.isEmpty(keptPin)) {
            return false;
        }
        return isPinStillValid();
    }


    private static void savePinForDays(String pin,int keepDays) {
        String wrappedPin = PinSignHelper.wrapPin(pin);
        // The first 24L makes the product long, so it cannot overflow int. For example, keepDays 7
        // gives 604,800,000 ms, which is added to the current time to form the absolute expiry
        // stored under pinForWithoutDays.
        long keepTime = keepDays * 24L * 60L * 60L * 1000L;
        keepTime += new Date().getTime();
        Log.i("keepPin", "keepDay=" + keepDays + "\tkeep=" + keepDays * 24L * 60L * 60L * 1000L + "\tkeepTime=" + keepTime);
        CertPrefs.putAny("pinForWithout", wrappedPin);
        CertPrefs.putAny("pinForWithoutDays", keepTime);
    }

    /**
     * @return 免密是否仍在有效期内，过期则清除
     */
    private static boolean isPinStillValid() {
        long keepTime, intervalMilli;
        Date date;
        // Any failure while reading the expiry counts as not valid and leaves the stored keys in
        // place.
        try {
            keepTime = CertPrefs.getLong("pinForWithoutDays");
            date = new Date();
            intervalMilli = keepTime - date.getTime();
            Log.i("keepPin", "pinValid \tcurTime=" + date + "\tkeepTime=" + keepTime + "\tintervalMilli=" + intervalMilli);
        } catch (Exception e) {
            Logs.e("pinValid", e);
            return false;
        }
        // An expiry equal to now counts as expired. Both keys are removed, so the next check stops
        // at the empty-PIN test.
        if (intervalMilli > 0) {
            return true;
        } else {
            CertPrefs.removeKey("pinForWithoutDays");
            CertPrefs.removeKey("pinForWithout");
            return false;
        }
    }

    static void switchFingerprintSign(Context context, FingerSignState switchAction, YWXListener callback) {
        FingerSignState currentState = currentFingerSignState();
        // Asking for the state already in effect reports FINGER_SIGN_STATE_ON or
        // FINGER_SIGN_STATE_OFF and changes nothing.
        if (currentState == switchAction) {
            if (switchAction == FingerSignState.on) {
                callback.callback(new ResultBean(ErrorCode.FINGER_SIGN_STATE_ON, "指纹签名已经开启，请勿重复操作").toJson());
            } else {
                callback.callback(new ResultBean(ErrorCode.FINGER_SIGN_STATE_OFF, "指纹签名已经关闭，请勿重复操作").toJson());
            }
        } else {
            if (switchAction == FingerSignState.off) {
                CertPrefs.removeKey("pinForFingerprint");
                callback.callback(new ResultBean(ErrorCode.SUCCESS, ErrorHint.SUCCESS).toJson());
            } else {
                if (!FingerprintHelper.isAvailable(context)) {
                    callback.callback(new ResultBean(ErrorCode.FINGER_SIGN_STATE_OFF, "此设备不支持指纹").toJson());
                } else {
                    // Turning fingerprint signing on needs a typed PIN that the server verifies.
                    // The one-argument PinHandler leaves keepDays at -1, so the verified PIN is
                    // stored as the fingerprint PIN through 8106.
                    activePinHandler = new PinHandler(callback);
                    new PinDialog(context, activePinHandler).showDialog();
                }
            }
        }
    }

    static FingerSignState currentFingerSignState() {
        if (hasFingerprintPin()) return FingerSignState.on;
        return FingerSignState.off;
    }

    static void startSignWithPin(Context context, String pinForOnce, int keepDays, YWXListener callback) {
        activePinHandler = new PinHandler(callback, pinForOnce, keepDays);
        PinHandler pinHandler = new PinHandler(callback, pinForOnce, keepDays);
        new PinDialog(context, pinHandler).showDialog();
    }

    /**
     * 处理Pin码窗口的结果：校验后保存Pin码并回调
     */
    static class PinHandler extends Handler {
        YWXListener callback;
        private String pin;
        /**
         * Defaults to -1, so a handler built without keepDays takes the fingerprint save path.
         */
        private int keepDays = -1;

        public PinHandler(YWXListener callback, String pinForOnce, int keepDays) {
            this.callback = callback;
            this.pin = pinForOnce;
            this.keepDays = keepDays;
        }

        public PinHandler(YWXListener callback) {
            this.callback = callback;
        }

        void callbackResult(String status, String message) {
            // A handler built without a callback drops results silently.
            if (callback == null) return;
            ResultBean resultBean = new ResultBean(status, message);
            callback.callback(resultBean.toJson());
        }

        void callbackNet(NetBean netBean) {
            // The response's data is nulled before it is serialized for the callback.
            netBean.setData(null);
            callback.callback(netBean.toJson());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8101:
                    String pin = String.valueOf(msg.obj);
                    // A keepDays above zero routes a verified PIN to the timed keep (8107);
                    // otherwise it goes to the fingerprint slot (8106). For example, keepDays 3
                    // gives 8107, and 0 or -1 gives 8106.
                    int callbackAction = keepDays > 0 ? 8107 : 8106;
                    // The constructor's PIN is passed along, but postPinVerify sends and returns
                    // only the typed PIN.
                    postPinVerify(this.pin, pin, callbackAction);
                    break;
                case 8102:
                    callbackResult(ErrorCode.CANCEL, "用户取消");
                    break;
                case 8108:
                    // A failed verify reports only the status and message from the server
                    // response.
                    NetBean netBean = (NetBean) msg.obj;
                    callbackResult(netBean.getStatus(), netBean.getMessage());
                    break;
                case 8106:
                    savePinForFingerprint(String.valueOf(msg.obj));
                    callbackResult(ErrorCode.SUCCESS, "操作成功");
                    break;
                case 8107:
                    savePinForDays(String.valueOf(msg.obj), keepDays);
                    callbackResult(ErrorCode.SUCCESS, "操作成功");
                    break;
                case 8109:
                    callbackNet((NetBean) msg.obj);
                    break;
            }
        }
    }

    /**
     * Sends the typed PIN encrypted. On success the message carries the plain typed PIN, so the
     * handler can store it; on failure it carries the NetBean as 8108.
     */
    private static void postPinVerify(String pinOnce, String pinVerifyForDays, int callbackAction) {
        String pinVerifyUrl = ApiUrls.getInstance().getVerifyPinUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("pin", PinSignHelper.encryptPin(pinVerifyForDays));
        NetManage.post(pinVerifyUrl, params, new INet() {
            @Override
            public void callback(NetBean netBean) {
                Message msg = activePinHandler.obtainMessage();
                if (netBean.check()) {
                    msg.what = callbackAction;
                    msg.obj = pinVerifyForDays;
                } else {
                    msg.what = 8108;
                    msg.obj = netBean;
                }
                PinSignHelper.activePinHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Overwrites any earlier fingerprint PIN; once this key is present, currentFingerSignState
     * reports on.
     */
    private static void savePinForFingerprint(String pin) {
        String wrappedPin = PinSignHelper.wrapPin(pin);
        CertPrefs.putAny("pinForFingerprint", wrappedPin);
    }
}
