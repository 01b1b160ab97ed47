/*
 * Carries what a scanned QR code resolves to; QrDecodeUtil.decode hands a filled instance to
 * IQrDecode.success. The scene value tells which of the other fields apply to the request.
 */
package cn.org.bjca.sdk.core.v3.bean;

import java.io.Serializable;
import java.util.List;

/**
 * What a scanned QR code asks for: its scene and the parameters of that scene.
 */
public class QrContentBean implements Serializable {

    private String scene;
    private String clientId;
    private String clientName;
    private String uniqueId;
    /**
     * No setter exists for uniqueIdList or grantAuth, and nothing in this class assigns them, so
     * they are only filled when the object is populated without its setters.
     */
    private List<String> uniqueIdList;
    private String timestamp;
    private String requestId;
    private String signProcessId;
    private String grantAuth;
    private String userId;
    /**
     * Only clientName has a setter without a matching getter. Every other String field here has
     * both.
     */
    private String sysTag;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public List<String> getUniqueIdList() {
        return uniqueIdList;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSignProcessId() {
        return signProcessId;
    }

    public void setSignProcessId(String signProcessId) {
        this.signProcessId = signProcessId;
    }

    public String getGrantAuth() {
        return grantAuth;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSysTag() {
        return sysTag;
    }

    public void setSysTag(String sysTag) {
        this.sysTag = sysTag;
    }
}
