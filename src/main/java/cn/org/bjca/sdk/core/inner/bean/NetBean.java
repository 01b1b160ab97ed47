/*
 * Wraps a server reply as a status, a message and an untyped data payload, and serializes itself
 * with Gson for listeners. A new instance starts with a success status but a failure message, so
 * check() is true until a status is set.
 */
package cn.org.bjca.sdk.core.inner.bean;

import cn.org.bjca.sdk.core.inner.values.ErrorCode;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NetBean implements Serializable {

    private static final long serialVersionUID = 1360541984622801161L;
    /**
     * 服务器状态
     */
    private String status = ErrorCode.SUCCESS;
    /**
     * 返回消息
     */
    private String message = "服务器获取数据失败";

    /**
     * 对象
     */
    private Object data;

    public NetBean() {
    }

    public NetBean(String status, String message) {
        this.status = status;
        this.message = message;
    }

    public String getStatus() {
        return status;
    }


    public Object getData() {
        return data;
    }

    /**
     * Never returns null: missing or non-list data yields a new empty list.
     */
    public List getDataList() {
        if (getData() != null && getData() instanceof List) {
            return (ArrayList) (getData());
        }
        return new ArrayList();
    }

    public DataBean getDataBean() {
        if (getData() != null) {
            // Strings, booleans and lists can't map onto DataBean, so they give an empty one.
            // Other objects are converted by a JSON round trip.
            if (getData() instanceof String || getData() instanceof Boolean || getData() instanceof List) {
                return new DataBean();
            }
            Gson gson = new Gson();
            return gson.fromJson(gson.toJson(getData()), DataBean.class);
        }
        return new DataBean();
    }

    public void setData(Object data) {
        this.data = data;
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

    public boolean check() {
        return status.equals(ErrorCode.SUCCESS);
    }

    public boolean check(String status) {
        return this.status.equals(status);
    }

    public String toJson() {
        // Gson leaves out null fields by default, so setData(null) removes the data key from the
        // output.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
