/*
 * AsyncTask that runs the request on a worker thread and reports back on the main thread.
 * doInBackground picks the NetUtils call by type, and onPostExecute picks success or failure from
 * the result.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.os.AsyncTask;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

import java.util.Map;

/**
 * Runs one NetUtils request off the main thread with the common headers. type is
 * NetUtils.GET_TYPE, POST_TYPE or POST_JSON_TYPE.
 */
public class HttpAsyncTask extends AsyncTask<Void, Void, HttpResult> {

    private final int type;
    private final String url;
    private final Map<String, String> params;
    private final IHttpResult callback;

    public HttpAsyncTask(int type, String url, Map<String, String> params, IHttpResult callback) {
        this.type = type;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    protected HttpResult doInBackground(Void... voids) {
        // The headers are read in the background on every run, so the device id may first be
        // created there.
        Map<String, String> headers = NetHeaderManager.getInstance().getHeaders();
        switch (type) {
            case NetUtils.GET_TYPE:
                return NetUtils.get(url, params, headers);
            case NetUtils.POST_TYPE:
                return NetUtils.post(url, params, headers);
            // Any type other than GET_TYPE and POST_TYPE, not only POST_JSON_TYPE, sends a JSON
            // post.
            default:
                return NetUtils.postJson(url, params, headers);
        }
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        // A 200 with no body, or any other status such as 404, goes to onFailure.
        if (result.getStatus() == 200 && result.getContent() != null) {
            callback.onSuccess(result);
        } else {
            callback.onFailure(result);
        }
    }
}
