/*
 * Each public method picks a request type and passes on to request, which runs an HttpAsyncTask.
 * request turns the task's outcome into a single NetBean callback. Only replies that parse and
 * carry a status are passed on as they are; everything else becomes the same network-error bean.
 * Either way, the INet gets exactly one call per request.
 */
package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's server requests. Each reply comes back to the INet on the main thread as a NetBean; a
 * request that fails or a reply that is not a NetBean gives status "2001".
 */
public class NetManage {

    /**
     * The object is sent as a JSON body.
     */
    public static void post(String url, Object params, INet net) {
        Map<String, String> body = new HashMap<>();
        // The whole object becomes one JSON string under the NetUtils.JSON_MAP key of the map that
        // HttpAsyncTask hands to postJson.
        body.put(NetUtils.JSON_MAP, JsonUtils.toJson(params));
        request(NetUtils.POST_JSON_TYPE, url, body, net);
    }

    public static void get(String url, Map<String, String> params, INet net) {
        request(NetUtils.GET_TYPE, url, params, net);
    }

    public static void postForm(String url, Map<String, String> params, INet net) {
        request(NetUtils.POST_TYPE, url, params, net);
    }

    private static void request(int type, String url, Map<String, String> params, final INet net) {
        new HttpAsyncTask(type, url, params, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult result) {
                NetBean bean = null;
                try {
                    // Gson returns null for an empty body and throws JsonParseException or a
                    // subclass for malformed text; both cases end in onFailure.
                    bean = new Gson().fromJson(result.getContent(), NetBean.class);
                } catch (JsonParseException e) {
                    // handled as a failed request below
                }
                // A reply such as {} parses but has no status, so it is treated as a failed
                // request too.
                if (bean == null || bean.getStatus() == null) {
                    onFailure(result);
                } else {
                    net.callback(bean);
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                // The HTTP status and body are dropped, so the listener sees only the fixed error
                // code and hint.
                net.callback(new NetBean(ErrorCode.ERROR_NET, ErrorHint.NETWORK_ERROR));
            }
        }).execute();
    }
}
