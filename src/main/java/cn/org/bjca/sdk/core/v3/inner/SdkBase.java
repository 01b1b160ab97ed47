/*
 * Shared setup and validation used by InnerSdkManager. init binds the crash handler, certificate
 * prefs, user info, API URLs, global local data, logging and the stamp store to a Context.
 * checkParamIsEmpty and checkCertExists report failures to a YWXListener as ResultBean JSON and
 * return a flag that callers use to stop early.
 */
package cn.org.bjca.sdk.core.v3.inner;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.CrashHandler;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.v3.manage.CertFacade;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.v3.manage.StampStore;

import java.util.List;

public class SdkBase {
    private static final String TAG = "SdkBase";

    /**
     * The single-argument form takes its clientId from the value saved in CertPrefs under
     * certClientId.
     */
    protected void init(Context mContext) {
        String certClientId = CertPrefs.getString("certClientId");
        init(mContext, certClientId);
    }

    protected void init(Context mContext, String certClientIdentifier) {
        //先初始化崩溃信息收集工具
        CrashHandler.getInstance().init(mContext);

        CertPrefs.init(mContext);
        UserInfoHolder.setContext(mContext);
        ApiUrls.getInstance().init(mContext);
        GlobalValue.getInstance().initLocalData(mContext, certClientIdentifier);
        LogModel.getInstance().init(mContext);
        StampStore.getInstance().init(mContext);
    }

    /**
     * Returns true at the first null argument, empty String or empty List. Other types, such as
     * Integer, fail only when null. For example, ("a", "", list) stops at "" and returns true. A
     * null params array counts as not empty.
     */
    protected boolean checkParamIsEmpty(YWXListener listener, Object... params) {
        boolean isEmpty = false;
        if (params != null) {
            for (Object param : params) {
                if (param == null) {
                    isEmpty = true;
                    break;
                }
                if (param instanceof String) {
                    // String.valueOf on a String returns the same text, so this is simply an
                    // emptiness test of the value.
                    isEmpty = TextUtils.isEmpty(String.valueOf(param));
                } else if (param instanceof List) {
                    isEmpty = ((List) param).size() == 0;
                }
                if (isEmpty) {
                    break;
                }
            }
        }
        if (isEmpty) {
            // With a null listener the failure is only logged, but true is still returned so the
            // caller stops.
            if (listener == null) {
                Log.e(TAG, "回调接口YWXListener不能为空");
            } else {
                listener.callback(new ResultBean(ErrorCode.PARAMS_NULL, ErrorHint.PARAMS_NULL).toJson());
            }
        }
        return isEmpty;
    }

    /**
     * Returns false and reports CERT_NOT_EXISTS_LOCAL when no local certificate is found. The log
     * upload happens even when listener is null.
     */
    protected boolean checkCertExists(Activity activity, YWXListener listener) {
        boolean isCertExists = CertFacade.hasCertCheck(activity);
        if (!isCertExists) {
            if (listener != null) {
                listener.callback(new ResultBean(ErrorCode.CERT_NOT_EXISTS_LOCAL, ErrorHint.CERT_NOT_EXISTS)
                        .toJson());
            }
            LogUpload.uploadForJXET("扫描二维码::本地证书检测失败");
            return false;
        }
        return true;
    }

}
