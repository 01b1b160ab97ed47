/*
 * Performs the same three request kinds over HttpURLConnection, but each method builds its own
 * connection and, on any IOException, logs the failure through NetLogUtils and rethrows it. Each
 * applies setSSLConfig for HTTPS, sets only a connect timeout and copies the caller's headers. The
 * body is read as UTF-8 only on status 200, and the connection is disconnected in finally. post
 * and postJson also close their output stream in finally, where an IOException from that close
 * leaves the method.
 */
package cn.org.bjca.sdk.core.utils.network;

import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * 网络请求工具类,处理网络请求
 */
public class NetUtilsBak {

    // 协议类型
    public static final int GET_TYPE = 0;
    public static final int POST_TYPE = 2;
    public static final int POST_JSON_TYPE = 3;
    //json字符串key
    public static final String JSON_MAP="jsonMap";
    // 编码类型
    public static final String CHARSET = "UTF-8";
    // 设置连接主机超时（单位：毫秒）
    private final static int TIME_OUT_CONN = 30000;

    /**
     * Set as the result status just before a timeout is rethrown.
     */
    public final static int CODE_TIME_OUT = 2002;

    /**
     * Builds the query string with UTF-8-encoded non-null values joined by '&'. The encoding runs
     * before the try, so an UnsupportedEncodingException there escapes get without being logged.
     */
    public static HttpResult get(String url, Map<String, String> params,Map<String, String> headMap) throws Exception {
        StringBuilder sb = new StringBuilder(url);
        StringBuffer buffer = new StringBuffer();
        HttpResult result = new HttpResult();

        if (params != null && !params.isEmpty()) {
            sb.append("?");
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    String param = URLEncoder.encode(entry.getValue(), CHARSET);
                    sb.append(entry.getKey()).append("=").append(param).append("&");
                }
            }
            // Removes the trailing '&', or the '?' when every value was null, leaving the bare
            // url.
            sb.deleteCharAt(sb.length() - 1);
        }

        HttpURLConnection conn = null;
        try {
            URL mUri = new URL(sb.toString());
            conn = (HttpURLConnection) mUri.openConnection();
            conn=setSSLConfig(conn);
            // 设置GET方式请求
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIME_OUT_CONN);
             // setRequestProperty replaces any earlier value for the same key, so a later entry
             // wins over defaults.
             if(headMap!=null&&!headMap.isEmpty()){
                 Set<Map.Entry<String,String>> entry=headMap.entrySet();
                 for (Map.Entry<String,String> val :entry){
                     conn.setRequestProperty(val.getKey(),val.getValue());
                 }
             }
            // getResponseCode triggers the actual connect and send, then blocks for the status.
            int code = conn.getResponseCode();
            result.setStatus(code);
            // Non-200 replies return with only the status set; their body is not read.
            if (code == 200) {
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), CHARSET);
                int read;
                while ((read = reader.read()) != -1) {
                    buffer.append((char) read);
                }
                reader.close();
                result.setContent(buffer.toString().trim());
            }
        } catch (MalformedURLException e) {
            // Each handler logs the url and rethrows the same exception, so the caller receives
            // the failure instead of a result.
            NetLogUtils.e(url, e);
            throw e;
        } catch (UnsupportedEncodingException e) {
            NetLogUtils.e(url, e);
            throw e;
        } catch (ProtocolException e) {
            NetLogUtils.e(url, e);
            throw e;
        } catch (SocketTimeoutException e){
            // These subclasses must be caught before IOException, since Java rejects a catch that
            // follows its superclass's. The url is tagged so timeouts stand out in the log.
            result.setStatus(CODE_TIME_OUT);
            NetLogUtils.e(url+"\n"+"SocketTimeoutException", e);
            throw e;
        }catch (IOException e) {
            NetLogUtils.e(url, e);
            throw e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    // Post请求
    public static HttpResult post(String url, Map<String, String> params,Map<String, String> headMap) throws Exception {
        // Form-encodes the non-null params into the body: {a:"1", b:null} becomes "a=1". As in
        // get, an encoding failure here happens before the try and is not logged.
        StringBuilder sb = new StringBuilder();
        StringBuffer buffer = new StringBuffer();
        HttpResult result = new HttpResult();

        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    String param = URLEncoder.encode(entry.getValue(), CHARSET);
                    sb.append(entry.getKey()).append("=").append(param).append("&");
                }
            }
            // Guards the empty builder when every value was null.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        }
        HttpURLConnection conn = null;
        // String form of the whole params map, taken once so every error log carries the request
        // fields.
        String paramsText = String.valueOf(params);
        OutputStream os=null;
        try {
            URL mUri = new URL(url);
            conn = (HttpURLConnection) mUri.openConnection();
            conn=setSSLConfig(conn);
            conn.setRequestMethod("POST");// 提交模式
            conn.setConnectTimeout(TIME_OUT_CONN);// 连接超时
            // Must be set before getOutputStream, which otherwise throws.
            conn.setDoOutput(true);
            conn.setDoInput(true);

            // Null header values are passed through here, unlike in postJson.
            if(headMap!=null&&!headMap.isEmpty()){
                Set<Map.Entry<String,String>> entry=headMap.entrySet();
                for (Map.Entry<String,String> val :entry){
                    conn.setRequestProperty(val.getKey(),val.getValue());
                }
            }

            // The body is written even when empty; no Content-Type is set in this method, so it
            // comes only from headMap.
            os = conn.getOutputStream();
            os.write(sb.toString().getBytes(CHARSET));
            os.flush();
            os.close();
            // Closing the stream first completes the request body before the status is read.
            int code = conn.getResponseCode();
            result.setStatus(code);
            if (code == 200) {
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), CHARSET);
                int read;
                while ((read = reader.read()) != -1) {
                    buffer.append((char) read);
                }
                reader.close();
                result.setStatus(code);
                result.setContent(buffer.toString().trim());

            }
        } catch (MalformedURLException e) {
            NetLogUtils.e(url, paramsText, e);
            throw e;
        } catch (UnsupportedEncodingException e) {
            NetLogUtils.e(url, paramsText, e);
            throw e;
        } catch (ProtocolException e) {
            NetLogUtils.e(url, paramsText, e);
            throw e;
        }catch (SocketTimeoutException e){
            result.setStatus(CODE_TIME_OUT);
            NetLogUtils.e(url+"\n"+"SocketTimeoutException", paramsText, e);
            throw e;
        } catch (IOException e) {
            NetLogUtils.e(url, paramsText, e);
            throw e;
        } finally {
            // Covers exceptions thrown before the normal close; an IOException from this close
            // propagates out of post.
            if(os != null){
                os.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    // Json Post请求
    public static HttpResult postJson(String url, Map<String, String> params,Map<String, String> headJsonMap) throws IOException {
        // Sends the JSON_MAP value from params as a raw UTF-8 body; a null params or a missing key
        // sends an empty body. Header entries with null values are skipped.
        StringBuffer buffer = new StringBuffer();
        HttpResult result = new HttpResult();

        HttpURLConnection conn = null;
        DataOutputStream dos=null;
        String jsonMap=null;
        try {
            URL mUri = new URL(url);
            conn = (HttpURLConnection) mUri.openConnection();
            conn=setSSLConfig(conn);
            conn.setRequestMethod("POST");// 提交模式
            conn.setConnectTimeout(TIME_OUT_CONN);// 连接超时
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // Stops the connection from using cached responses.
            conn.setUseCaches(false);

            if(headJsonMap!=null&&!headJsonMap.isEmpty()){
                Set<Map.Entry<String,String>> entry=headJsonMap.entrySet();
                for (Map.Entry<String,String> val :entry){
                    if(val.getValue()!=null)
                    {
                        conn.setRequestProperty(val.getKey(),val.getValue());
                    }
                }
            }
            // Set after the caller headers, so it replaces any Content-Type in headJsonMap.
            conn.setRequestProperty("Content-Type","application/json;charset=UTF-8");
            if(params!=null){
                jsonMap =params.get(JSON_MAP);
            }
            // DataOutputStream.write(byte[]) passes the bytes through unchanged, so the body is
            // exactly the UTF-8 encoding of the JSON string.
            dos=new DataOutputStream(conn.getOutputStream());
            if(jsonMap!=null){
                dos.write(jsonMap.getBytes(CHARSET));
            }
            dos.flush();
            dos.close();
            int code = conn.getResponseCode();
            result.setStatus(code);
            if (code == 200) {
                InputStreamReader reader = new InputStreamReader(conn.getInputStream(), CHARSET);
                int read;
                while ((read = reader.read()) != -1) {
                    buffer.append((char) read);
                }
                reader.close();
                result.setContent(buffer.toString().trim());

            }
        } catch (MalformedURLException e) {
            // Error logs carry the JSON body, which is still null if the failure happened before
            // it was taken from params.
            NetLogUtils.e(url,jsonMap,e);
            throw e;
        } catch (UnsupportedEncodingException e) {
            NetLogUtils.e(url,jsonMap,e);
            throw e;
        } catch (ProtocolException e) {
            NetLogUtils.e(url,jsonMap,e);
            throw e;
        }catch (SocketTimeoutException e){
            result.setStatus(CODE_TIME_OUT);
            // Unlike get and post, the url is not tagged with the exception name here.
            NetLogUtils.e(url,jsonMap,e);
            throw e;
        } catch (IOException e) {
            NetLogUtils.e(url,jsonMap,e);
            throw e;
        } finally {
            // An IOException from this close propagates out of postJson.
            if(dos != null){
                dos.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    //配置SSL
    private static HttpURLConnection setSSLConfig(HttpURLConnection conn){
        // 判断是否为https请求
        if (conn instanceof HttpsURLConnection) {
            // A null context makes the next line throw NullPointerException, which is not an
            // IOException and leaves the calling method unlogged. Hostnames are then checked
            // against the certificate with Apache HTTP's strict verifier.
            SSLContext sc = SSLContextUtil.getSSLContext();
            SSLSocketFactory ssf = sc.getSocketFactory();
            ((HttpsURLConnection) conn).setSSLSocketFactory(ssf);
            ((HttpsURLConnection) conn).setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        }
        return conn;
    }

}
