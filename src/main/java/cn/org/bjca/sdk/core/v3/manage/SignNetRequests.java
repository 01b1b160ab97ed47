/*
 * Registers one or many document unique ids with the server for the current user, then starts
 * signing. The post methods build the request body (ids, timestamp and the UserInfoHolder user id)
 * and send it through NetManage. The sign methods wait for that response and call
 * CertFacade.signWithList only when check() passes; otherwise they forward the response JSON to
 * the caller.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Description: 签名的netData请求, 在签名前一步
 */
class SignNetRequests {

    /**
     * @Description: 绑定简要信息和唯一标识
     */
    static void postSignByUniqueId(String uniqueId, String timestamp, INet iNet) {
        String recipeSignBindUrl = ApiUrls.getInstance().getRecipeSignBindUrl();
        Map<String, Object> params = new HashMap<>();
        params.put("uniqueId", uniqueId);
        params.put("timestamp", timestamp);
        // The user id is read when the request is built, so it reflects whoever is signed in at
        // that moment.
        params.put("userId", UserInfoHolder.getUserId());

        NetManage.post(recipeSignBindUrl, params, iNet);
    }

    static void postSignByUniqueIdList(List<String> uniqueIdList, String timestamp, INet iNet) {
        String batchSignUrl = ApiUrls.getInstance().getBatchSignBindUrl();
        Map<String, Object> params = new HashMap<>();
        // The list goes into the body as it is; an empty list is not rejected here.
        params.put("uniqueIdList", uniqueIdList);
        params.put("timestamp", timestamp);
        params.put("userId", UserInfoHolder.getUserId());
        NetManage.post(batchSignUrl, params, iNet);
    }

    static void signByUniqueId(Context context, String clientId, String firmId, String uniqueId, String timestamp, YWXListener callback) {
        SignNetRequests.postSignByUniqueId(uniqueId, timestamp, new INet() {
            @Override
            public void callback(NetBean netBean) {
                // A failed bind ends the flow, so signing is never attempted without a passing
                // server response.
                if (netBean.check()) {
                    List<String> list = new ArrayList<>();
                    list.add(uniqueId);
                    CertFacade.signWithList(context, clientId, firmId, list, callback);
                } else {
                    callback.callback(netBean.toJson());
                }
            }
        });
    }

    static void signByUniqueIdList(Context context, String clientId, String firmId, List<String> uniqueIdList, String timestamp, YWXListener callback) {
        SignNetRequests.postSignByUniqueIdList(uniqueIdList, timestamp, new INet() {
            @Override
            public void callback(NetBean netBean) {
                if (netBean.check()) {
                    // The list that was bound is the list that gets signed, so the server record
                    // and the signing request cover the same ids.
                    CertFacade.signWithList(context, clientId, firmId, uniqueIdList, callback);
                } else {
                    callback.callback(netBean.toJson());
                }
            }
        });
    }
}
