/*
 * Sends the self-sign account calls. Each call builds a form with the client id and the user id
 * held in UserInfoHolder, posts it through NetManage, and passes the resulting NetBean to the
 * listener as a JSON string from the INet callback.
 */
package cn.org.bjca.sdk.core.account;

import android.content.Context;
import android.text.TextUtils;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.Map;

public class AccountService {

    public static void logout(final Context context, final String appId, String clientId, final YWXListener listener, String sysTag) {
        Map<String, String> maps = new HashMap<>();
        maps.put("clientId", clientId);
        maps.put("userId", UserInfoHolder.getUserId());
        // sysTag is sent only when non-empty, so both null and "" leave the field out of the form.
        if (!TextUtils.isEmpty(sysTag)) {
            maps.put("sysTag", sysTag);
        }
        NetManage.postForm(ApiUrls.getInstance().getSelfSignQuitUrl(), maps, new INet() {
            @Override
            public void callback(NetBean net) {
                if (net.check()) {
                    net.setStatus(ErrorCode.SUCCESS);
                    net.setMessage("退出成功");
                }
                // Data is cleared on both success and failure, so the listener sees only status
                // and message. On success the message is replaced with a logout-succeeded text.
                net.setData(null);
                listener.callback(net.toJson());
            }
        });
    }

    public static void queryCertInfo(Context context, final String clientId, final YWXListener listener) {
        Map<String, String> maps = new HashMap<>();
        maps.put("clientId", clientId);
        maps.put("userId", UserInfoHolder.getUserId());
        NetManage.postForm(ApiUrls.getInstance().getSelfSignInfoUrl(), maps, new INet() {
            @Override
            public void callback(NetBean net) {
                if (net.check()) {
                    net.setStatus(ErrorCode.SUCCESS);
                    // 该 clientId 保留完整数据列表，其余只取第一项
                    if (!TextUtils.equals(clientId, "2000111111110002")) {
                        // getDataList returns an empty list when data is not a List; then no data
                        // is passed on.
                        net.setData(net.getDataList().isEmpty() ? null : net.getDataList().get(0));
                    }
                } else {
                    // A failed query drops any payload, so listeners see just the status and the
                    // message.
                    net.setData(null);
                }
                listener.callback(net.toJson());
            }
        });
    }


}
