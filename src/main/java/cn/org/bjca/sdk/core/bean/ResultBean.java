/*
 * Built with a status and message, optionally given data, a stamp picture and ids, then turned
 * into JSON for the listener. Only status and message can be read back.
 */
package cn.org.bjca.sdk.core.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/**
 * Result handed to a YWXListener as JSON: status "0" for success, otherwise an error code.
 */
public class ResultBean implements Serializable {

    private String status;
    private String message;
    private Object data;
    private String stampPic;
    private List<String> uniqueIds;

    public ResultBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public void setStampPic(String stampPic) {
        this.stampPic = stampPic;
    }

    public void setUniqueIds(List<String> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    /**
     * Gson leaves out null fields by default, so data, stampPic and uniqueIds appear only once
     * set. For example, new ResultBean("0", "ok").toJson() gives {"status":"0","message":"ok"}.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
