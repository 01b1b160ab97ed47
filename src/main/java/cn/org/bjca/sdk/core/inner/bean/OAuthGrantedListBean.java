/*
 * Write-only holder: the SDK sets the uuid and the grantor list for serialising, and nothing here
 * reads them back.
 */
package cn.org.bjca.sdk.core.inner.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The grantors offered for an OAuth code, with the code's uuid.
 */
public class OAuthGrantedListBean implements Serializable {

    private String uuid;
    private List<Object> granted;

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setGranted(List<Object> granted) {
        this.granted = granted;
    }
}
