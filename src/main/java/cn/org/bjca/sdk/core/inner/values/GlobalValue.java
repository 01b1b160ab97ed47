/*
 * Keeps process-wide SDK settings and session state in one lazily created singleton. It holds the
 * server environment, certificate environment type, client id, application context, the PIN
 * entered for signing with its two remember flags, a temporary bean and action bar styling.
 * initLocalData must run before setEnvType can refresh DoctorUrl, since it supplies the context.
 * It also saves or restores the client id through CertPrefs.
 */
package cn.org.bjca.sdk.core.inner.values;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.inner.bean.TempBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;

public final class GlobalValue {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile GlobalValue mGlobalValue;
    /**
     * 记住密码
     */
    private boolean tipSavePin = true;

    /**
     * 签名后需要保存密码
     */
    private boolean needSavePin = false;

    public static boolean hideSignLoading = false;

    /**
     * 服务器
     */
    private EnvType envType = EnvType.PUBLIC;

    /**
     * PIN kept in memory for the session; shouldRememberPin reports true only while it is
     * non-empty.
     */
    private String userPin;

    private TempBean tempBean;


    public String submitSignResultType = "list";

    private String clientId;

    private CertEnvType mCertEnvType = CertEnvType.DOCTOR;


    private ActionbarBean actionBarBean;

    private Context mContext;

    /**
     * Checks once without the lock and again inside it, so only one instance is ever created.
     */
    public static GlobalValue getInstance(){
        if (mGlobalValue == null) {
            synchronized (GlobalValue.class) {
                if (mGlobalValue == null) {
                    mGlobalValue = new GlobalValue();
                }
            }
        }
        return mGlobalValue;
    }

    public CertEnvType initCertEnvType(CertEnvType certEnvType){
        mCertEnvType = certEnvType;
        return mCertEnvType;
    }

    /**
     * Maps an ordinal to a CertEnvType and falls back to DOCTOR when the ordinal is out of range.
     * Both -1 and a value equal to values().length select DOCTOR instead of throwing.
     */
    public CertEnvType initCertEnvType(int certEnvType){
        CertEnvType chosenType = CertEnvType.DOCTOR;
        int number = CertEnvType.values().length;
        if(certEnvType >= 0 && certEnvType<number){
            chosenType = CertEnvType.values()[certEnvType];
        }
        return initCertEnvType(chosenType);
    }


    public CertEnvType getCertEnvType(){
        return mCertEnvType;
    }


    /**
     * A non-empty clientId is saved to CertPrefs; an empty or null one is replaced by the saved
     * value. context must not be null.
     */
    public void initLocalData(Context context,String clientId){

       if(!TextUtils.isEmpty(clientId)){
           CertPrefs.putAny("clientId",clientId);
       }else {
           clientId = CertPrefs.getString("clientId");
       }
       // The application context is kept instead of the given one, so a passed Activity is not
       // held after it ends.
       mContext = context.getApplicationContext();
       setClientId(clientId);

       // Receives the resolved clientId, so headers use the stored id when none was passed.
       NetHeaderManager.getInstance().initHeaderCommon(context,clientId);
    }


    public Context getContext(){
        return mContext;
    }

    public String getUserPin() {
        return userPin;
    }

    public void setUserPin(String userPin) {
        this.userPin = userPin;
    }

    public boolean isTipSavePin() {
        return tipSavePin;
    }

    public void setTipSavePin(boolean tipSavePin) {
        this.tipSavePin = tipSavePin;
    }

    public boolean isNeedSavePin() {
        return needSavePin;
    }

    public void setNeedSavePin(boolean needSavePin) {
        this.needSavePin = needSavePin;
    }


    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * True only when saving is offered, signing asked for it, and a PIN is present.
     */
    public boolean shouldRememberPin() {
        return tipSavePin && needSavePin && !TextUtils.isEmpty(userPin);
    }

    public EnvType getEnvType() {
        return envType;
    }

    /**
     * The new value is stored before DoctorUrl rebuilds its URLs. Until initLocalData has set a
     * context, only the field changes.
     */
    public void setEnvType(EnvType envType) {
        this.envType = envType;
        if(mContext != null){
            DoctorUrl.getInstance(mContext).initUrl();
        }
    }

    public TempBean getTempBean() {
        return tempBean;
    }

    public void setTempBean(TempBean tempBean) {
        this.tempBean = tempBean;
    }

    public void setActionBarBean(ActionbarBean bean){
        actionBarBean = bean;
    }

    public ActionbarBean getActionBarBean(){
        return actionBarBean;
    }

}
