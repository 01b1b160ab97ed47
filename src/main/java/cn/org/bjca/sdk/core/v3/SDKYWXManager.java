/*
 * Public entry point of the SDK. Most methods first run checkParamIsEmpty on their arguments, then
 * call init with the context and usually a client or scene id, and then hand the work to a helper
 * such as CertFacade, PinDialogManager, QrSceneDispatcher, StampStore or AccountService. Results
 * reach the caller either as a return value or as a JSON string given to the YWXListener.
 * Environment and action bar settings are kept in the GlobalValue singleton and ApiUrls, so
 * setServerUrl and changeActionBar shape later calls. Methods that forward to InnerSdkManager, and
 * startOauthLogin, run no check or init here.
 */
package cn.org.bjca.sdk.core.v3;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.account.AccountService;
import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.bean.UserBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.NetRequester;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.SdkInterface;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.v3.inner.InnerSdkManager;
import cn.org.bjca.sdk.core.v3.inner.SdkBase;
import cn.org.bjca.sdk.core.v3.manage.CertFacade;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.v3.manage.PinDialogManager;
import cn.org.bjca.sdk.core.v3.manage.QrSceneDispatcher;
import cn.org.bjca.sdk.core.v3.manage.StampStore;
import cn.org.bjca.sdk.core.v3.util.LocaleContextWrapper;
import cn.org.bjca.sdk.core.values.ConstantValue;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.HashMap;
import java.util.List;

/**
 * SDK显式调用统一入口
 */
public class SDKYWXManager extends SdkBase implements SdkInterface {

    /**
     * Turns any NetBean into UserBean JSON, whether it is a server reply or a locally built error.
     * The conversion runs even when listener is null; only the callback is skipped.
     */
    private void callbackUserBean(NetBean bean, YWXListener listener) {
        UserBean userBean = new UserBean();
        userBean.setValues(bean);
        String result = userBean.toJson();
        if (listener != null) {
            listener.callback(result);
        }
    }

    @Override
    public String getVersion() {
        return ConstantValue.VERSION;
    }

    @Override
    public void changeActionBar(ActionbarBean bean) {
        GlobalValue.getInstance().setActionBarBean(bean);
    }

    @Override
    public void initCertEnvType(CertEnvType certEnvType) {
        GlobalValue.getInstance().initCertEnvType(certEnvType);
    }

    /**
     * Returns null when the context check fails. Otherwise init runs before UserInfoHolder is
     * read.
     */
    @Override
    public String getOpenId(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return null;
        }

        init(context);

        return UserInfoHolder.getOpenId();
    }

    @Override
    public void setLanguage(String language) {
        LocaleContextWrapper.setLanguage(language);
    }

    /**
     * Updates both GlobalValue and ApiUrls for the chosen environment, then returns the URL that
     * EnvCheck maps it to. A null envType changes nothing and yields null.
     */
    @Override
    public String setServerUrl(EnvType envType) {
        if (checkParamIsEmpty(null, envType)) {
            return null;
        }
        GlobalValue.getInstance().setEnvType(envType);
        ApiUrls.getInstance().initEnv(envType);
        return EnvCheck.getUrlByEnvType(envType);
    }

    @Override
    public EnvType getServerEnvType() {
        return GlobalValue.getInstance().getEnvType();
    }

    /**
     * No argument check here. sceneNo goes to init as its second argument before the dialog opens
     * over the activity.
     */
    @Override
    public void showPinWindow(Activity activity, String sceneNo, YWXListener listener) {
        init(activity, sceneNo);

        PinDialogManager.showPinDialog(activity, listener);
    }

    @Override
    public void hidePinWindow(YWXListener listener) {
        PinDialogManager.dismissPinDialog(listener);
    }


    /**
     * Same as the four-argument overload with a null sceneNo.
     */
    @Override
    public void showCertActivity(Activity activity, String clientId, YWXListener listener) {
        this.showCertActivity(activity, clientId, null, listener);
    }

    /**
     * init receives clientId, not sceneNo. sceneNo is only passed on to CertFacade.showCertUi.
     */
    @Override
    public void showCertActivity(Activity activity, String clientId, String sceneNo, YWXListener listener) {
        init(activity, clientId);
        CertFacade.showCertUi(activity, clientId, sceneNo, listener);
    }

    /**
     * Both outcomes reach the listener through callbackUserBean. With a local certificate, a GET
     * to the user-info URL carries userId from CertPrefs, the open id and clientId. Without one, a
     * NetBean with CERT_NOT_EXISTS_LOCAL is built locally, so the caller gets the same JSON shape
     * without any network call.
     */
    @Override
    public void getUserInfo(final Context context, final String clientId, final YWXListener listener) {
        if (checkParamIsEmpty(listener, context, clientId)) {
            return;
        }

        init(context, clientId);

        NetRequester net = new NetRequester(context);
        if (CertFacade.hasCertCheck(context)) {
            String url = DoctorUrl.getInstance(context).getUserInfo();
            String userId = CertPrefs.getString("userId");
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", userId);
            params.put("openId", UserInfoHolder.getOpenId());
            params.put("clientId", clientId);
            net.sendGet(url, params, new INet() {
                @Override
                public void callback(NetBean bean) {
                    callbackUserBean(bean, listener);
                }
            });
        } else {
            NetBean bean = new NetBean();
            bean.setStatus(ErrorCode.CERT_NOT_EXISTS_LOCAL);
            bean.setMessage(ErrorHint.CERT_NOT_EXISTS);
            callbackUserBean(bean, listener);
        }
    }

    @Override
    public void alterFingerSignState(Context context, FingerSignState state, YWXListener listener) {
        if (checkParamIsEmpty(listener, context, state)) {
            return;
        }

        init(context);

        CertFacade.setFingerState(context, state, listener);
    }

    @Override
    public FingerSignState getFingerSignState(Context context){
        init(context);

        return CertFacade.getFingerState(context);
    }

    /**
     * PIN exemption is reported as whether fingerprint signing is enabled in CertFacade. It is
     * false when the context check fails.
     */
    @Override
    public boolean isPinExempt(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return false;
        }

        init(context);

        return CertFacade.isFingerEnabled();
    }

    /**
     * The int value goes through the emptiness check with the other arguments, then to
     * CertFacade.setPinKeepDay for this sceneNo.
     */
    @Override
    public void keepPin(Activity activity, String sceneNo, int value, YWXListener listener) {
        if (checkParamIsEmpty(listener, activity, sceneNo, value)) {
            return;
        }

        init(activity, sceneNo);

        CertFacade.setPinKeepDay(activity, sceneNo, value, listener);
    }

    /**
     * clientId fills both id positions of InnerSdkManager.drawStamp. sign, signForSignAuto and
     * stopSignAuto do the same, while certUpdate and certResetPin pass null in the second
     * position.
     */
    @Override
    public void drawStamp(Activity activity, String clientId, YWXListener listener) {
        InnerSdkManager.get().drawStamp(activity, clientId, clientId, listener);
    }

    @Override
    public void certUpdate(Activity activity, String clientId, YWXListener listener) {
        InnerSdkManager.get().certUpdate(activity, clientId, null, listener);
    }

    @Override
    public void certResetPin(Activity activity, String clientId, YWXListener listener) {
        InnerSdkManager.get().certResetPin(activity, clientId, null, listener);
    }

    @Override
    public void sign(Activity activity, String clientId, List<String> signDatas, YWXListener listener) {
        InnerSdkManager.get().signWithFirmId(activity, clientId, clientId, signDatas, listener);
    }

    @Override
    public void signForSignAuto(Activity activity, String clientId, String signData, YWXListener listener) {
        InnerSdkManager.get().signForSignAuto(activity, clientId, clientId, signData, listener);
    }

    @Override
    public void stopSignAuto(Activity activity, String clientId, String signData, YWXListener listener) {
        InnerSdkManager.get().stopSignAuto(activity, clientId, clientId, signData, listener);
    }

    /**
     * The listener is handed straight to AccountService.queryCertInfo, so its reply goes directly
     * to the caller.
     */
    @Override
    public void signAutoInfo(final Activity activity, String clientId, final YWXListener listener) {
        if (checkParamIsEmpty(listener, activity, clientId)) {
            return;
        }

        init(activity, clientId);

        // The certificate query is sent only when checkCertExists allows it.
        if (checkCertExists(activity, listener)) {
            AccountService.queryCertInfo(activity, clientId, listener);
        }
    }

    /**
     * type is passed to init in the position other methods use for clientId. The numbered log
     * messages trace progress and stop at the first failed check, so the last one appears only
     * after QrSceneDispatcher was reached.
     */
    @Override
    public void qrDispose(Activity activity, String type, String code, YWXListener listener) {
        LogUpload.uploadForJXET("扫描二维码启动1》》》》》");
        if (checkParamIsEmpty(listener, activity, type, code)) {
            LogUpload.uploadForJXET("扫描二维码：：空参数");
            return;
        }
        LogUpload.uploadForJXET("扫描二维码::开始初始化2");
        init(activity, type);
        LogUpload.uploadForJXET("扫描二维码::初始化完成3");
        if (checkCertExists(activity, listener)) {
            QrSceneDispatcher.scanQrCode(activity, type, code, listener);
            LogUpload.uploadForJXET("扫描二维码完成14》》》》》");
        }
    }

    /**
     * Same flow as the other overload, but it dispatches through scanQrCodeWithGrant and passes
     * resultCallback on.
     */
    @Override
    public void qrDispose(Activity activity, String clientId, String code, boolean resultCallback,YWXListener listener) {

        LogUpload.uploadForJXET("扫描二维码启动1》》》》》");
        if (checkParamIsEmpty(listener, activity, clientId, code)) {
            LogUpload.uploadForJXET("扫描二维码：：空参数");
            return;
        }
        LogUpload.uploadForJXET("扫描二维码::开始初始化2");
        init(activity, clientId);
        LogUpload.uploadForJXET("扫描二维码::初始化完成3");
        if (checkCertExists(activity, listener)) {
            QrSceneDispatcher.scanQrCodeWithGrant(activity, clientId, code, resultCallback, listener);
            LogUpload.uploadForJXET("扫描二维码完成14》》》》》");
        }
    }

    @Override
    public boolean existsCert(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return false;
        }

        init(context);

        return CertFacade.hasCertCheck(context);
    }

    /**
     * True only when getStampPic returns non-empty text. A missing context (null) and a missing
     * certificate (empty string) both give false.
     */
    @Override
    public boolean existsStamp(Context context) {
        return !TextUtils.isEmpty(getStampPic(context));
    }

    /**
     * Returns null for a missing context but an empty string when no certificate exists.
     * existsCert repeats the context check and init. On every call the stamp is read again into
     * the StampStore singleton before its value is returned.
     */
    @Override
    public String getStampPic(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return null;
        }

        init(context);

        if (!existsCert(context)) {
            return "";
        }

        StampStore.getInstance().readStamp(context);
        return StampStore.getInstance().getStamp();
    }

    /**
     * Returns an empty string when the context check fails; otherwise it returns whatever
     * clearAllCert reports.
     */
    @Override
    public String clearCert(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return "";
        }

        init(context);

        return CertFacade.clearAllCert(context);
    }

    /**
     * After init, returns false without touching stored state when there is no open id. Otherwise
     * it records the PIN clear and returns true.
     */
    @Override
    public boolean clearPin(Context context) {
        if (checkParamIsEmpty(null, context)) {
            return false;
        }

        init(context);
        if (TextUtils.isEmpty(UserInfoHolder.getOpenId())) {
            return false;
        }
        CertFacade.savePinClear(context);
        return true;
    }

    /**
     * sceneNo takes the third position and null the fourth in the InnerSdkManager call.
     */
    @Override
    public void certDown(Activity activity, String clientId, String sceneNo, YWXListener listener) {
        InnerSdkManager.get().certDown(activity, clientId, sceneNo, null, listener);
    }

    /**
     * Goes straight to CertFacade with no argument check or init here.
     */
    @Override
    public void startOauthLogin(Activity activity, String clientId, String authUrl, String accessCredential, String time, YWXListener listener) {
        CertFacade.signByActivityFull(activity, clientId, authUrl, accessCredential, time, listener);
    }



}
