/*
 * Plain holder set by NetUtils. status stays 0 until it is set, and content may be null, which
 * HttpAsyncTask checks before calling onSuccess.
 */
package cn.org.bjca.sdk.core.utils.network.entity;

/**
 * HTTP status of a request and, on 200, the reply body.
 */
public class HttpResult {

    private int status;
    private String content;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
