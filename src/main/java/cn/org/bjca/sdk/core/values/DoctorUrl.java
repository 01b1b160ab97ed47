/*
 * Builds doctor-related request URLs by appending service paths to the base URL kept by ComUrl.
 * One instance is shared app-wide, and each getter checks the certificate environment when it is
 * called, choosing a user-center path for CertEnvType.MASS and a doctor path otherwise.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;

/**
 * 医生有关的url
 */

public class DoctorUrl extends ComUrl {
    /**
     * volatile so that other threads see the fully built instance published by the double-checked
     * locking below.
     */
    private static volatile DoctorUrl instance;


    private DoctorUrl(Context context) {
        super(context);
    }

    public static DoctorUrl getInstance(Context context) {
        if (instance == null) {
            synchronized (DoctorUrl.class) {
                if (instance == null) {
                    // Only the first caller's context is used; later calls get the same instance
                    // whatever context they pass.
                    instance = new DoctorUrl(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Paths have no leading slash because each base URL in EnvUrl ends with one.
     */
    public String getLogUpload() {
        return getBaseUrl() + "actionMonitor/error/saveErrorMsg";
    }

    public String getActiveCode() {
        String path = "am/v3/doctor/cert/getAuthCode";
        //最新环境控制
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            path = "am/v3/userCenter/user/getAuthCode";
        }
        return getBaseUrl() + path;
    }

    public String bindCert() {
        String path = "am/v3/doctor/cert/bindCertInfoNew";
        //最新环境控制
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            path = "am/v3/userCenter/user/bindCert";
        }
        return getBaseUrl() + path;
    }

    public String getCertInfo() {
        String path = "am/v3/doctor/cert/viewMyCert";
        //最新环境控制
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            path = "am/v3/userCenter/user/getCert";
        }
        return getBaseUrl() + path;
    }

    public String getUserInfo() {
        String path = "am/v3/doctor/getDoctorBaseInfo";
        //最新环境控制
        if (GlobalValue.getInstance().getCertEnvType() == CertEnvType.MASS) {
            path = "am/v3/userCenter/user/getUserInfo";
        }
        return getBaseUrl() + path;
    }
}
