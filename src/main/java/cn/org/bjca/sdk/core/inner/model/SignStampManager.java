/*
 * Uploads a personal stamp image as Base64 to the stamp-binding endpoint, dropping repeat calls
 * for two seconds after each accepted one. When the server response passes NetBean.check, the
 * stamp is saved to StampStore and an optional YWXListener receives a success ResultBean as JSON.
 * The caller's INet callback then gets the raw response whatever the outcome.
 */
package cn.org.bjca.sdk.core.inner.model;

import android.app.Activity;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.manage.StampStore;
import cn.org.bjca.sdk.core.v3.util.TokenShuffler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @Description 上传并保存个人签章 stampBase64  <br/>
 */
public final class SignStampManager {

    private static volatile SignStampManager sInstance = null;

    private YWXListener listener;

    /**
     * Static debounce flag shared by all callers; it stays true for about 2 seconds after an
     * upload starts.
     */
    private static boolean sCoolingDown = false;

    private SignStampManager() {

    }

    public static SignStampManager getInstance() {
        if (sInstance == null) {
            synchronized (SignStampManager.class) {
                if (sInstance == null) {
                    sInstance = new SignStampManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * The timer task fires once after 2000 ms, clears the flag and cancels its own timer, so the 1
     * ms period never repeats.
     */
    private void startDebounce() {
        sCoolingDown = true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sCoolingDown = false;
                timer.cancel();
            }
        }, 2000, 1);
    }

    public SignStampManager withActivity(Activity activity) {
        return sInstance;
    }

    /**
     * Reports a CANCEL ResultBean to the registered listener; with no listener nothing happens.
     */
    public void cancel(){
        if (listener != null){
            ResultBean resultBean = new ResultBean(ErrorCode.CANCEL,"用户取消操作");//用户取消操作
            listener.callback(resultBean.toJson());
        }
    }

    public final void uploadStamp(final String stampBase64, String clientId, String userId, final INet netCallback) {
        // A call during the cool-down returns silently, and neither netCallback nor the listener
        // is invoked.
        if (sCoolingDown) {
            return;
        }
        startDebounce();
        String url = ApiUrls.getInstance().getBindStampUrl();
        HashMap<String, Object> map = new HashMap<>();
        ArrayList<String> clientIds = new ArrayList<>();
        clientIds.add(clientId);
        map.put("clientList", clientIds);
        map.put("userId", userId);
        // The open id is derived from the given userId with TokenShuffler, the same derivation
        // UserInfoHolder.getOpenId applies to the stored id.
        map.put("openId", TokenShuffler.shuffleToken(userId));
        map.put("stampBase64", stampBase64);
        NetManage.post(url, map, new INet() {
            @Override
            public void callback(NetBean bean) {
                if (listener != null && bean.check()){
                    ResultBean resultBean = new ResultBean(ErrorCode.SUCCESS, "设置个人签章成功");
                    resultBean.setStampPic(stampBase64);
                    listener.callback(resultBean.toJson());
                }
                if (bean.check()) {
                    StampStore.getInstance().saveStamp(stampBase64);
                }
                // netCallback must be non-null; it is called for both success and failure
                // responses.
                netCallback.callback(bean);
            }
        });
    }
    /**
     * The listener stays set on the singleton for all later uploads until it is replaced.
     */
    public final SignStampManager setListener(YWXListener listener){
        this.listener = listener;
        return sInstance;
    }

}
