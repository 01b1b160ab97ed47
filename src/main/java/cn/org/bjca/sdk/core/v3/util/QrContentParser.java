/*
 * Parses plain-text QR payloads whose fifth character picks the format: "b" means a request with
 * "##"-separated parts and "c" means a clientId/uniqueId form. Each parser fills a new
 * QrContentBean and sets its scene. A null result means the text is not one of these forms.
 */
package cn.org.bjca.sdk.core.v3.util;

import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;

public class QrContentParser {

    // 第5个字符决定二维码类型
    static QrContentBean parseContent(String sourceText) {
        QrContentBean bean = new QrContentBean();
        // Text shorter than five characters has no type character, so it gives null.
        if (sourceText.length() < 5) return null;
        String type = sourceText.substring(4, 5);
        LogUpload.uploadForJXET("扫描二维码::二维码类型5：" + type);
        switch (type) {
            case "b"://签名请求;
                QrContentBean oauthBean = parseOauthContent(bean, sourceText);
                LogUpload.uploadForJXET("扫描二维码::KEY_OAUTH类型6" + oauthBean);
                return oauthBean;
            case "c":
                return parseClientIdContent(bean, sourceText);
        }
        return null;
    }

    // 格式：...clientId-<16位clientId>=...=<uniqueId>
    private static QrContentBean parseClientIdContent(QrContentBean bean, String sourceText) {
        int index = sourceText.lastIndexOf("=");
        // If there is no "=" or the last "=" is the first character, the result is null. A "=" at
        // the very end gives an empty uniqueId.
        if (index < 1) return null;
        String uniqueId = sourceText.substring(index + 1);

        // The clientId is the 16 characters before the last '=', preceded by the 9-character
        // "clientId-". If fewer than 25 characters precede that '=' or the label does not match,
        // the bean is still returned without a clientId.
        int startIndex = index - 25;
        int endIndex = index - 16;
        if (startIndex >= 0 && "clientId-".equals(sourceText.substring(startIndex, endIndex))) {
            String clientId = sourceText.substring(endIndex, index);
            bean.setClientId(clientId);
        }
        bean.setScene("PC_QRCODE");
        bean.setUniqueId(uniqueId);
        return bean;
    }

    // 以"##"分隔，最后两段为requestId、signProcessId
    private static QrContentBean parseOauthContent(QrContentBean bean, String sourceText) {
        // Example: "abcdb##R1##S1" splits into ["abcdb", "R1", "S1"], so requestId is "R1" and
        // signProcessId is "S1". Empty pieces after a trailing "##" are dropped by split.
        String[] split = sourceText.split("##");
        if (split.length < 3) return null;

        String signProcessId = split[split.length - 1];
        String requestId = split[split.length - 2];

        bean.setScene("OAUTH");
        bean.setRequestId(requestId);
        bean.setSignProcessId(signProcessId);
        return bean;
    }

}
