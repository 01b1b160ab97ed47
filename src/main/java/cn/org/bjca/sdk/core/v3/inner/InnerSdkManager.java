/*
 * Process-wide singleton implementing InnerInterface. Each operation first validates its inputs
 * with checkParamIsEmpty and returns early after reporting PARAMS_NULL. It then calls
 * init(activity, clientId) to set up the shared stores before handing off to CertFacade,
 * CertManage, PinSubmitter or StampActivity. The signing, auto-sign and stamp operations also
 * confirm that a local certificate exists, after init. Results and errors reach the caller only
 * through the YWXListener, as ResultBean JSON strings.
 */
package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.model.SignStampManager;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.ValidatorUtil;
import cn.org.bjca.sdk.core.v3.activity.StampActivity;
import cn.org.bjca.sdk.core.v3.manage.CertManage;
import cn.org.bjca.sdk.core.v3.manage.CertFacade;
import cn.org.bjca.sdk.core.v3.manage.PinSubmitter;

import java.util.List;

public class InnerSdkManager extends SdkBase implements InnerInterface {
    private static final String TAG = "SdkInterface";
    /**
     * volatile is needed for the double-checked locking in get(), so another thread never sees a
     * partly constructed instance.
     */
    static volatile InnerSdkManager mInnerSdkManager;

    /**
     * Batch limit for signItems. For example, 101 items are rejected with BATCH_COUNT_ERROR, and
     * the limit is formatted into the hint.
     */
    private static final int SIGN_BATCH_MAX_NUM = 100;

    private InnerSdkManager() {}

    /**
     * The lock is taken only while the instance is still null. Later calls just read the volatile
     * field.
     */
    public static InnerSdkManager get() {
        if (mInnerSdkManager == null) {
            synchronized (InnerSdkManager.class) {
                if (mInnerSdkManager == null) {
                    mInnerSdkManager = new InnerSdkManager();
                }
            }
        }
        return mInnerSdkManager;
    }

    @Override
    public void signWithFirmId(Activity mActivity, String clientId, String firmId, List<String> signItems, YWXListener listener) {
        // This rejects a null activity, a null or empty clientId, or null or empty signItems. The
        // listener itself is not among the values checked.
        if (checkParamIsEmpty(listener, mActivity, clientId, signItems)) {
            return;
        }
        // signItems is known to be non-null and non-empty here, so size() is safe. 100 items pass,
        // 101 fail.
        if (signItems.size() > SIGN_BATCH_MAX_NUM) {
            listener.callback(new ResultBean(ErrorCode.BATCH_COUNT_ERROR,
                    String.format(ErrorHint.SIGN_BATCH_LIMIT_NUMBER, SIGN_BATCH_MAX_NUM)).toJson());
            return;
        }
        // init runs before the certificate check, so the check and CertFacade see the state set up
        // for this clientId.
        init(mActivity, clientId);
        if (!checkCertExists(mActivity, listener)) {
            return;
        }
        CertFacade.signWithList(mActivity, clientId, firmId, signItems, listener);

    }

    @Override
    public void signForTeam(Activity mActivity, String clientId, List<String> signItems, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId, signItems)) {
            return;
        }
        if (signItems.size() > SIGN_BATCH_MAX_NUM) {
            listener.callback(new ResultBean(ErrorCode.BATCH_COUNT_ERROR,
                    String.format(ErrorHint.SIGN_BATCH_LIMIT_NUMBER, SIGN_BATCH_MAX_NUM)).toJson());
            return;
        }
        init(mActivity, clientId);
        if (!checkCertExists(mActivity, listener)) {
            return;
        }
        CertFacade.signByActivity(mActivity, clientId, signItems, listener);
    }

    @Override
    public void signForSignAuto(Activity mActivity, String clientId, String qrText, String userId, YWXListener listener) {
        // userId is not validated and is passed on as given, including null.
        if (checkParamIsEmpty(listener, mActivity, clientId, qrText)) {
            return;
        }
        init(mActivity, clientId);
        if (!checkCertExists(mActivity, listener)) {
            return;
        }
        CertFacade.signByActivityPair(mActivity, clientId, qrText, userId, listener);
    }

    @Override
    public void stopSignAuto(Activity mActivity, String clientId, String qrText, final String userId, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId)) {
            return;
        }
        init(mActivity, clientId);
        if (!checkCertExists(mActivity, listener)) {
            return;
        }
        CertFacade.quitSelfSign(mActivity, clientId, qrText, listener, userId);
    }

    @Override
    public void sureGrantSign(Activity mActivity, String clientId, String qrText, String userId, int grantTimes, YWXListener listener) {
        // grantTimes is autoboxed to an Integer, which is neither null, a String nor a List. So
        // any value, including 0 or a negative number, passes this check.
        if (checkParamIsEmpty(listener, mActivity, clientId, qrText, userId, grantTimes)) {
            return;
        }
        init(mActivity, clientId);
        // No local certificate check happens on this path. A new PinSubmitter drives the PIN flow
        // for each call.
        PinSubmitter mPinSubmitter = new PinSubmitter();
        mPinSubmitter.startPinFlow(mActivity, clientId, qrText, userId, grantTimes, listener);
    }

    @Override
    public void drawStamp(Activity mActivity, String clientId, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId)) {
            return;
        }
        // This is reached only after checkParamIsEmpty passed. Because that method does not test
        // the listener, a null listener here throws an Error instead of producing a callback.
        if (mActivity == null || TextUtils.isEmpty(clientId) || listener == null) {
            throw new Error("参数不能为空");
        }
        init(mActivity, clientId);
        // This calls hasCertCheck directly rather than checkCertExists, so a missing certificate
        // here reports to the listener but does not upload the log line.
        boolean isCertExists = CertFacade.hasCertCheck(mActivity);

        if (!isCertExists) {
            ResultBean resultBean = new ResultBean(ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS);
            listener.callback(resultBean.toJson());
            return;
        }

        // The activity and listener are stored on the SignStampManager singleton before
        // StampActivity starts. The Intent carries only strings.
        SignStampManager.getInstance().withActivity(mActivity);
        SignStampManager.getInstance().setListener(listener);

        Intent intent = new Intent(mActivity, StampActivity.class);
        intent.putExtra("clientId", clientId);
        intent.putExtra("firmId", firmId);
        // userId comes from UserInfoHolder, not from the caller.
        intent.putExtra("userId", UserInfoHolder.getUserId());
        mActivity.startActivity(intent);
    }

    @Override
    public void setIsHideSignLoading(boolean isHideLoading) {
        // Static global flag that affects every later signing call in the process until it is set
        // again.
        GlobalValue.hideSignLoading = isHideLoading;
    }

    @Override
    public void certDown(Activity mActivity, String clientId, String phone, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId, phone)) {
            return;
        }
        // The format check runs before init, so an invalid phone is reported as PHONE_ERROR
        // without touching the shared stores.
        if (!ValidatorUtil.isPhone(phone)) {
            listener.callback(new ResultBean(ErrorCode.PHONE_ERROR, ErrorHint.PHONE_ERROR).toJson());
            return;
        }
        init(mActivity, clientId);
        CertManage certManage = new CertManage(mActivity, listener);
        certManage.certDown(clientId, phone, firmId);
    }

    @Override
    public void certUpdate(Activity mActivity, String clientId, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId)) {
            return;
        }
        // certUpdate and certResetPin run no local certificate check here and leave that to
        // CertFacade.
        init(mActivity, clientId);
        CertFacade.updateCert(mActivity, clientId, firmId, listener);
    }

    @Override
    public void certResetPin(Activity mActivity, String clientId, String firmId, YWXListener listener) {
        if (checkParamIsEmpty(listener, mActivity, clientId)) {
            return;
        }
        init(mActivity, clientId);
        CertFacade.resetPin(mActivity, clientId, firmId, listener);
    }

}
