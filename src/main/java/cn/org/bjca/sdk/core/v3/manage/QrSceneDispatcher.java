/*
 * Decodes scanned QR text and routes the result to the signing or authorization flow named by its
 * scene field. Both public entry points show a loading indicator, decode through QrDecodeUtil,
 * close the indicator, then call dispatchQrScene. Decode failures go straight to the callback as
 * JSON. The entry points differ only in the grant flag, which scanQrCode always passes as false.
 * Each scene hands the callback to SignNetRequests or CertFacade, which report the final result.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.app.Activity;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.model.LogModel;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.util.QrDecodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 二维码的使用场景
 */
public final class QrSceneDispatcher {


    /**
     * @param activity
     * @param clientId
     * @param qrText
     * @param callback
     * @Description: 扫描二维码, 按场景处理
     */
    public static void scanQrCode(Activity activity, String clientId, String qrText, YWXListener callback) {
        // The loading indicator stays visible until the asynchronous decode returns, on either
        // path.
        DialogUtils.showLoading(activity);
        LogUpload.uploadForJXET("扫描二维码::环境检测完成4");
        QrDecodeUtil.decode(qrText, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean qrContentBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码成功8");
                // grant is fixed to false, so OAUTH scans from this entry point are never treated
                // as pre-authorized.
                dispatchQrScene(activity, clientId, qrContentBean, false, callback);
            }

            @Override
            public void fail(NetBean netBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码失败");
                callback.callback(netBean.toJson());
                DialogUtils.closeLoading();
            }
        });
    }

    /**
     * @param activity
     * @param clientId
     * @param qrText
     * @param grant      为true且二维码grantAuth为1时, OAUTH场景按已授权处理
     * @param callback
     * @Description: 扫描二维码, 按场景处理
     */
    public static void scanQrCodeWithGrant(Activity activity, String clientId, String qrText, boolean grant, YWXListener callback) {
        DialogUtils.showLoading(activity);
        LogUpload.uploadForJXET("扫描二维码::环境检测完成4");
        QrDecodeUtil.decode(qrText, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean qrContentBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码成功8");
                dispatchQrScene(activity, clientId, qrContentBean, grant, callback);
            }

            @Override
            public void fail(NetBean netBean) {
                DialogUtils.closeLoading();
                LogUpload.uploadForJXET("扫描二维码::识别二维码失败");
                callback.callback(netBean.toJson());
                DialogUtils.closeLoading();
            }
        });
    }

    /**
     * @param activity
     * @param clientId
     * @param qrContentBean
     * @param callback      扫描二维码流程结束, 根据Scene业务的不同, 呈现不同的实现
     */
    private static void dispatchQrScene(Activity activity, String clientId, QrContentBean qrContentBean, boolean grant, YWXListener callback) {
        LogUpload.uploadForJXET("扫描二维码::二维码使用场景9：" + qrContentBean.getScene());
        // The scene must be non-null, because a switch on a null String throws
        // NullPointerException. Unrecognized values fall to default.
        switch (qrContentBean.getScene()) {
            case "AUTH_SIGN":
                // The QR's own client id is passed as the firm id and the caller's clientId as the
                // app client. The unique id is bound on the server before signing.
                SignNetRequests.signByUniqueId(activity, clientId, qrContentBean.getClientId(), qrContentBean.getUniqueId(), qrContentBean.getTimestamp(), callback);
                break;
            case "AUTH_SIGN_BATCH":
                SignNetRequests.signByUniqueIdList(activity, clientId, qrContentBean.getClientId(), qrContentBean.getUniqueIdList(), qrContentBean.getTimestamp(), callback);
                break;
            case "OAUTH":
                String requestId = qrContentBean.getRequestId();
                String signProcessId = qrContentBean.getSignProcessId();
                String grantAuth = qrContentBean.getGrantAuth();
                // Both conditions must hold. For example, grant true with grantAuth "0" or null
                // still passes false.
                if (grant && "1".equals(grantAuth)) {
                    CertFacade.scanQrOauth(activity, clientId, signProcessId, requestId, true, callback);
                } else {
                    CertFacade.scanQrOauth(activity, clientId, signProcessId, requestId, false, callback);
                }
                break;
            case "SELF_SIGN":
                // TextUtils.equals also treats two null user ids as equal.
                if (TextUtils.equals(qrContentBean.getUserId(), UserInfoHolder.getUserId())) {
                    CertFacade.signByActivityPair(activity, clientId, qrContentBean.getClientId(), qrContentBean.getSysTag(), callback);
                } else {
                    callback.callback(new NetBean(ErrorCode.USER_DIFFERENT, ErrorHint.USER_DIFFERENT).toJson());
                }
                break;
            case "PC_QRCODE":
                // Unlike SELF_SIGN, a PC QR with no user id is accepted for any signed-in user;
                // only a different non-empty id is rejected.
                if (TextUtils.isEmpty(qrContentBean.getUserId()) || TextUtils.equals(qrContentBean.getUserId(), UserInfoHolder.getUserId())) {
                    String uniqueId = qrContentBean.getUniqueId();
                    // The single unique id is wrapped in a list for signWithList. Here no server
                    // bind step runs first, unlike AUTH_SIGN.
                    List<String> list = new ArrayList<>();
                    list.add(uniqueId);
                    CertFacade.signWithList(activity, clientId, qrContentBean.getClientId(), list, callback);
                } else {
                    callback.callback(new NetBean(ErrorCode.USER_DIFFERENT, ErrorHint.USER_DIFFERENT).toJson());
                }
                break;
            default:
                ResultBean resultBean = new ResultBean(ErrorCode.QR_VERIFY_ERROR, ErrorHint.QRCODE_FORMAT);
                // The unrecognized scene value is written to the log file before the format error
                // is returned.
                LogModel.getInstance().appendLogToFile(resultBean.getStatus(), resultBean.getMessage(), "qrContentBean Scene = " + qrContentBean.getScene());
                callback.callback(resultBean.toJson());
        }
    }

}
