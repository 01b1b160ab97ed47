/*
 * Static helpers for the certificate screens. Three of them send a network request through
 * NetManage: one asks for an SMS code, one submits a PIN check and one lists certificates to
 * download. Each passes the resulting NetBean to the caller's Handler as a Message, with what set
 * to 1000, 1001 or 1002 so the handler can tell the replies apart. The Handler must be non-null,
 * and the reply is handled on that Handler's looper thread. saveCertInfo wipes the stored
 * certificate state and records the new identity.
 */
package cn.org.bjca.sdk.core.v3.activity.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.bean.NetRequestBean;
import cn.org.bjca.sdk.core.v3.manage.CertPrefs;
import cn.org.bjca.sdk.core.v3.manage.PinSignHelper;
import cn.org.bjca.sdk.core.v3.manage.StampStore;

import java.util.HashMap;
import java.util.Map;

public class CertRequest {
    private static final String TAG = "a";

    // 获取短信验证码
    public static void sendPhoneCode(String phone, final Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("phoneNum", phone);
        params.put("type", 0);

        final String url = ApiUrls.getInstance().getSmsCodeUrl();
        NetManage.post(url, params, new INet() {
            @Override
            public void callback(NetBean bean) {
                // obtainMessage returns a pooled Message already targeted at this handler. The
                // NetBean goes into obj, so the receiver casts msg.obj back to NetBean when what
                // is 1000.
                Message msg = handler.obtainMessage();
                msg.what = 1000;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
    }

    // pin验证
    public static void submitPinVerify(String pin, String verifyCode, String userId, String clientId,
                                       final Handler handler) {
        NetRequestBean bean = new NetRequestBean();
        // The PIN is encrypted by PinSignHelper.encryptPin before it goes into the bean, so the
        // raw pin is never set on the request.
        bean.setPin(PinSignHelper.encryptPin(pin));
        bean.setUserId(userId);
        bean.setVerifyCode(verifyCode);
        // A null or empty clientId leaves the bean's clientId unset instead of sending an empty
        // value.
        if (!TextUtils.isEmpty(clientId)) {
            bean.setClientId(clientId);
        }
        final String url = ApiUrls.getInstance().getUpdateAuthorizeCertUrl();
        NetManage.post(url, bean, new INet() {
            @Override
            public void callback(NetBean bean) {
                Message msg = handler.obtainMessage();
                msg.what = 1001;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
    }

    // 证书下载请求
    public static void downloadCert(String phone, String firmId, final Handler handler) {
        Map<String, Object> params = new HashMap<>();
        params.put("phone", phone);
        params.put("type", "certDown");
        params.put("firmId", firmId);

        final String url = ApiUrls.getInstance().getAgreementListUrl();
        // NetManage.get takes a HashMap, and params was built as one, so this raw cast always
        // succeeds.
        NetManage.get(url, (HashMap) params, new INet() {
            @Override
            public void callback(NetBean bean) {
                Log.d(TAG, "callback: " + bean.toJson());
                Message msg = handler.obtainMessage();
                msg.what = 1002;
                msg.obj = bean;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Replaces all stored certificate state. Every pref and the stamp are cleared, the stamp from
     * the response is saved if present, and then userId, certClientId and haveCert=true are
     * written. bean and bean.getDataBean() must be non-null.
     */
    public static void saveCertInfo(String clientId, String userId, NetBean bean) {
        // deviceId is read before CertPrefs.clearAll(), because the clear would remove it. It is
        // written back only if it was non-empty.
        String deviceId = CertPrefs.getString("deviceId");
        CertPrefs.clearAll();
        StampStore.getInstance().clearStamp();
        // When the response has no stamp, the store stays cleared, so a stamp from an earlier
        // certificate never survives.
        String stampPicBase64 = bean.getDataBean().getStampPic();
        if (!TextUtils.isEmpty(stampPicBase64)) {
            StampStore.getInstance().saveStamp(stampPicBase64);
        }

        if (!TextUtils.isEmpty(deviceId)) {
            CertPrefs.putAny("deviceId", deviceId);
        }

        CertPrefs.putAny("userId", userId);
        CertPrefs.putAny("certClientId", clientId);
        CertPrefs.putAny("haveCert", true);
    }

    /**
     * TextUtils.equals treats two nulls as equal. So notEquals(null, null) is false, while
     * notEquals(null, "") is true.
     */
    public static boolean notEquals(String newStr, String oldStr) {
        return !TextUtils.equals(newStr, oldStr);
    }

}
