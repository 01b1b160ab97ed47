/*
 * Modal tip dialog with one message, a confirm button and a close icon, all built in the
 * constructor so setContent and setCloseVisibility work before show(). The setters return the same
 * instance for chaining, and onClick serves both buttons by comparing view ids.
 */
package cn.org.bjca.sdk.core.v3.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.org.bjca.sdk.core.utils.ResUtil;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView contentText;

    private TextView sureButton;

    private ImageView closeButton;

    private OnPositiveClickListener positiveListener;

    private OnCloseClickListener closeListener;

    public CustomDialog(Context context) {
        super(context);

        // The layout is set here rather than in onCreate so that initViews can find the child
        // views right away; without it the lookups below would find nothing.
        setContentView(ResUtil.getLayoutId(getContext(), "mo_ywx_module_dialog_tip"));

        initViews();
    }

    private void initViews() {
        contentText = findViewById(ResUtil.getId(getContext(), "ywx_id_dialog_tv_content"));
        sureButton = findViewById(ResUtil.getId(getContext(), "ywx_id_dialog_tv_sure"));
        closeButton = findViewById(ResUtil.getId(getContext(), "ywx_id_dialog_iv_close"));
        sureButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Neither outside touches nor the back key close it, so the only ways out are the two
        // buttons.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public CustomDialog setContent(String content) {
        contentText.setText(content);
        return this;
    }

    public CustomDialog setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
        return this;
    }

    public CustomDialog setPositiveListener(OnPositiveClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no positive listener, tapping confirm neither notifies anyone nor dismisses. The
        // close icon dismisses whether or not a close listener exists.
        if (v.getId() == sureButton.getId()) {
            if (positiveListener != null) {
                positiveListener.onClick();
                dismiss();
            }
        } else if (v.getId() == closeButton.getId()) {
            if (closeListener != null) {
                closeListener.onClick();
            }
            dismiss();
        }
    }

    public interface OnPositiveClickListener {

        void onClick();
    }

    public interface OnNegativeClickListener {
        void onClick();
    }

    public interface OnCloseClickListener {
        void onClick();
    }
}
