/*
 * Runs one face-recognition attempt through the system face manager and reports the result to an
 * IFace callback. The manager, the dialog and the callback are static fields, so only one attempt
 * is tracked at a time. start stores the callback and checks availability, which creates the
 * manager on first use. It then either shows a FaceDialog wired to a FaceHandler or falls straight
 * back to usePin. The handler maps message codes to callback methods and calls stop to release and
 * dismiss the dialog.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.org.bjca.sdk.core.utils.face.IFace;
import cn.org.bjca.sdk.core.v3.views.FaceDialog;

import com.huawei.facerecognition.FaceManager;
import com.huawei.facerecognition.HwFaceManagerFactory;

/**
 * 华为人脸识别帮助类
 */
public class FaceRecognizer {

    static FaceManager faceManager;
    private static FaceDialog dialog;
    private static IFace faceCallback;
    /**
     * Used only as the tag for the availability log line in isFaceAvailable.
     */
    static String tag = "d";

    /**
     * 初始化FaceManager
     */
    public static void initFaceManager(Context ctx) {
        // 1.首先检测华为的Manager类是否存在于系统中
        try {
            //  2.判断设备的版本
            if (Build.VERSION.SDK_INT < 29)
                Log.e("FaceRecognize", "The current version does not support face recognition");

            // 3.根据Manager类，找到与系统功能对应的类。
            Class<?> faceCls = Class.forName("com.huawei.facerecognition.FaceManagerFactory");
            // The version check above only logs a message, so setup continues on any API level. If
            // the reflective lookup finds no class or method, it throws one of the exceptions
            // caught below, and faceManager stays null.
            faceCls.getDeclaredMethod("getFaceManager", new Class[]{Context.class});

            //4.调用getFaceManager方法获取实例，这里要用 ApplicationContext
            faceManager = HwFaceManagerFactory.getFaceManager(ctx.getApplicationContext());
        } catch (ClassNotFoundException e) {
            Log.i("FaceRecognize", "Throw exception: ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.i("FaceRecognize", "Throw exception: NoSuchMethodException");
        } catch (RuntimeException e) {
            Log.i("FaceRecognize", "Throw exception: IllegalAccessException");
        }
    }

    public static FaceManager getFaceManager() {
        return faceManager;
    }

    /**
     * 当前手机是否支持人脸识别
     */
    public static synchronized boolean isFaceAvailable(Context ctx) {
        // Synchronized, so concurrent first callers share one lazy initialisation. It returns true
        // only when face hardware is detected and at least one face template is enrolled.
        if (faceManager == null)
            initFaceManager(ctx);

        if (faceManager != null) {
            Log.e(tag, String.format("isHardwareDetected = %s \t hasEnrolledTemplates = %s", faceManager.isHardwareDetected(), faceManager.hasEnrolledTemplates()));
            return faceManager.isHardwareDetected() && faceManager.hasEnrolledTemplates();
        } else
            return false;
    }

    /**
     * 开启一次人脸识别回调
     *
     * @param callback 人脸识别回调
     */
    public static void start(Context context, IFace callback) {
        // The callback is stored before the check, so the usePin fallback and later handler
        // messages both use it.
        faceCallback = callback;
        if (FaceRecognizer.isFaceAvailable(context)) {
            dialog = new FaceDialog(context, new FaceHandler());
            dialog.show();
        } else {
            faceCallback.usePin();
        }
    }

    /**
     * Nulling the dialog after dismissing it means a second call does nothing.
     */
    public static void stop() {
        if (dialog != null) {
            dialog.release();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Receives message codes for the current attempt. Codes 8111, 8113 and 8112 end the attempt
     * with success, usePin or cancel. Code 8110 keeps the dialog open.
     */
    private static class FaceHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开启一次人脸识别用例后,回调的各种状态
                case 8111:
                    // Pending messages are cleared before stop, so nothing queued can reach the
                    // callback after the attempt has ended.
                    this.removeCallbacksAndMessages(null);
                    stop();
                    faceCallback.success();
                    break;
                case 8113:
                    this.removeCallbacksAndMessages(null);
                    stop();
                    faceCallback.usePin();
                    break;
                case 8112:
                    this.removeCallbacksAndMessages(null);
                    stop();
                    faceCallback.cancel();
                    break;
                case 8110:
                    // This is ignored once stop has run, because the dialog is then null. While
                    // the dialog is visible it only shows a failure tip.
                    if (faceCallback == null || dialog == null) break;
                    if (dialog.isShowing()) {
                        dialog.showFailTip();
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
