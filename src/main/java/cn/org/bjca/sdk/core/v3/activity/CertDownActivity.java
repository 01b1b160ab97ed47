/*
 * Collects a six-digit PIN, the same PIN again and a six-digit SMS code, then submits them to
 * download a certificate, reset the signing password or update the certificate, as chosen by the
 * "certDownType" extra. onCreate builds the views, reads the intent and creates ActivityHandler.
 * 300 ms later it requests a code, plus a certificate download in download mode. Network results
 * reach ActivityHandler as messages 1000, 1001 and 1002, which route to the code, submit and
 * agreement handlers. The userId taken from a successful code result is required by submit, and
 * finish reports success or cancel through CallbackDispatcher.
 */
package cn.org.bjca.sdk.core.v3.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.ResUtil;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.activity.request.CertRequest;
import cn.org.bjca.sdk.core.v3.manage.CallbackDispatcher;
import cn.org.bjca.sdk.core.v3.util.NoUnderlineSpan;
import cn.org.bjca.sdk.core.v3.views.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 下载证书、签名密码重置
 */
public class CertDownActivity extends BaseYwxActivity implements View.OnClickListener, View.OnFocusChangeListener {

    private final String TAG = CertDownActivity.class.getSimpleName();

    private TextView titleView;
    private EditText pinInput;
    private TextView pinErrorView;
    private EditText pinAgainInput;
    private TextView pinAgainErrorView;
    private EditText verifyCodeInput;
    private TextView phoneView;
    /**
     * Package-private because CountdownUpdater sets its text and enabled state directly on every
     * tick.
     */
    TextView getCodeView;
    private TextView submitView;
    private CheckBox agreementCheckBox;
    private TextView agreementText;
    private LinearLayout agreementLayout;

    /**
     * Package-private so CountdownUpdater can repost ticks. It is created in onCreate only after
     * initViews and initIntentData, so nothing can post to it before then.
     */
    ActivityHandler handler;

    /**
     * Must run after setContentView, because views are looked up by resource name in the current
     * layout. The watchers keep pin, pinAgain and verifyCode in sync with the fields and
     * re-evaluate the submit button on every edit.
     */
    private void initViews() {
        titleView = findView("mo_ywx_module_id_header_tv_title");
        pinInput = findView("ywx_id_cert_down_et_pin");
        pinErrorView = findView("ywx_id_cert_down_tv_tip_pin_error");
        pinAgainInput = findView("ywx_id_cert_down_et_pin_again");
        pinAgainErrorView = findView("ywx_id_cert_down_tv_tip_pin_again_error");
        verifyCodeInput = findView("ywx_id_cert_down_et_verify_code");
        phoneView = findView("ywx_id_cert_down_tv_phone");
        getCodeView = findView("ywx_id_cert_down_tv_verify_code_get");
        submitView = findView("ywx_id_cert_down_tv_submit");
        agreementCheckBox = findView("ywx_id_cert_down_check_box_agreement");
        agreementText = findView("ywx_id_cert_down_text_agreements");
        agreementLayout = findView("ywx_id_cert_down_ll_agreement");

        submitView.setOnClickListener(this);

        pinInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                pin = s.toString();
                // The length tip is hidden only once the field reaches exactly six characters.
                // onFocusChange is the only code that shows it again, when the field loses focus.
                if (pinInput.length() == 6) {
                    pinErrorView.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();
            }
        });
        verifyCodeInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                verifyCode = s.toString();
                updateSubmitState();
            }
        });
        pinAgainInput.addTextChangedListener(new EmptyTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                pinAgain = s.toString();
                if (pinAgain.length() == 6) {
                    pinAgainErrorView.setVisibility(View.INVISIBLE);
                }
                updateSubmitState();
            }
        });

        // One listener serves both PIN fields and tells them apart by view id.
        pinInput.setOnFocusChangeListener(this);
        pinAgainInput.setOnFocusChangeListener(this);

        agreementLayout = findView("ywx_id_cert_down_ll_agreement");
        agreementLayout.setOnClickListener(this);
        agreementText.setOnClickListener(this);
    }

    /**
     * 协议返回后回调处理
     *
     * @param netBean
     */
    private void handleAgreementResult(NetBean netBean) {
        // On failure only the server message is shown, and the agreement layout keeps whatever
        // visibility it had.
        if (netBean.check()) {
            showAgreements(netBean.getDataBean().getList());
        } else {
            showToast(netBean.getMessage());
        }
    }

    /**
     * A do-nothing TextWatcher, so the anonymous watchers above override only afterTextChanged.
     */
    private class EmptyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    /**
     * 显示协议信息
     *
     * @param dataList
     */
    private void showAgreements(List<DataBean.DataListBean> dataList) {
        // A null or empty list hides the layout. submit then skips the checkbox requirement,
        // because it checks the box only while the layout is visible.
        if (dataList == null || dataList.size() == 0) {
            agreementLayout.setVisibility(View.GONE);
            return;
        }

        String agree = "我已阅读并同意";
        SpannableStringBuilder sp = new SpannableStringBuilder(agree);
        if (dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                final DataBean.DataListBean item = dataList.get(i);
                //协议名称
                final String agreementName = item.getAgreementName();
                // Names are joined by an enumeration comma with none after the last. Example: two
                // items A and B give 我已阅读并同意《A》、《B》.
                sp.append("《").append(agreementName).append("》");
                if (i < dataList.size() - 1) {
                    sp.append("、");
                }
                // The span covers the name plus its two brackets. Example: the lead text has 7
                // characters, so a first name of 2 characters starts at 8, giving start 7 and end
                // 11, which covers 《name》. lastIndexOf finds this agreement's own 《name》, the one
                // just appended, even when an earlier name contains it.
                final int start = sp.toString().lastIndexOf("《" + agreementName + "》");
                final int end = start + agreementName.length() + 2;
                ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#0089FF"));
                //设置点击事件和文本颜色
                sp.setSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View view) {
                                // Each span captures its own item, so tapping a name opens
                                // AgreementActivity with that agreement's URL.
                                Intent intent = new Intent(CertDownActivity.this, AgreementActivity.class);
                                intent.putExtra("agreementUrl", item.getAgreementUrl());
                                startActivity(intent);
                            }
                        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                sp.setSpan(blueSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            //设置可点击
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
            //清掉原点击样式
            agreementText.setAutoLinkMask(0);
            // Applied over the whole text after the clickable spans, so no link is underlined.
            sp.setSpan(new NoUnderlineSpan(), 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            //设置协议内容
            agreementText.setText(sp);
            agreementLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更新可提交状态
     */
    private void updateSubmitState() {
        // All three fields must be exactly six characters. Whether pin equals pinAgain is checked
        // only in submit. Example: "123456", "12345" and "654321" leave the button disabled.
        boolean allowSubmit = pin.length() == 6 && pinAgain.length() == 6 && verifyCode.length() == 6;
        submitView.setEnabled(allowSubmit);
    }

    /**
     * 初始化数据
     */
    private void initIntentData() {
        // Must run after initViews, since showMaskedPhone and setTitleText write into views.
        Intent intent = getIntent();
        //手机号
        phone = intent.getStringExtra("phone");
        clientId = intent.getStringExtra("clientId");
        firmId = intent.getStringExtra("firmId");
        //手机号
        showMaskedPhone();
        //数据
        int type = intent.getIntExtra("certDownType", -1);
        Log.d(TAG, "initDataView: =========>" + type);
        //根据标识显示界面
        switch (type) {
            case MODE_DOWNLOAD:
                setTitleText("证书下载");
                isUpdateMode = false;
                break;
            case MODE_RESET_STAMP_PW:
                setTitleText("签名密码重置");
                isUpdateMode = true;
                break;
            case MODE_UPDATE_CERT:
                setTitleText("证书更新");
                isUpdateMode = true;
                break;
            default:
                break;
        }
    }

    private void setTitleText(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void showMaskedPhone() {
        // Keeps the first three characters and everything from index 7 on. Example: 13812345678
        // becomes 138****5678. Values shorter than eight characters are shown unmasked.
        if (!TextUtils.isEmpty(phone) && phone.length() >= 8) {
            String maskedPhone = phone.substring(0, 3) + "****" + phone.substring(7);
            SpannableStringBuilder sp = setStylePhoneStyle(
                    getResString("mo_ywx_cert_down_verify_code_tip") + maskedPhone,
                    maskedPhone);
            phoneView.setText(sp);
        } else {
            phoneView.setText(phone);
        }
    }

    // 根据标志返回View.
    private <T extends View> T findView(String idName) {
        // A view of a different type fails with ClassCastException at the assignment.
        return findViewById(getResId(idName));
    }

    /**
     * Set only by a successful submit result. finish reads it to choose SUCCESS or CANCEL.
     */
    private boolean succeeded = false;
    /**
     * Set when the code request fails. That failure's dialog sends its own callback, and this flag
     * stops finish from sending a second one.
     */
    private boolean hasError = false;

    /**
     * Checks run in order: agreement accepted, PINs equal, userId present. userId comes only from
     * a successful code result, so submitting before one arrives stops at the third check.
     */
    private void submit() {

        if (agreementLayout.getVisibility() == View.VISIBLE && !agreementCheckBox.isChecked()) {
            showToast("请先勾选同意服务协议");
            return;
        }

        if (CertRequest.notEquals(pin, pinAgain)) {
            showToast(getResString("mo_ywx_cert_down_pin_verify_error"));
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            showToast("验证码获取可能存在异常，请重新获取后再试～");
            return;
        }

        DialogUtils.showLoading(this);
        // Submit stays disabled for 3 s against repeated taps. It is re-enabled by this timer or
        // by onCertDownResult, whichever comes first.
        submitView.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                submitView.setEnabled(true);
            }
        }, 3000);
        CertRequest.submitPinVerify(pin, verifyCode, userId, firmId, handler);
    }

    private String phone;

    //验证码定时任务
    Runnable countdownTask;

    //自定义handler，prevent memory leaks problem
    public static class ActivityHandler extends Handler {

        /**
         * A weak reference, so a queued message does not keep a closed activity in memory.
         */
        WeakReference<CertDownActivity> activityRef;

        public ActivityHandler(CertDownActivity actInstance) {
            this.activityRef = new WeakReference<CertDownActivity>(actInstance);
        }

        @Override
        public void handleMessage(Message msg) {
            final CertDownActivity activity = activityRef.get();
            // The loading dialog is closed before the null check, so it is dismissed even when the
            // activity is gone.
            DialogUtils.closeLoading();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 1000:
                    activity.onVerifyCodeResult((NetBean) msg.obj);
                    break;
                case 1001:
                    activity.onCertDownResult((NetBean) msg.obj);
                    break;
                case 1002:
                    activity.handleAgreementResult((NetBean) msg.obj);
                    break;
                default:
                    break;
            }

        }
    }
    
    /**
     * Seconds left before the code can be requested again. Each successful code result sets it to
     * 60, and each CountdownUpdater tick lowers it by one.
     */
    int countdownSeconds = 0;

    /**
     * 开启倒计时
     */
    private void startCountdown() {
        // While a countdown is already running, one tick is run at once on the UI thread.
        // Otherwise the first tick comes after one second, and each tick then posts the next.
        if (countdownTask != null) {
            countdownTask.run();
        } else {
            countdownTask = new CertDownCountdown(this);
            handler.postDelayed(countdownTask, 1000);
        }
    }

    /**
     * 证书下载
     *
     * @param netBean
     */
    void onCertDownResult(NetBean netBean) {
        // Re-enabled on both success and failure, so the user can retry after an error.
        submitView.setEnabled(true);
        if (netBean.check()) {
            succeeded = true;
            // Saved before finish, because finish sends the success callback.
            CertRequest.saveCertInfo(clientId, userId, netBean);
            finish();
        } else {
            showToast(netBean.getMessage());
        }
    }

    /**
     * 发送验证码处理
     *
     * @param netBean
     */
    void onVerifyCodeResult(final NetBean netBean) {
        if (netBean.check()) {
            //获取userId
            userId = netBean.getDataBean().getUserId();
            // Shares userId with the network header manager for requests made after this one.
            NetHeaderManager.getInstance().setUserId(userId);
            // A new code restarts the countdown from 60 seconds.
            countdownSeconds = 60;
            //禁用重新获取
            getCodeView.setEnabled(false);
            //开启定时
            startCountdown();
        } else {

            // On failure the user can leave only through the dialog's positive button, since the
            // close control is hidden. That button sends this failed NetBean, with its data
            // cleared, as the callback and then finishes.
            hasError = true;
            getCodeView.setEnabled(true);

            dialog = new CustomDialog(this);
            dialog.setContent("" + netBean.getMessage() + "[" + netBean.getStatus() + "]")
                    .setCloseVisibility(View.INVISIBLE)
                    .setPositiveListener(new CustomDialog.OnPositiveClickListener() {
                        @Override
                        public void onClick() {
                            netBean.setData(null);
                            CallbackDispatcher.sendCallback(netBean.toJson());
                            finish();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void finish() {
        // Exactly one callback leaves this screen: either this one, or the error dialog's when
        // hasError is set.
        dialog = null;
        NetBean netBean = new NetBean();
        if (succeeded) {
            netBean.setStatus(ErrorCode.SUCCESS);
            netBean.setMessage("操作成功");
        } else {
            netBean.setStatus(ErrorCode.CANCEL);
            netBean.setMessage("操作取消");
        }
        netBean.setData(null);
        if (!hasError) CallbackDispatcher.sendCallback(netBean.toJson());
        super.finish();
    }

    @Override
    protected int getHeaderLayoutId() {
        return ResUtil.getLayoutId(this, "mo_ywx_module_header_cert_down");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(ResUtil.getLayoutId(this, "mo_ywx_module_activity_cert_down"));
        // Order matters: initIntentData writes into views that initViews looks up. The handler is
        // created before the delayed task that uses it.
        setupHeader();
        initViews();
        initIntentData();
        handler = new ActivityHandler(this);
        // After 300 ms the code button is disabled and a code request is sent. In download mode
        // the certificate download request is also sent on the same handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //禁用立即获取
                getCodeView.setEnabled(false);
                //获取验证码
                DialogUtils.showLoading(CertDownActivity.this, "请求中...");
                CertRequest.sendPhoneCode(phone, handler);
                if (!isUpdateMode) {
                    Log.d(TAG, "run: =============>" + phone);
                    CertRequest.downloadCert(phone, firmId, handler);
                }
            }
        }, 300);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing countdownTask stops any tick already queued on the UI thread from reposting.
        // removeCallbacksAndMessages drops pending ticks, the 3-second re-enable and undelivered
        // results.
        countdownTask = null;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        hideKeyboard();
        int id = v.getId();
        if (id == submitView.getId()) {
            submit();
        } else if (id == getCodeView.getId()) {
            DialogUtils.showLoading(this);
            CertRequest.sendPhoneCode(phone, handler);
        } else if (id == agreementLayout.getId()) {
            // The row and the agreement text both toggle the checkbox, so taps anywhere on the row
            // count.
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        } else if (id == agreementText.getId()) {
            agreementCheckBox.setChecked(!agreementCheckBox.isChecked());
        }
    }

    //标识证书下载
    private final static int MODE_DOWNLOAD = 10;
    //标识签名密码重置
    private final static int MODE_RESET_STAMP_PW = 11;
    //标识证书更新
    private final static int MODE_UPDATE_CERT = 12;
    //标识是否为更新模式
    private boolean isUpdateMode = false;
    //证书Pin码
    private String pin = "";
    //确认密码
    private String pinAgain = "";
    //验证码
    private String verifyCode = "";
    //用户id
    private String userId;
    private String clientId;
    private String firmId;

    private CustomDialog dialog;

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // On blur the tip shows only for a field that is non-empty and shorter than six
        // characters. An empty field shows no error.
        if (!hasFocus) {
            if (v.getId() == pinInput.getId()) {
                pinErrorView.setVisibility(
                        !TextUtils.isEmpty(pin) && pin.length() < 6 ? View.VISIBLE : View.INVISIBLE
                );
            } else if (v.getId() == pinAgainInput.getId()) {
                pinAgainErrorView.setVisibility(
                        !TextUtils.isEmpty(pinAgain) && pinAgain.length() < 6 ? View.VISIBLE : View.INVISIBLE
                );
            }
        }
    }

    /**
     * Colors the first occurrence of the second string within the first. The only caller appends
     * the masked phone to the prompt, so it is always found. The RelativeSizeSpan of 1.0 keeps the
     * text at normal size.
     */
    public SpannableStringBuilder setStylePhoneStyle(String showAllText, String showSpecialContentText) {
        SpannableStringBuilder sp = new SpannableStringBuilder(showAllText);
        int start = showAllText.indexOf("" + showSpecialContentText);
        int end = start + showSpecialContentText.length();
        sp.setSpan(new RelativeSizeSpan(1.0f), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // EXCLUSIVE_INCLUSIVE makes text inserted at the end of the range take the same color.
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#18ABFB")), start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        return sp;
    }

}
