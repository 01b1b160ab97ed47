/*
 * Full-screen popup that runs one face authentication through the FaceManager from FaceRecognizer.
 * It reports results only as empty messages on the given Handler: 8110 after a failed attempt,
 * 8111 on success, 8112 on cancel and 8113 when falling back to PIN. Authentication starts in the
 * constructor, before show(). The finished flag records that a final message has gone out, so
 * dismiss() sends 8112 only when nothing final was reported. After a failure, a double tap on the
 * layout starts a new attempt.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.CancellationSignal;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.v3.util.FaceRecognizer;

import com.huawei.facerecognition.FaceManager;

import java.util.Date;

public class FaceDialog extends PopupWindow implements View.OnClickListener {

    private Context context;

    private View contentView;

    /**
     * 提示文字
     */
    private TextView tipText;

    /**
     * 人脸图标
     */
    private ImageView fingerIcon;

    /**
     * 图标放大缩小动画
     */
    private Animation fingerAnimation;

    /**
     * 标识是否已经结束
     */
    private boolean finished = false;


    /**
     * 上次点击时间
     */
    private long lastClickTime = 0;

    /**
     * 用于标记是否需要重新进行人脸识别
     */
    private boolean isReStart = false;

    /**
     * release() clears this, and sendMessage checks for null, so any message after release is
     * dropped.
     */
    Handler handler;

    public FaceDialog(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(ResUtil.getLayoutId(context, "mo_ywx_module_dialog_face"), null);
        this.setFocusable(true);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());

        initTipViews();
        bindClickListeners();

        // If no FaceManager is available, this sends 8113 from inside the constructor.
        startFaceAuth();
    }

    /**
     * 使用名字获取View
     * @param name
     * @param <T>
     * @return
     */
    private <T extends View> T findViewByName(String name) {
        return contentView.findViewById(ResUtil.getId(context, name));
    }

    /**
     * 初始化人脸识别的提示view
     */
    private void initTipViews() {
        tipText = findViewByName("ywx_id_dialog_face_tv_tip");
        fingerIcon = findViewByName("ywx_id_dialog_face_icon");
    }

    /**
     * 开启图标的放大缩小动画
     */
    private void startFingerAnimation() {
        fingerAnimation = AnimationUtils.loadAnimation(context, ResUtil.getAnimId(context, "ywx_animation_finger"));
        fingerIcon.startAnimation(fingerAnimation);
    }

    /**
     * 人脸识别管理器
     */
    FaceManager faceManager;

    /**
     * 取消人脸识别的信号
     */
    private CancellationSignal cancelSignal;

    /**
     * 开始人脸识别,不可用时改用密码验证
     */
    private void startFaceAuth() {
        FaceManager.AuthenticationCallback authCallback = createAuthCallback();
        faceManager = FaceRecognizer.getFaceManager();
        if (faceManager !=null){
            cancelSignal = new CancellationSignal();
            // Each attempt gets a fresh CancellationSignal, so dismiss() cancels whichever attempt
            // is current.
            faceManager.authenticate(null, cancelSignal, 0, authCallback, null);
        }else{
            onUsePinClicked();
        }
    }

    /**
     * 重新启动人脸识别
     */
    private void restartAuth() {
        // Only onAuthFailed sets isReStart, so double taps do nothing until an attempt has failed.
        // It is cleared before restarting, so one failure allows one restart.
        if (isReStart) {
            showDoingTip();
            isReStart = false;
            startFaceAuth();
        }
    }

    /**
     * 验证失败
     */
    private void onAuthFailed() {
        if (fingerIcon == null) {
            return;
        }
        startFingerAnimation();
        Log.e("TAG","fail");
        // 8110 goes out for each failed match and also for each error, because the error callback
        // calls this first. finished is not set here, so the popup stays open.
        sendMessage(8110);
        isReStart = true;
    }

    /**
     * 认证错误,除错误码 1 和 3 外改用密码验证
     *
     * @param errorCode
     */
    private void onAuthError(int errorCode) {
        if (errorCode == 1 || errorCode == 3) {
            // 这两种错误允许重新识别
            // The callback has already taken the failure path, so nothing more is sent here.
        } else {
            finished = true;
            sendMessage(8113);
        }
    }

    /**
     * 验证成功
     */
    private void onAuthSuccess() {
        // finished is set before dismiss() so that dismiss does not also send 8112.
        finished = true;
        // 发送验证成功回调
        sendMessage(8111);
        // 关闭窗口
        dismiss();
    }

    /**
     * 人脸识别点击取消按钮
     */
    private void onCancelClicked() {
        // Marks the flow finished so that a later dismiss() does not send 8112 a second time. This
        // method does not close the popup itself.
        finished = true;
        sendMessage(8112);
    }

    /**
     * 人脸识别点击使用别的方式验证
     */
    private void onUsePinClicked() {
        finished = true;
        sendMessage(8113);
    }

    private void sendMessage(int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    private FaceManager.AuthenticationCallback createAuthCallback() {
        return new FaceManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                // Each error is handled in two steps: onAuthFailed sends 8110 and arms a restart,
                // then onAuthError ends the flow with 8113 for any code other than 1 or 3.
                Log.e(TAG, String.format("errMsgId = %s \t errString = %s ", errMsgId, errString));
                onAuthFailed();
                onAuthError(errMsgId);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                Log.i(TAG, String.format("onAuthenticationHelp helpMsgId = %s \t helpString = %s ", helpMsgId, helpString));
            }

            @Override
            public void onAuthenticationSucceeded(FaceManager.AuthenticationResult result) {
                Log.i(TAG, "onAuthenticationSucceeded result ");
                onAuthSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                Log.e(TAG, "onAuthenticationFailed");
                onAuthFailed();
            }
        };
    }

    private static String TAG = FaceDialog.class.getSimpleName();


    /**
     * 绑定点击事件
     */
    private void bindClickListeners() {
        findViewByName("ywx_id_dialog_face_layout").setOnClickListener(this);
        findViewByName("ywx_id_dialog_face_cancel").setOnClickListener(this);
        findViewByName("ywx_id_dialog_face_use_pin").setOnClickListener(this);
    }

    private int getViewId(String name) {
        return ResUtil.getId(context, name);
    }

    public FaceDialog show() {
        // context must be an Activity, or the cast throws ClassCastException. The popup is
        // anchored at the bottom of the decor view, but its MATCH_PARENT size fills the window.
        showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        return this;
    }

    @Override
    public void dismiss() {
        // 停止放大缩小动画
        if (fingerAnimation != null && !fingerAnimation.hasEnded()) {
            fingerAnimation.cancel();
        }
        // 如果不是完成,特指初始化了人脸识别,但是还未操作就结束了,那么发送消息
        if (!finished){
            sendMessage(8112);
        }
        if (cancelSignal != null) {
            cancelSignal.cancel();
        }
        // Only the reference is dropped here; the running attempt is stopped through cancelSignal
        // above.
        faceManager = null;
        super.dismiss();
    }

    public void release() {
        if (handler != null) {
            // A null token removes every pending callback and message on this handler, including
            // results already queued and any other messages the caller posted to it.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    /**
     * 显示正在识别的提示
     */
    public void showDoingTip() {
        tipText.setText(ResUtil.getStringId(context, "mo_ywx_face_sign_doing"));
        tipText.setTextColor(Color.parseColor("#999999"));
    }

    /**
     * 显示识别失败的提示
     */
    public void showFailTip() {
        tipText.setText(ResUtil.getStringId(context, "mo_ywx_face_sign_fail"));
        tipText.setTextColor(Color.parseColor("#F83F3F"));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id ==getViewId("ywx_id_dialog_face_layout")) {
            // Example: taps at 5000 ms and 5600 ms are 600 ms apart, which is under 1000, so
            // restartAuth runs. The first tap is compared with 0 and never counts. lastClickTime
            // updates on every tap, so three quick taps make two checks.
            long currentTime = new Date().getTime();
            long time = currentTime - lastClickTime;
            if (time < 1000) {
                restartAuth();
            }
            lastClickTime = currentTime;
        } else if (id ==getViewId("ywx_id_dialog_face_cancel")) {
            onCancelClicked();
        } else if (id ==getViewId("ywx_id_dialog_face_use_pin")) {
            onUsePinClicked();
        }
    }
}
