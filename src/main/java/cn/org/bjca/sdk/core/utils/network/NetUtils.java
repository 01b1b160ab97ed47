/*
 * Sends blocking HTTP and HTTPS requests through HttpURLConnection and packs the status code and
 * UTF-8 reply into an HttpResult. get, post and postJson each build the URL or set the
 * Content-Type header, then hand off to netRequest. netRequest applies setSSLConfig, sets the
 * timeouts and headers, writes any body and reads the reply only on status 200. It disconnects in
 * finally and catches exceptions instead of rethrowing them, reporting them to LogModel; a timeout
 * is also recorded in the returned status.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class NetUtils {

    /**
     * Method names passed to setRequestMethod; netRequest compares against GET to decide whether a
     * body is written.
     */
    private static final String POST = "POST";
    private static final String GET = "GET";

    // 协议类型
    public static final int GET_TYPE = 0;
    public static final int POST_TYPE = 2;
    public static final int POST_JSON_TYPE = 3;

    // json字符串key
    public static final String JSON_MAP="jsonMap";
    // 编码类型
    public static final String CHARSET = "UTF-8";
    // 设置连接主机超时（单位：毫秒）
    private final static int TIME_OUT_CONN = 15000;
    // 设置从主机读取数据超时（单位：毫秒）
    private final static int TIME_OUT_READ = 30000;

    /**
     * Stored as the result status when a SocketTimeoutException occurs; 2002 is outside the HTTP
     * status range, so callers can tell it from a server reply.
     */
    public static final int CODE_TIME_OUT = 2002;
    /**
     * Passed to the error log for any non-timeout exception; unlike CODE_TIME_OUT it is never
     * stored in the result.
     */
    public static final String CODE_NET_ERROR = "2001";

    public static HttpResult get(String url, Map<String, String> params, Map<String, String> value) {
        StringBuffer sb = new StringBuffer(url);
        if (params != null && !params.isEmpty()) {
            sb.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    String param = entry.getValue();
                    // If UTF-8 encoding is refused, the raw value is appended unencoded.
                    try {
                        param = URLEncoder.encode(entry.getValue(), CHARSET);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    sb.append(entry.getKey()).append("=").append(param).append("&");
                }
            }
            // Drops the trailing '&'; if every value was null it drops the '?' instead, leaving
            // the bare url.
            sb.deleteCharAt(sb.length() - 1);
        }

        return netRequest(sb.toString(), GET, params, value);
    }

    // Post请求
    public static HttpResult post(String url, Map<String, String> params, Map<String, String> headMap) {
        // headMap must be non-null and writable: the form content type is put into the caller's
        // own map and replaces any Content-Type already there.
        headMap.put("Content-Type", "application/x-www-form-urlencoded");
        return netRequest(url, POST, params, headMap);
    }

    // Json Post请求
    public static HttpResult postJson(String url, Map<String, String> params,Map<String, String> headJsonMap) {
        // As in post, the JSON content type is written into the caller's map; the body itself must
        // be supplied in params under JSON_MAP.
        headJsonMap.put("Content-Type","application/json;charset=UTF-8");
        return netRequest(url,POST,params,headJsonMap);
    }

    //配置SSL
    private static HttpURLConnection setSSLConfig(HttpURLConnection conn){
        // 判断是否为https请求
        if (conn instanceof HttpsURLConnection) {
            // getSSLContext returns null when TLS setup fails; the call below then throws and
            // netRequest's general catch handles it.
            SSLContext sc = SSLContextUtil.getSSLContext();
            SSLSocketFactory ssf = sc.getSocketFactory();
            ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
            ((HttpsURLConnection) conn).setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        // Plain http connections come back untouched.
        return conn;
    }

    /**
     * Performs one request and returns its outcome. For non-GET methods params must be non-null
     * and carries the body: a non-empty JSON_MAP value is sent raw, otherwise the whole map is
     * form-encoded.
     */
    private static HttpResult netRequest(String url, String method, Map<String, String> params, Map<String, String> headMap) {
        HttpResult result = new HttpResult();
        HttpURLConnection conn = null;
        OutputStream os=null;
        try {
            URL mUri = new URL(url);
            conn = (HttpURLConnection) mUri.openConnection();
            conn = setSSLConfig(conn);
            conn.setConnectTimeout(TIME_OUT_CONN);
            conn.setReadTimeout(TIME_OUT_READ);
            conn.setRequestMethod(method);// POST ...
            conn.setRequestProperty("Accept", "application/json");

            // Caller headers are set after Accept, so an Accept entry in headMap replaces the
            // default JSON one.
            if(headMap!=null&&!headMap.isEmpty()){
                for (Map.Entry<String, String> val:headMap.entrySet()) {
                    conn.setRequestProperty(val.getKey(),val.getValue());
                }
            }
            // setDoOutput must come before getOutputStream, which otherwise refuses output with a
            // ProtocolException.
            if (!TextUtils.equals(method, GET)) {
                conn.setDoOutput(true);
                StringBuilder sb = new StringBuilder();
                // 如果有请求实体
                if (!TextUtils.isEmpty(params.get(JSON_MAP))) {
                    // DO Json
                    os = conn.getOutputStream();
                    if(params.get(JSON_MAP)!=null){
                        os.write(params.get(JSON_MAP).getBytes(CHARSET));
                    }
                } else {
                    // Key Value
                    if (params != null && !params.isEmpty()) {
                        String param;
                        // Form branch, in map iteration order: {a:"1", b:"x&y"} becomes
                        // "a=1&b=x%26y". A jsonMap key mapped to "" lands here too and is sent as
                        // "jsonMap=".
                        for (Map.Entry<String, String> entry : params.entrySet()) {
                            if (entry.getValue() != null) {
                                param = URLEncoder.encode(entry.getValue(), CHARSET);
                                sb.append(entry.getKey()).append("=").append(param).append("&");
                            }
                        }
                        // Avoids deleteCharAt(-1) on an empty builder when every value was null.
                        if (sb.length() > 0) {
                            sb.deleteCharAt(sb.length() - 1);
                        }
                    }
                    // An empty form still opens the stream, so the request goes out with an empty
                    // body.
                    os = conn.getOutputStream();
                    os.write(sb.toString().getBytes(CHARSET));
                }
                os = conn.getOutputStream();
                os.flush();
                os.close();
            }
            // 获取返回的状态码
            int code = conn.getResponseCode();
            // Any status, including error codes, is recorded before the body is considered.
            result.setStatus(code);
            // 如果有请求返回
            if (code == 200) {
                // The 200 body is decoded as UTF-8 one char at a time and trimmed; for other
                // statuses the error stream is not read.
                StringBuffer sb = new StringBuffer();
                InputStreamReader isr = new InputStreamReader(conn.getInputStream(), CHARSET);
                int read;
                while ((read = isr.read()) != -1) {
                    sb.append((char) read);
                }
                isr.close();
                result.setStatus(code);
                result.setContent(sb.toString().trim());
            } else if (!url.contains("saveErrorMsg")) {
                // Non-200: the status holds the code, content stays unset, and the code goes to
                // the file log, except for the error-log upload itself.
                LogModel.getInstance().appendLogToFile(code+"", "网络请求返回码非200，返回码="+code, url);
            }
        } catch (SocketTimeoutException e) {
            // 如果出现超时返回则手动添加HttpResult码
            result.setStatus(CODE_TIME_OUT);
            // Timeouts are logged under 2002, which separates them from general failures logged
            // under 2001.
            saveNetErrorLog( url, CODE_TIME_OUT+"", e);
        } catch (Exception e) {
           // Any other failure, such as a bad URL or a failed TLS setup, leaves the status unset
           // and is logged with CODE_NET_ERROR.
           Log.e("tag",e.getMessage()+"");
            saveNetErrorLog( url, e);
        } finally {
            // Covers exceptions thrown before the normal close; an IOException from this close is
            // only printed.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                // Releases the connection on success and failure alike.
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Routes non-timeout failures to the log under CODE_NET_ERROR.
     */
    private static void saveNetErrorLog(String url, Exception e) {
        saveNetErrorLog(url, CODE_NET_ERROR, e);
    }

    private static void saveNetErrorLog(String url, String statusCode, Exception e) {
        // The url goes in both as the first argument and inside the message text.
        LogModel.getInstance().logError(url, statusCode, e, "url=" + url);
    }

}
