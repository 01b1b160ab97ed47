/*
 * Builds the server endpoint URLs the SDK calls by appending fixed paths to one base URL held in a
 * lazily created singleton. init takes the application context and resolves the base URL from the
 * environment type kept in GlobalValue, so it must run before any URL getter. The
 * certificate-viewing and stamp-binding endpoints switch to user-center paths when the certificate
 * environment is MASS, and that check is made at call time.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.values.EnvCheck;
import cn.org.bjca.sdk.core.values.EnvType;

/**
 * @Description 用于管控网络接口
 */
public class ApiUrls {

    /**
     * Volatile so that a thread passing the outer null check in getInstance sees a fully
     * constructed instance.
     */
    private static volatile ApiUrls sInstance = null;

    /**
     * Kept as the application context so initEnv can re-run init later without the caller
     * supplying one.
     */
    private Context context;

    /**
     * Null until init runs with a non-null context; Java string concatenation then makes every URL
     * the literal text null followed by the path.
     */
    private String baseUrl;

    private ApiUrls() {
    }

    public static ApiUrls getInstance() {
        if (sInstance == null) {
            synchronized (ApiUrls.class) {
                if (sInstance == null) {
                    sInstance = new ApiUrls();
                }
            }
        }
        return sInstance;
    }

    private String setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return baseUrl;
    }

    private String getApiRoot() {
        return getBaseUrl();
    }

    /**
     * Re-resolves the base URL from GlobalValue's current environment type by re-running init with
     * the stored context; before any successful init the stored context is null and init returns
     * without changes.
     */
    public void initEnv(EnvType envType) {
        init(context);
    }

    /**
     * A null context leaves the previous context and base URL untouched. Otherwise the base URL is
     * replaced, so a later environment change in GlobalValue only takes effect after another init
     * or initEnv.
     */
    public ApiUrls init(Context applicationContext) {
        if (applicationContext == null) {
            return sInstance;
        }
        context = applicationContext.getApplicationContext();
        setBaseUrl(EnvCheck.getUrlByEnvType(GlobalValue.getInstance().getEnvType()));
        return sInstance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 获取二维码相关参数
     *
     * @return String
     */
    public String getQrCodeParamUrl() {
        // Paths are joined by plain concatenation with no separator added, so any slash between
        // host and path must come from the base URL itself; the same holds for every getter here.
        return getBaseUrl() + "am/qrCode/getParam";
    }


    /**
     * 获取授权信息接口
     *
     * @return String
     */
    public String getGrantInfoUrl() {
        return getApiRoot() + "am/v3/grant/queryInfo";
    }

    /**
     * 校验医生状态
     *
     * @return String
     */
    public String getDoctorStateUrl() {
        return getApiRoot() + "am/v3/doctor/checkState";
    }

    /**
     * 查看证书接口，MASS环境下使用用户中心接口
     *
     * @return String
     */
    public String getViewCertUrl() {
        String path = "am/v3/doctor/cert/viewMyCert";
        // The type is read on each call, so switching GlobalValue's certificate environment
        // changes the returned path without re-initialising; any type other than MASS keeps the
        // doctor path.
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS){
            path = "am/v3/userCenter/user/getCert";
        }
        return getApiRoot() + path;
    }

    /**
     * 设置个人签章
     * @return String
     */
    public String getBindStampUrl() {
        String path = "am/v3/doctor/stamp/bind";
        // Same MASS switch as getViewCertUrl: the stamp goes to the user-center head-image
        // endpoint instead of the doctor stamp one.
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS){
            path = "am/v3/userCenter/user/setHeadImage";
        }
        return getApiRoot() + path;
    }

    /**
     * 退出自主签名
     * @return String
     */
    public String getSelfSignQuitUrl() {
        return getApiRoot() + "am/v3/selfSign/quit";
    }

    /**
     * 获取自主签名信息
     * @return String
     */
    public String getSelfSignInfoUrl() {
        return getApiRoot() + "am/v3/selfSign/getSelfSignInfo";
    }

    /**
     * 获取SMS验证码接口
     *
     * @return String
     */
    public String getSmsCodeUrl() {
        return getApiRoot() + "am/v3/userCenter/account/getSMSVerifyCode";
    }

    /**
     * 更新授权证书
     *
     * @return String
     */
    public String getUpdateAuthorizeCertUrl() {
        return getApiRoot() + "am/v3/doctor/cert/updateAuthorizeCert";
    }

    /**
     * 处方授权签名
     */
    public String getRecipeAuthorizeSignUrl() {
        return getApiRoot() + "am/v3/recipe/authorizeSign";
    }

    /**
     * 转诊信息签署服务
     */
    public String getForwardAuthorizeSignUrl() {
        return getApiRoot() + "am/v3/forward/authorizeSign";
    }

    /**
     * 授权认证服务
     */
    public String getAuthenticationUrl() {
        return getApiRoot() + "am/v3/bjca/authorize/authentication";
    }

    /**
     * 证书密码校验接口
     */
    public String getVerifyPinUrl() {
        return getApiRoot() + "am/v3/doctor/cert/verifyPin";
    }

    /**
     * 自主签名授权确认
     */
    public String getSelfSignAuthorizeSureUrl() {
        return getApiRoot() + "am/v3/selfSign/authorize/sure";
    }

    /**
     * 授权确认
     */
    public String getGrantSureUrl() {
        return getApiRoot() + "am/v3/grant/sure";
    }

    /**
     * 电子处方签署接口
     */
    public String getRecipeSignBindUrl() {
        return getApiRoot() + "am/v3/recipe/signBind";
    }

    /**
     * 批量电子签署服务
     */
    public String getBatchSignBindUrl() {
        return getApiRoot() + "am/v3/recipe/batchSignBind";
    }

    public String getAgreementListUrl() {
        return getApiRoot() + "am/v3/common/agreementList";
    }

}
