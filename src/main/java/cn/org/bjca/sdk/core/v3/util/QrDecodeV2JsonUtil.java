/*
 * Decodes the JSON QR form with a tag and a content field, where content is an "&"-joined list of
 * key=value pairs. Tag 1 fills a SELF_SIGN bean and tag 2 fills an AUTH_SIGN bean. Any other tag,
 * JSON that Gson cannot parse, or content with no usable pairs gives null.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.text.TextUtils;

import cn.org.bjca.sdk.core.v3.bean.QrContentBean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;

public class QrDecodeV2JsonUtil {

    static QrContentBean parseJson(String decodeText) {
        if (TextUtils.isEmpty(decodeText)) return null;
        // A cheap substring check skips Gson for text that lacks either field name.
        if (!decodeText.contains("tag") || !decodeText.contains("content")) return null;
        QrContentBean qrBean = new QrContentBean();
        Gson gson = new Gson();
        QrJsonBean jsonBean = null;
        try {
            jsonBean = gson.fromJson(decodeText, QrJsonBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonBean == null) return null;
        int tag = jsonBean.getTag();
        String content = jsonBean.getContent();
        // A missing tag keeps the int default of 0, which falls through to null.
        switch (tag) {
            case 1:
                return fillSelfSign(qrBean, content);
            case 2:
                return fillAuthSign(qrBean, content);
            default:
                return null;
        }
    }

    private static QrContentBean fillSelfSign(QrContentBean bean, String paramsStr) {
        HashMap<String, String> paramsMap = parseQuery(paramsStr);
        // Keys it does not recognise are ignored, so content with only unknown keys still returns
        // a bean with just the scene set.
        if (paramsMap.size() == 0) return null;
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            String value = paramsMap.get(key);
            if (TextUtils.equals(key, "clientId")) {
                bean.setClientId(value);
            } else if (TextUtils.equals(key, "clientName")) {
                bean.setClientName(value);
            } else if (TextUtils.equals(key, "userId")) {
                bean.setUserId(value);
            } else if (TextUtils.equals(key, "sysTag")) {
                bean.setSysTag(value);
            }
        }

        bean.setScene("SELF_SIGN");
        return bean;
    }

    private static QrContentBean fillAuthSign(QrContentBean bean, String paramsStr) {
        HashMap<String, String> paramsMap = parseQuery(paramsStr);
        if (paramsMap.size() == 0) return null;
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            String value = paramsMap.get(key);
            // Empty values are skipped here, so they never overwrite a field. For example,
            // "clientId==x" yields an empty value and is ignored.
            if (TextUtils.isEmpty(value)) continue;
            if (TextUtils.equals(key, "clientId")) {
                bean.setClientId(value);
            } else if (TextUtils.equals(key, "timestamp")) {
                assert value != null;
                bean.setTimestamp(value);
            } else if (TextUtils.equals(key, "uniqueId")) {
                bean.setUniqueId(value);
            }
        }

        bean.setScene("AUTH_SIGN");
        return bean;
    }

    /**
     * Pairs without a value are dropped. Text after a second "=" is lost, as in "a=b=c", which
     * gives a -> b. A repeated key keeps its last value.
     */
    private static HashMap<String, String> parseQuery(String query) {
        HashMap<String, String> map = new HashMap<>();
        if (query == null) return map;
        String[] split = query.split("&");
        for (int i = 0; i < split.length; i++) {
            String[] values = split[i].split("=");
            if (values.length >= 2)
                map.put(values[0], values[1]);
        }
        return map;
    }

    /**
     * Gson fills these fields by name from the scanned JSON.
     */
    private class QrJsonBean implements Serializable {
        private int tag;
        private String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getTag() {
            return tag;
        }

        public void setTag(int tag) {
            this.tag = tag;
        }
    }
}
