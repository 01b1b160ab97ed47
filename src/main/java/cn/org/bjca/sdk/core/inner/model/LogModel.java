/*
 * Records SDK errors in two ways: each entry is posted at once to the log-upload endpoint and is
 * also appended to a JSON array file in the app cache directory. init stores a weak reference to
 * the application context and immediately re-sends whatever the file holds, deleting the file once
 * the server accepts it. Every public path dereferences that context, so init must run before any
 * logging call. Entries are LogBean objects wrapped in a LogsBean with the user id from
 * UserInfoHolder, sent as JSON under the key jsonMap.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.CommUtils;
import cn.org.bjca.sdk.core.utils.JsonUtils;
import cn.org.bjca.sdk.core.utils.network.HttpAsyncTask;
import cn.org.bjca.sdk.core.utils.network.IHttpResult;
import cn.org.bjca.sdk.core.utils.network.NetUtils;
import cn.org.bjca.sdk.core.utils.network.entity.HttpResult;
import cn.org.bjca.sdk.core.values.DoctorUrl;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 日志相关，会保存，会实时上传到后台保存
 */
public class LogModel {

    /**
     * Lazily created singleton; volatile keeps the double-checked creation in getInstance correct
     * across threads.
     */
    private static volatile LogModel sInstance = null;

    /**
     * Held weakly; the helpers call get() on it without a null check, so it must still hold the
     * application context when they run.
     */
    private WeakReference<Context> context;

    /**
     * A single file under the cache directory that holds the whole log as one JSON array,
     * rewritten on every append.
     */
    private String logFileName = "yiwangxin-error.log";

    private LogModel (){}

    public static LogModel getInstance(){
        if (sInstance == null){
            synchronized (LogModel.class){
                if (sInstance == null){
                    sInstance = new LogModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * Creates the cache directory if it is absent, so the log file can be created inside it.
     */
    private String getCacheDirPath (){
        File cacheDir = context.get().getCacheDir();
        if (!cacheDir.exists()){
            cacheDir.mkdirs();
        }

        return cacheDir.getPath();
    }

    private File getLogFile (){
        return new File(getCacheDirPath(),logFileName);
    }

    /**
     * Lines are concatenated without separators, which keeps the single-line JSON written by Gson
     * intact; a missing file or a read error yields an empty string.
     */
    private String readLogFile (){
        File file = getLogFile();
        StringBuffer sb = new StringBuffer();
        if (file.exists()){
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String s;
                while ((s = reader.readLine()) != null) {
                    sb.append(s);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * Returns empty for a null exception, or when any throwable in the cause chain is an
     * UnknownHostException, so no-network failures are recorded without a stack trace.
     */
    private String stackTraceToString(Throwable e) {
        if (e == null){
            return "";
        }
        Throwable temp = e;
        while (temp != null){
            if (temp instanceof UnknownHostException){
                return "";
            }
            temp = temp.getCause();
        }

        StringWriter stringWriter=new StringWriter();
        PrintWriter printWriter=new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        printWriter.flush();
        return stringWriter.toString();
    }

    /**
     * The argument must be non-null. Calling init also starts an upload of entries saved in
     * earlier runs, so it sends network traffic at once.
     */
    public LogModel init (Context applicationContext){
        context = new WeakReference<>(applicationContext.getApplicationContext());
        uploadSavedLogs();
        return sInstance;
    }

    /**
     * method must be non-null. Any method name containing saveErrorMsg is only printed to logcat
     * and is neither uploaded nor saved to file.
     */
    public void logError (String method,String status,Exception exception,String remark){
        if (method.contains("saveErrorMsg")){
            Log.e("TAG","saveError");
        }else {
            saveError(status, exception,remark);
        }
    }

    public void saveError(String status, Exception exception,String remark){
        String errorMsg = stackTraceToString(exception);
        appendLogToFile(status,errorMsg,remark);
    }

    /**
     * The upload is asynchronous, and the file write follows at once whatever its outcome; if the
     * upload later fails, uploadRealtimeLog writes a second entry with a prefixed remark.
     */
    public void appendLogToFile(String status, String errorMsg,String remark){

        uploadRealtimeLog(errorMsg,status,remark);
        writeLogToFile(status, errorMsg, remark);
    }

    /**
     * Read-modify-write of the whole file: it parses the existing array, adds one entry and
     * overwrites the file with the result.
     */
    private void writeLogToFile(String status, String errorMsg,String remark){
        /**********************文件部分之开始*********************/
        File saveFile = getLogFile();

        String readStr = "";

        if (saveFile.exists()) {
            if (saveFile.isDirectory()) {
                saveFile.delete();
            }
            // 1024*1024 = 1,048,576 bytes; a file of that size or larger is deleted, so the new
            // entry starts a fresh array.
            if (saveFile.length() >= 1024*1024){//达到1M则删除
                saveFile.delete();
            }
        }
        if (!saveFile.exists()) {//文件不存在
            try {
                // If creation returns false the entry is dropped; an IOException is only printed,
                // and the write below is still attempted.
                if (!saveFile.createNewFile()) {//创建文件
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            readStr = readLogFile();
        }

        /**********************文件部分之结束*********************/

        Gson gson = new Gson();

        /*************解析部分**********/
        List<LogBean> logs = null;
        // Content that fails to parse leaves logs null, so a new list replaces it and the old text
        // is overwritten by the write below.
        if (!TextUtils.isEmpty(readStr)){
            try {
                logs = gson.fromJson(readStr, new TypeToken<List<LogBean>>(){}.getType());
            } catch (JsonSyntaxException e){
                e.printStackTrace();
            }
        }
        if (logs == null){
            logs = new ArrayList<>();
        }
        logs.add(new LogBean(status,errorMsg,remark));
        String saveText = gson.toJson(logs);

        /*************写入部分**********/
        FileOutputStream outputStream = null;
        try {
            // false means overwrite rather than append, so the file holds exactly the serialised
            // list.
            outputStream = new FileOutputStream(saveFile, false);
            outputStream.write(saveText.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends every saved entry in one request and deletes the file only when the server response
     * passes NetBean.check; after a network failure the file stays for the next init.
     */
    public void uploadSavedLogs(){
        String readStr = readLogFile();
        if (TextUtils.isEmpty(readStr)){
            return;
        }
        Gson gson = new Gson();

        List<LogBean> logs = null;
        if (!TextUtils.isEmpty(readStr)){
            try {
                logs = gson.fromJson(readStr, new TypeToken<List<LogBean>>(){}.getType());
            } catch (JsonSyntaxException e){
                // A corrupt file is deleted outright, and because logs stays null nothing is
                // uploaded.
                e.printStackTrace();
                File saveFile = getLogFile();
                if (saveFile.exists()){
                    saveFile.delete();
                }
            }
        }
        if (logs == null || logs.size() == 0){
            return;
        }

        String url = DoctorUrl.getInstance(context.get()).getLogUpload();

        HashMap<String,String> param = new HashMap<>();

        LogsBean params = new LogsBean();
        params.setErrorMsgList(logs);
        params.setUserId(UserInfoHolder.getUserId());

        String json = JsonUtils.toJson(params);
        param.put("jsonMap",json);

        new HttpAsyncTask(NetUtils.POST_JSON_TYPE, url, param, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult result) {
                Gson gson = new Gson();
                NetBean netBean = gson.fromJson(result.getContent(),NetBean.class);
                if (netBean.check()){
                    File saveFile = getLogFile();
                    if (saveFile.exists()){
                        saveFile.delete();
                    }
                }
            }

            @Override
            public void onFailure(HttpResult result) {
                Log.w("TAG","postError Failure");
            }
        }).execute();
    }

    /**
     * Sends one entry as a single-element list. Nothing happens on success, while a failure writes
     * the entry to file with a remark prefix marking the real-time submission as failed.
     */
    public void uploadRealtimeLog(final String errorMsg, final String status, final String remark){
        String url = DoctorUrl.getInstance(context.get()).getLogUpload();

        HashMap<String,String> param = new HashMap<>();

        LogsBean params = new LogsBean();
        LogBean log = new LogBean(status,errorMsg,remark);
        params.setUserId(UserInfoHolder.getUserId());
        List<LogBean> logs = new ArrayList<>();
        logs.add(log);
        params.setErrorMsgList(logs);
        String json = JsonUtils.toJson(params);
        param.put("jsonMap",json);

        new HttpAsyncTask(NetUtils.POST_JSON_TYPE, url, param, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult result) {
            }

            @Override
            public void onFailure(HttpResult result) {
                Log.w("TAG","postError Failure");
                writeLogToFile(status, errorMsg,"实时提交失败，" + remark);
            }
        }).execute();

    }

    /**
     * Unlike the other uploads, this adds the open id and a timestamp but no status or remark, and
     * a failure is only logged to logcat, never saved to file.
     */
    public void uploadErrorMessage(final String errorMessage){
        String url = DoctorUrl.getInstance(context.get()).getLogUpload();

        HashMap<String,String> param = new HashMap<>();

        LogsBean params = new LogsBean();
        LogBean log = new LogBean();
        String openId = UserInfoHolder.getOpenId();
        log.setErrorMsg(errorMessage);
        log.setErrorTime(CommUtils.getSysTime("yyyy-MM-dd HH:mm:ss"));
        params.setOpenId(openId);
        params.setUserId(UserInfoHolder.getUserId());
        List<LogBean> logs = new ArrayList<>();
        logs.add(log);
        params.setErrorMsgList(logs);

        String json = JsonUtils.toJson(params);
        param.put("jsonMap",json);

        new HttpAsyncTask(NetUtils.POST_JSON_TYPE, url, param, new IHttpResult() {
            @Override
            public void onSuccess(HttpResult result) {
            }

            @Override
            public void onFailure(HttpResult result) {
                Log.w("TAG","postError Failure");
            }
        }).execute();

    }

    /**
     * Request body serialised by JsonUtils; openId is left null except in uploadErrorMessage.
     */
    private final class LogsBean implements Serializable{
        private String openId;
        private String userId;
        private List<LogBean> errorMsgList;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public List<LogBean> getErrorMsgList() {
            return errorMsgList;
        }

        public void setErrorMsgList(List<LogBean> errorMsgList) {
            this.errorMsgList = errorMsgList;
        }
    }

    private final class LogBean implements Serializable{
        /**
         * Set when the entry is created, and carried in the saved JSON so a re-upload keeps the
         * original time.
         */
        private String errorTime = CommUtils.getSysTime("yyyy-MM-dd HH:mm:ss");
        private String errorMsg;
        private String status;
        private String remark;

        public String getErrorTime() {
            return errorTime;
        }

        public void setErrorTime(String errorTime) {
            this.errorTime = errorTime;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRemark() {
            return remark;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public LogBean (){

        }

        public LogBean (String status, String errorMsg,String remark){
            this.errorMsg = errorMsg;
            this.status = status;
            this.remark = remark;
        }
    }


}
