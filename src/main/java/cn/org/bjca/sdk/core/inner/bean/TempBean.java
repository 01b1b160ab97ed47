/*
 * Holds per-request identifiers (userId, appId, msspId, phoneNum, openId) plus an int businessId,
 * and renders itself to JSON through JsonUtils.
 */
package cn.org.bjca.sdk.core.inner.bean;

import cn.org.bjca.sdk.core.utils.JsonUtils;

import java.io.Serializable;

public class TempBean implements Serializable {

    private String userId;
    private String appId;
    private String msspId;
    private String phoneNum;
    private String openId;
    /**
     * Defaults to 0 until set, so equalsBusiness(0) is true for a fresh instance.
     */
    private int businessId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMsspId() {
        return msspId;
    }

    public void setMsspId(String msspId) {
        this.msspId = msspId;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Compares by value against the stored id. No lookup or range check is done.
     */
    public boolean equalsBusiness(int businessId) {
        return this.businessId == businessId;

    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String toJson() {
        return JsonUtils.getJsonFromObject(this);
    }

    public int getBusinessId() {
        return businessId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }
}
