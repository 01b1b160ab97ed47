/*
 * setValues copies a NetBean's status, message and data, and toJson writes them out.
 */
package cn.org.bjca.sdk.core.bean;

import cn.org.bjca.sdk.core.inner.bean.NetBean;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * User information reply: the server's status and message with the user data it returned.
 */
public class UserBean implements Serializable {

    private String status;
    private String message;
    private Object data;

    public void setValues(NetBean bean) {
        this.status = bean.getStatus();
        this.message = bean.getMessage();
        this.data = bean.getData();
    }

    /**
     * Before setValues every field is null, and Gson omits nulls, so the JSON is {}.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
