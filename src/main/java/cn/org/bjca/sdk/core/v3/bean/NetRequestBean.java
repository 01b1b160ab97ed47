/*
 * Write-only request body for the PIN and SMS-code step: it has setters but no getters, so code
 * that reads the four fields must reach them directly.
 */
package cn.org.bjca.sdk.core.v3.bean;

import java.io.Serializable;

/**
 * Body of the PIN and SMS code request that issues the certificate.
 */
public class NetRequestBean implements Serializable {

    private String pin;
    private String userId;
    private String verifyCode;
    private String clientId;

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
