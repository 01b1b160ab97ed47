/*
 * Declares the public SDK operations that BJCASDK.getInstance exposes. Operations needing user
 * interaction take an Activity, a clientId and a YWXListener and report their outcome through that
 * listener. Local queries such as existsCert, existsStamp or getOpenId take a Context and return
 * at once. Several methods come as overloads that add one extra argument.
 */
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.bean.FingerSignState;
import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.values.EnvType;

import java.util.List;

public interface SdkInterface {

    /*
     * 获取SDK版本号
     * @return
     */
    public String getVersion();

    /*
     * 证书更新
     * @param activity 传入的activity
     * @param yWXListener回调接口
     */
    public void certUpdate(Activity activity, String clientId, YWXListener yWXListener);



    /*
     * 设置允许免密天数
     * @param activity 传入的activity
     * @param yWXListener回调接口
     */
    public void keepPin(Activity activity,String clientId, int leftNumber, YWXListener yWXListener);


    /*
     * 证书重置密码接口
     * @param activity 传入的activity
     * @param yWXListener回调接口
     */
    public void certResetPin(Activity activity, String clientId, YWXListener yWXListener);


    /*
     * 画章接口
     * @param activity
     * @param yWXListener
     */
    public void drawStamp(final Activity activity,String clientId, YWXListener yWXListener);



    /*
     * 显示证书中心界面
     * @param activity
     * @param yWXListener
     */
    public void showCertActivity(Activity activity, String clientId, YWXListener yWXListener);
    public void showCertActivity(Activity activity, String clientId, String certType, YWXListener yWXListener);



    /*
     * 是否存在印章
     * @return
     */
    public boolean existsStamp(Context context);


    /*
     * 二维码接口
     * @param activity传入的activity
     * @param yWXListener回调接口
     */
    public void qrDispose(final Activity activity,String clientId,String qrData, YWXListener yWXListener);
    public void qrDispose(final Activity activity,String clientId,String qrData,boolean needCert, YWXListener yWXListener);

    /*
     * 显示输入密码输入框
     */
    public void showPinWindow(final Activity activity,String clientId,YWXListener yWXListener);
    /**
     * Takes only a listener, unlike showPinWindow, which also needs an Activity and a clientId.
     */
    public void hidePinWindow(YWXListener yWXListener);



    /**
     * Takes the enum directly; GlobalValue also accepts an ordinal int for the same setting.
     */
    public void initCertEnvType(CertEnvType envType);



    public boolean clearPin(Context context); //清除密码的缓存

    public EnvType getServerEnvType();

    public  String setServerUrl(EnvType envType);

    public  String getStampPic(Context context);

    public  String clearCert(Context context);
    /**
     * Unlike the other Context-based queries here, this one needs a clientId and reports through a
     * listener.
     */
    public  void getUserInfo(Context context,String clientId,YWXListener yWXListener);
    public  String getOpenId(Context context);
    public  boolean existsCert(Context context);

    public  boolean isPinExempt(Context context);

    public  void changeActionBar(ActionbarBean actionbarBean);


    public  void certDown(Activity activity, String clientId, String cert, final YWXListener yWXListener);

    /*
    * 签名
    */
    public  void sign(final Activity activity, String clientId,List<String> signDatas, final YWXListener yWXListener);


    /**
     * getFingerSignState returns the state directly, while alterFingerSignState reports its result
     * through a listener.
     */
    public  FingerSignState getFingerSignState(Context context);

    public  void alterFingerSignState(Context context,FingerSignState signState,YWXListener yWXListener);

    public void startOauthLogin(final Activity activity, String clientId, String responseType, String appId, String state, YWXListener yWXListener);


    /**
     * The three sign-auto calls form a group: signForSignAuto and stopSignAuto name a contract by
     * contractId, while signAutoInfo takes none.
     */
    public void signForSignAuto(final Activity activity, String clientId, String contractId, YWXListener yWXListener);


    public void signAutoInfo(final Activity activity, String clientId, YWXListener yWXListener);


    public void stopSignAuto(final Activity activity, String clientId, String contractId, YWXListener yWXListener);

    public void setLanguage(String language);

}
