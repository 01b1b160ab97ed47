/*
 * The result is JSON text, such as ResultBean.toJson output, with status "0" on success.
 */
package cn.org.bjca.sdk.core.kit;

/**
 * Receives the JSON result of an SDK call.
 */
public interface YWXListener {
    void callback(String result);
}
