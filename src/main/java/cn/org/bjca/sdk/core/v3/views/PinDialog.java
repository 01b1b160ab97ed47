/*
 * PIN entry popup: each key tap either appends a digit to pinBuffer or removes the last one, and
 * refreshDots mirrors the buffer length onto six dot views. The sixth digit triggers a 300 ms
 * delayed close and the 8101 message. The forget key is wired only when CertFacade.hasCertCheck
 * allows it; it runs a remote reset and forwards the parsed result. The finished flag and the
 * buffer length together decide whether dismiss() still reports a cancel. Every message goes to
 * the handler passed in, which is used without a null check.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.manage.CertFacade;

import com.google.gson.Gson;

/**
 * Full-screen six-digit PIN pad. It reports to the handler with 8101 carrying the PIN, 8102 for
 * cancel and 8109 for the reset result. The context must be an Activity, because showDialog() casts it.
 */
public final class PinDialog extends PopupWindow {

    /**
     * Holds at most pinLength characters, because appendDigit refuses more.
     */
    private StringBuffer pinBuffer = new StringBuffer();

    private Context context;

    private int pinLength = 6;

    private View contentView;

    // 标记是否已经处理结束
    private boolean finished = false;

    private Handler handler;

    public PinDialog(Context context, Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(ResUtil.getLayoutId(context, "mo_ywx_module_activity_pin"), null);
        this.setFocusable(true);
        // 设置弹窗的View
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setBackgroundDrawable(new BitmapDrawable());

        initKeys();
    }

    private void initKeys() {
        View.OnClickListener keyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyClick(v);
            }
        };

        // Ten keys, ywx_id_pin_0 through ywx_id_pin_9, share one listener with the delete key.
        for (int i = 0; i <= 9; i++) {
            findViewById(getViewId("ywx_id_pin_" + i)).setOnClickListener(keyClickListener);
        }

        findViewById(getViewId("ywx_id_pin_delete")).setOnClickListener(keyClickListener);

        findViewById(getViewId("ywx_id_pin_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        if (CertFacade.hasCertCheck(context)) {
            findViewById(getViewId("ywx_id_pin_forget")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onForgetPin();
                }
            });
        } else {
            findViewById(getViewId("ywx_id_pin_forget")).setVisibility(View.GONE);
        }

        setFocusable(true);
    }

    /**
     * 忘记PIN码
     */
    private void onForgetPin() {
        finished = true;
        // finished is set before the asynchronous reset so that the dismiss() in its callback does
        // not also send 8102.
        CertFacade.resetPin(context, NetHeaderManager.getInstance().getClientId(), null, new YWXListener() {
            @Override
            public void callback(String info) {
                NetBean netBean = new Gson().fromJson(info, NetBean.class);
                // A result that passes check() has its message and status replaced with the
                // PIN-reset-success values. Any other result is forwarded unchanged under 8109.
                if (netBean.check()) {
                    netBean.setMessage(ErrorHint.PIN_RESET_SUCCESS);
                    netBean.setStatus(ErrorCode.PIN_RESET_SUCCESS);
                }
                Message message = handler.obtainMessage();
                message.obj = netBean;
                message.what = 8109;
                handler.sendMessage(message);
                dismiss();
            }
        });
    }

    /**
     * 点击取消按钮
     */
    private void onCancelClicked() {
        finished = true;
        handler.sendEmptyMessage(8102);
        dismiss();
    }


    private void onKeyClick(View clickView) {
        // The delete key is tested first. Any other TextView key adds its displayed text, so the
        // label is what enters the PIN.
        if (clickView.getId() == getViewId("ywx_id_pin_delete")) {
            deleteDigit();
        } else if (clickView instanceof TextView) {
            String clickText = ((TextView) clickView).getText().toString();
            appendDigit(clickText);
        }
    }

    private void appendDigit(String digit) {
        int count = pinBuffer.length();
        if (count >= pinLength) {
            return;
        }
        // Example: with five digits stored, a tap makes six and schedules the delayed close below.
        // A seventh tap before that runs returns at the length check.
        pinBuffer.append(digit);
        refreshDots();

        count = pinBuffer.length();
        if (count == pinLength) {
            final String digits = pinBuffer.toString();
            LogUpload.uploadForJXET("扫描二维码::pin码数值获取");
            // new Handler() binds to the calling thread's looper, which is the click thread.
            // Inside run, dismiss comes first; the buffer is full, so it sends no 8102, and then
            // 8101 carries the PIN.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    Message msg = handler.obtainMessage();
                    msg.what = 8101;
                    msg.obj = digits;
                    handler.sendMessage(msg);
                }
            }, 300);
        }
    }

    private void deleteDigit() {
        int count = pinBuffer.length();
        if (count > 0) {
            //删除字符串中最后一个字符
            pinBuffer.delete(count - 1, count);
        }
        // This runs even on an empty buffer, where it simply keeps every dot hidden.
        refreshDots();
    }

    private void refreshDots() {
        int count = pinBuffer.length();
        for (int i = 0; i < count; i++) {
            findViewById(getDotId(i)).setVisibility(View.VISIBLE);
        }

        // Walks down from the last dot: with count 2, dots 0 and 1 are shown and this loop hides
        // dots 5, 4, 3 and 2.
        for (int i = pinLength; i > count; i--) {
            findViewById(getDotId(i - 1)).setVisibility(View.INVISIBLE);
        }
    }

    private int getDotId(int index) {
        return getViewId(String.format("ywx_id_keyboard_%d", index));
    }

    private View findViewById(int id) {
        return contentView.findViewById(id);
    }

    private int getViewId(String name) {
        return ResUtil.getId(context, name);
    }

    public PinDialog showDialog() {
        final View parentView = ((Activity) context).getWindow().getDecorView();
        LogUpload.uploadForJXET("扫描二维码::pin码窗口弹出view13="+parentView.toString());
        Handler delayHandler = new Handler();
        // The popup appears after a 1000 ms delay, so it is not yet on screen when showDialog()
        // returns.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
            }
        }, 1000);
        return this;
    }

    @Override
    public void dismiss() {
        // Any other close, such as a back press, with neither a finished flow nor a full PIN is
        // reported as a cancel.
        if (!finished && pinBuffer.length() < pinLength) {
            handler.sendEmptyMessage(8102);
        }
        super.dismiss();
    }
}
