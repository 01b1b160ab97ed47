/*
 * Turns scanned QR text into a QrContentBean and reports it through IQrDecode. Text that
 * QrImageBean marks as a centrally generated code is resolved by a network request for its id.
 * Other text is tried first with the plain-text parser and then with the JSON parser. If both
 * return null, fail receives a QR_VERIFY_ERROR bean and the text is written to the log file.
 */
package cn.org.bjca.sdk.core.v3.util;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.bean.QrImageBean;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class QrDecodeUtil {
    /**
     * decode calls one of these directly, except for centrally generated codes, where the network
     * callback calls it.
     */
    public interface IQrDecode {
        void success(QrContentBean content);

        void fail(NetBean error);
    }

    /**
     * 扫码结果解析
     *
     * @param decodeText 扫码结果
     * @param iQrDecode  解析结果回调（成功、失败）
     */
    public static void decode(String decodeText, IQrDecode iQrDecode) {
        QrContentBean qrBean = null;
        //判断扫码结果是否为中台方式生成的二维码
        QrImageBean qrImageBean = toImageBean(decodeText);
        // The decision comes from QrImageBean reading the raw scanned text.
        if (qrImageBean.isQrCenter()) {
            //中台方式生成的二维码解析
            LogUpload.uploadForJXET("扫描二维码::中台方式生成");

            // The result arrives later through the network callback; decode itself returns before
            // that.
            fetchContentById(qrImageBean.getScene(), qrImageBean.getId(), iQrDecode);
        } else {
            // parseContent reads the fifth character; shorter text gives null and goes on to the
            // JSON format.
            qrBean = QrContentParser.parseContent(decodeText);
            if (qrBean != null) {
                LogUpload.uploadForJXET("扫描二维码::qrContentBean识别成功" + "7");

                iQrDecode.success(qrBean);
            } else {
                // This is the fallback for text that is not one of the fifth-character formats.
                qrBean = QrDecodeV2JsonUtil.parseJson(decodeText);
                if (qrBean != null) {
                    iQrDecode.success(qrBean);
                } else {
                    NetBean errorBean = new NetBean(ErrorCode.QR_VERIFY_ERROR, ErrorHint.QRCODE_FORMAT);
                    LogModel.getInstance().appendLogToFile(
                            errorBean.getStatus(),
                            errorBean.getMessage(),
                            "decodeText:" + decodeText
                    );
                    iQrDecode.fail(errorBean);
                }
            }
        }
    }

    /**
     * 中台方式生成的二维码，提取scene、id
     */
    public static QrImageBean toImageBean(String decodeText) {
        return new QrImageBean(decodeText);
    }

    private static void fetchContentById(String scene, String id, IQrDecode iQrDecode) {
        String url = ApiUrls.getInstance().getQrCodeParamUrl();
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        NetManage.get(url, params, new INet() {
            @Override
            public void callback(NetBean netData) {
                // On a failed check, the response bean itself is passed to fail, keeping the
                // server's status and message.
                if (netData.check()) {
                    Gson gson = new Gson();
                    // The response data is turned back into JSON and parsed again, so its fields
                    // map onto QrContentBean by their Gson names.
                    QrContentBean qrBean = gson.fromJson(gson.toJson(netData.getData()), QrContentBean.class);
                    iQrDecode.success(qrBean);
                } else {
                    iQrDecode.fail(netData);
                }
            }
        });
    }
}
