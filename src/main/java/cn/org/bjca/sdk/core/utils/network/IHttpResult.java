/*
 * HttpAsyncTask calls exactly one of the two methods for each task.
 */
package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

/**
 * Outcome of an HttpAsyncTask on the main thread: success is a 200 with a body.
 */
public interface IHttpResult {
    void onSuccess(HttpResult result);

    void onFailure(HttpResult result);
}
