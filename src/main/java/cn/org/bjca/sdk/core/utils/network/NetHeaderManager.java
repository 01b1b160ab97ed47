/*
 * Singleton holding the client and user ids that every request header carries. Both start empty,
 * are set by initHeaderCommon and setUserId, and are read by getHeaders for each request.
 */
package cn.org.bjca.sdk.core.utils.network;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.utils.DeviceUtil;
import cn.org.bjca.sdk.core.values.ConstantValue;

import java.util.HashMap;
import java.util.Map;

/**
 * The headers sent with every SDK request: clientId, userId, deviceId and version.
 */
public class NetHeaderManager {

    private static final NetHeaderManager sInstance = new NetHeaderManager();

    private String clientId = "";
    private String userId = "";

    public static NetHeaderManager getInstance() {
        return sInstance;
    }

    public void initHeaderCommon(Context context, String clientId) {
        // Null becomes empty text, so the header map never holds a null. The user id is taken from
        // UserInfoHolder at this point, and setUserId can replace it later.
        this.clientId = clientId == null ? "" : clientId;
        this.userId = UserInfoHolder.getUserId();
    }

    public void setUserId(String userId) {
        this.userId = userId == null ? "" : userId;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * A new map on each call, since NetUtils adds the content type to it.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("clientId", clientId);
        headers.put("userId", userId);
        // Read on every call, which creates and stores the id on the first request if none exists
        // yet.
        headers.put("deviceId", DeviceUtil.getDeviceId());
        headers.put("version", ConstantValue.VERSION);
        return headers;
    }
}
