/*
 * Plain holder that the SDK fills and hands to IUserLoginAuth. The setters store values as given,
 * with no checks, and the getters return them unchanged.
 */
package cn.org.bjca.cert.utils;

/**
 * Outcome of the two-way authentication (resultCode 0 success, -1 failure) or of a device connect
 * (userName and deviceID).
 */
public class DSVSEntity {

    /**
     * Defaults to 0, so an entity whose result code was never set reads as success.
     */
    private int resultCode;
    private String message;
    private String userName;
    private String deviceID;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
