/*
 * Gson fills the private fields by reflection, so fields read from the server need only getters.
 * The setters cover the values the SDK writes into its own replies, such as the stamp picture, the
 * ids and the PIN values. Field names must match the JSON keys exactly, since no names are mapped.
 */
package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The data part of a server reply, and of the SDK's own replies. Gson fills and writes it.
 */
public class DataBean implements Serializable {

    private String userId;
    private String phone;
    private String userName;
    private String sex;
    private String idTypeDes;
    private String unit;
    private String caOrgName;
    private String startDate;
    private String endDate;
    private String caSealBase64;
    /**
     * A primitive, so a reply without this key reads as false.
     */
    private boolean enableCertUpdate;
    private String stampPic;
    private List<String> uniqueIds;
    private String pin;
    private String pinForNet;
    /**
     * The elements are untyped, so Gson turns JSON objects in this list into maps.
     */
    private List<Object> granted;
    /**
     * Null, not empty, when the reply has no list.
     */
    private List<DataListBean> list;

    public String getUserId() {
        return userId;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserName() {
        return userName;
    }

    public String getSex() {
        return sex;
    }

    public String getIdTypeDes() {
        return idTypeDes;
    }

    public String getUnit() {
        return unit;
    }

    public String getCaOrgName() {
        return caOrgName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getCaSealBase64() {
        return caSealBase64;
    }

    public boolean isEnableCertUpdate() {
        return enableCertUpdate;
    }

    public String getStampPic() {
        return stampPic;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPinForNet(String pinForNet) {
        this.pinForNet = pinForNet;
    }

    public List<Object> getGranted() {
        return granted;
    }

    public List<DataListBean> getList() {
        return list;
    }

    /**
     * One agreement the user accepts before downloading a certificate.
     */
    public static class DataListBean implements Serializable {
        /**
         * Only getters, because agreements are only read from replies.
         */
        private String agreementName;
        private String agreementUrl;

        public String getAgreementName() {
            return agreementName;
        }

        public String getAgreementUrl() {
            return agreementUrl;
        }
    }
}
