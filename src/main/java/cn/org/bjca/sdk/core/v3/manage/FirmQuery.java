/*
 * Sends two lookup requests through NetManage and hands each response to the caller's Handler as a
 * Message, so the caller reads the result in handleMessage instead of through a listener. Each
 * method builds a parameter map, may add firmId, posts it, and passes the whole NetBean as
 * msg.obj. The two calls share no state.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.Map;

/**
 * 机构与用户信息查询，结果以 Message 形式发给调用方的 handler。
 */
public class FirmQuery {

    /** 按机构 ID 查询机构信息，回调用的 msg.what 为 8004；firmId 为空时不传 */
    public static void queryFirm(String firmId, final Handler handler) {
        String doctorStateUrl = ApiUrls.getInstance().getDoctorStateUrl();
        Map<String, Object> firmCheckMap = new HashMap<>();
        // TextUtils.isEmpty treats both null and "" as empty, so either one leaves the firmId key
        // out of the request.
        if (!TextUtils.isEmpty(firmId)) {
            firmCheckMap.put("firmId", firmId);
        }
        NetManage.post(doctorStateUrl, firmCheckMap, new INet() {
            @Override
            public void callback(NetBean net) {
                // obtainMessage ties the message to this handler, so sendMessage runs the caller's
                // handleMessage on the handler's own thread, whatever thread NetManage calls back
                // on.
                Message message = handler.obtainMessage();
                message.what = 8004;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 查询用户在指定机构下的信息，回调用的 msg.what 为 8003；
     * firmId 为空或空格时不传。
     */
    public static void queryUser(String clientId, String firmId, final Handler handler) {
        String userFirmInfoUrl = ApiUrls.getInstance().getViewCertUrl();
        String userId = CertPrefs.getString("userId");
        Map<String, Object> userFirmMap = new HashMap<>();
        userFirmMap.put("userId", userId);
        userFirmMap.put("clientId", clientId);
        // Only null, "" and a single space are left out here; for example "  " (two spaces) passes
        // this check and is sent as firmId.
        if (null != firmId && !"".equals(firmId) && !" ".equals(firmId)) {
            userFirmMap.put("firmId", firmId);
        }
        NetManage.post(userFirmInfoUrl, userFirmMap, new INet() {
            @Override
            public void callback(NetBean net) {
                Message message = handler.obtainMessage();
                message.what = 8003;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }
}
