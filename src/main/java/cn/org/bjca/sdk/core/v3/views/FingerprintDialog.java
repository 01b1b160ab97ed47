/*
 * Dialog that runs system fingerprint authentication while it is showing and notifies IFingerprint
 * at most once, with success, failure, cancel or disable. Views are built in onCreate, and show()
 * calls super.show() first so the views exist before startListening registers its callbacks. Help
 * messages and failed matches share one counter: the first two show a retry state and the third
 * ends with failure. Each outcome path ends in dismiss(), which cancels the signal and resets the
 * counter.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.listener.IFingerprint;
import cn.org.bjca.sdk.core.utils.ResUtil;

public class FingerprintDialog extends Dialog {

    /**
     * 用于显示标题 对 描述内容的文字
     */
    private TextView titleText;

    /**
     * 取消指纹认证
     */
    private Button cancelFingerprintButton;

    /**
     * 取消对话框
     */
    private Button cancelButton;

    /**
     * 指纹识别的封装
     */
    private FingerprintManager fingerprintManager;

    /**
     * 指纹识别取消的信号
     */
    private CancellationSignal cancelSignal;

    /**
     * 指纹图标
     */
    private ImageView fingerIcon;

    /**
     * 指纹识别失败次数
     */
    private int failCount = 0;
    /**
     * Nulled right after each notification, so at most one of its methods is ever called.
     */
    private IFingerprint callback;

    private FingerprintDialog(Context context) {
        super(context);
        // Created once per instance, and dismiss() nulls it, so it covers a single authentication.
        cancelSignal = new CancellationSignal();
    }

    public FingerprintDialog(Context context, IFingerprint callback) {
        this(context);
        this.callback = callback;
    }

    /**
     * 扩展方法,使用名称找到View
     *
     * @param name
     * @param <T>
     * @return
     */
    private <T extends View> T findViewByName(String name) {
        return findViewById(ResUtil.getId(getContext(), name));
    }

    /**
     * 初始化View控件
     */
    private void initViews() {
        fingerIcon = findViewByName("ywx_id_fingerprint_iv_finger");
        cancelButton = findViewByName("ywx_id_fingerprint_btn_cancel");
        cancelFingerprintButton = findViewByName("ywx_id_fingerprint_btn_cancel_fingerprint");
        titleText = findViewByName("ywx_id_fingerprint_tv_title");

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });


        cancelFingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisableClicked();
            }
        });

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is 80% of the display width, truncated: a 1080 px display gives 864 px.
        lp.width = (int) (window.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
        window.setAttributes(lp);
    }

    /**
     * 开启指纹验证
     */
    private void startListening() {
        // Below API 23 nothing is started, so no callback method is ever called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
            fingerprintManager.authenticate(null, cancelSignal, 0,
                    new FingerprintManager.AuthenticationCallback() {
                        @Override
                        public void onAuthenticationError(int errMsgId, CharSequence errString) {
                            // A system error ends the flow at once, without using the retry
                            // counter.
                            onFinalError(errMsgId, errString.toString());
                        }

                        @Override
                        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                            onErrorRetry(helpMsgId, helpString.toString());
                        }

                        @Override
                        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                            super.onAuthenticationSucceeded(result);
                            // 说明是刷取成功
                            // 调用回调接口
                            if (callback != null) {
                                callback.success();
                                callback = null;
                            }
                            // 关闭窗口
                            dismiss();
                            failCount = 0;
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            onErrorRetry(-1, "failure");
                        }
                    }, null);
        }
    }

    /**
     * 最后的错误（次数上限）
     *
     * @param errMsgId   错误id
     * @param errMsgHint 错误提示
     */
    private void onFinalError(int errMsgId, String errMsgHint) {
        if (callback != null) {
            // 通知失败
            callback.failure(errMsgId, errMsgHint);
            callback = null;
        }
        // 关闭当前对话框
        dismiss();
    }

    /**
     * 如果不是最后一次错误,那么开启再试一遍的提示
     *
     * @param errMsgId   错误id
     * @param errMsgHint 错误提示
     */
    private void onErrorRetry(int errMsgId, String errMsgHint) {
        // 每次错误都计数
        failCount++;
        // 发现计数已经超过限制了
        if (failCount >= 3) {
            onFinalError(errMsgId, errMsgHint);
        } else {
            // 提供交互：如果当前指纹识别失败则由用户选择
            showRetryState();
        }
    }

    /**
     * 点击取消按钮
     */
    private void onCancelClicked() {
        // 指纹识别不为空且未被取消
        if (cancelSignal != null && !cancelSignal.isCanceled()) {
            // 执行取消
            cancelSignal.cancel();
            // 取消回调
            if (callback != null) {
                // Reached only while authentication is still running. Once the signal is cancelled
                // or cleared, this button only closes the dialog and the callback hears nothing.
                callback.cancel();
                callback = null;
            }
            // 置空指纹识别调用
            cancelSignal = null;
            // 重置计数
            failCount = 0;
        }
        // 关闭窗口
        dismiss();
    }

    /**
     * 点击别的验证方式
     */
    private void onDisableClicked() {
        // 指纹识别不为空且未被取消
        if (cancelSignal != null && !cancelSignal.isCanceled()) {
            // 执行取消
            cancelSignal.cancel();
            // 以别的方式处理
            if (callback != null) {
                // This uses the same guard as cancel, but tells the caller to use another way of
                // verifying.
                callback.disable();
                callback = null;
            }
            // 置空指纹识别调用
            cancelSignal = null;
            // 重置计数
            failCount = 0;
        }
        // 关闭窗口
        dismiss();
    }

    /**
     * 指纹验证期间失败,失败次数少于上限的提示
     */
    private void showRetryState() {
        // The button for leaving fingerprint verification is made visible here, when a retry is
        // offered.
        cancelFingerprintButton.setVisibility(View.VISIBLE);
        titleText.setText("再试一次");
        startFingerAnimation();
    }

    /**
     * 开始指纹图标的动画
     */
    private void startFingerAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                ResUtil.getAnimId(getContext(), "ywx_animation_finger"));
        // One Animation instance drives both the title and the icon, so the two move in step.
        titleText.startAnimation(animation);
        fingerIcon.startAnimation(animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getLayoutId(getContext(), "ywx_fingerprint_dialog"));
        // Outside touches do not close it. The back key still does, through dismiss(), and the
        // callback is not notified.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // 开始指纹验证
        startListening();
    }

    @Override
    public void dismiss() {
        failCount = 0;

        if (cancelSignal != null) {
            cancelSignal.cancel();
            cancelSignal = null;
        }
        super.dismiss();
    }
}
