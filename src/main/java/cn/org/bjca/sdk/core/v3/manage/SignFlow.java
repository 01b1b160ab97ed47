/*
 * Drives a PIN-confirmed signing or OAuth authorization. An entry method records signMode and the
 * fields its request needs, then start creates a SignHandler and passes it to
 * PinSignHelper.startSignFlow, and the PIN comes back as message 8101. handlePin posts one of four
 * requests chosen by signMode. Each network callback re-enters the same handler as 8205 (modes
 * 10–12) or 8206 (mode 13), and those branches build the JSON passed to YWXListener. The fields
 * carry state across these asynchronous hops, so an entry method must set them before start, and a
 * second entry call on the same instance overwrites them.
 */
package cn.org.bjca.sdk.core.v3.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.org.bjca.sdk.core.bean.ResultBean;
import cn.org.bjca.sdk.core.inner.bean.DataBean;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.bean.OAuthGrantedListBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.inner.model.ApiUrls;
import cn.org.bjca.sdk.core.inner.model.UserInfoHolder;
import cn.org.bjca.sdk.core.inner.values.ErrorCode;
import cn.org.bjca.sdk.core.inner.values.ErrorHint;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.utils.DialogUtils;
import cn.org.bjca.sdk.core.utils.LogUpload;
import cn.org.bjca.sdk.core.utils.network.NetManage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 签名流程编排：输入 PIN → 按 signMode 请求对应接口 → 回调结果。
 *
 * <p>收到 PIN 后由内部 handler 触发对应 signMode 分支的 HTTP 请求，
 * 响应回来后再交给调用方的 listener。</p>
 */
public final class SignFlow {

    /**
     * Set by init; handlePin uses it to show the loading dialog.
     */
    private Context context;
    /**
     * init creates a new one on every start, and network callbacks read this field when they fire,
     * so they post to whichever handler is current at that moment.
     */
    private SignHandler handler;
    private YWXListener listener;
    private String clientId;
    private String firmId;
    /**
     * Sent as signDataIdList in modes 10 and 11 and returned as uniqueIds on success.
     */
    private List<String> signDataIds;
    private int signMode;   // 收到 PIN 后按此值选择请求的接口，13 为 OAuth

    /**
     * Only mode 13 uses uuid, grantOpenId and grantUserName, and only mode 12 uses sysTag.
     */
    private String uuid;
    private String grantOpenId;
    private String grantUserName;
    private String sysTag;

    /** 把 PIN 输入结果和网络响应派发回 SignFlow；detach 后不再处理消息 */
    static class SignHandler extends Handler {
        /**
         * detach clears this field. handleMessage copies it into a local once and drops the
         * message when it is null, so a response that arrives after the flow has finished reaches
         * no listener.
         */
        private SignFlow flow;

        /**
         * The listener argument is not stored here; results reach the listener through the
         * SignFlow instance.
         */
        SignHandler(SignFlow flow, YWXListener listener) {
            this.flow = flow;
        }

        @Override
        public void handleMessage(Message message) {
            Log.i("TAG", "SignMessage = msg =" + message.what);
            LogUpload.uploadForJXET("扫描二维码::SignMessage = msg =" + message.toString());
            // The loading dialog is closed before the detach check, so a message that arrives
            // after the flow has ended still dismisses it.
            DialogUtils.closeLoading();
            SignFlow signFlow = flow;
            if (signFlow == null) {
                return;
            }
            switch (message.what) {
                case 8101:   // 携带输入的 PIN
                    // A null obj carries no PIN, and the message is dropped with no request and no
                    // callback.
                    if (message.obj != null) {
                        signFlow.handlePin(String.valueOf(message.obj));
                    }
                    break;
                case 8102:
                case 8103:   // 用户取消
                    signFlow.deliverResult(new ResultBean(ErrorCode.CANCEL, "用户取消操作"));
                    break;
                case 8109:
                    // The NetBean in obj is returned verbatim and, as with a cancel, the flow ends
                    // with detach.
                    signFlow.deliverNetResult((NetBean) message.obj);
                    break;
                case 8205:
                    // Modes 10, 11 and 12 all report here through what 8205, while only mode 13
                    // reaches the 8206 branch below.
                    signFlow.handleNetResult((NetBean) message.obj);
                    break;
                case 8206:
                    signFlow.returnRawNetResult((NetBean) message.obj);
                    break;
                default:
                    break;
            }
        }

        /** 解除对签名流程的引用 */
        public void detach() {
            flow = null;
        }
    }

    private void init(Context context, String clientId, YWXListener listener) {
        this.context = context;
        this.listener = listener;
        this.clientId = clientId;
        // Handler's no-argument constructor binds to the Looper of the thread that runs init, so
        // that thread must have a Looper. Every later message, network results included, is
        // handled on that thread.
        handler = new SignHandler(this, listener);
    }

    private void start(Context context, String clientId, YWXListener listener) {
        // init must run first, because startSignFlow receives the handler field that init creates.
        init(context, clientId, listener);
        PinSignHelper.startSignFlow(this.context, handler);
    }

    /** 收到 PIN 后由 SignHandler 调用；按 signMode 路由到对应 HTTP 请求 */
    private void handlePin(String pin) {
        Log.e("TAG", "backPin");
        // When the dialog is shown, handleMessage closes it on the next message, and in mode 10
        // the network callback also closes it.
        if (!GlobalValue.hideSignLoading) {
            DialogUtils.showLoading(context);
        }
        LogUpload.uploadForJXET("扫描二维码::backPin");
        // A signMode outside 10–13 sends no request, so no result message follows and the listener
        // is never called for this PIN.
        switch (signMode) {
            case 10:
                postSignDataWithPin(pin);
                break;
            case 11:
                postSignWithPin(pin);
                break;
            case 12:
                postSysTagSign(pin);
                break;
            case 13:    // OAuth 授权
                postOAuthSign(pin);
                break;
        }
    }

    /** 签名请求；成功时把签章图片和签名数据 id 放入返回数据 */
    private void postSignDataWithPin(String pin) {
        Map<String, Object> signDataParams = new HashMap<>();
        signDataParams.put("clientId", clientId);
        // The firm is sent as orderFirmId here and in postSignWithPin, but as firmId in
        // postSysTagSign; a null or empty value leaves it out.
        if (!TextUtils.isEmpty(firmId)) {
            signDataParams.put("orderFirmId", firmId);
        }
        signDataParams.put("signDataIdList", signDataIds);
        signDataParams.put("userId", UserInfoHolder.getUserId());
        // Every request method sends the PIN only in the form returned by
        // PinSignHelper.encryptPin.
        signDataParams.put("pin", PinSignHelper.encryptPin(pin));

        String signStampUrl = ApiUrls.getInstance().getRecipeAuthorizeSignUrl();
        NetManage.post(signStampUrl, signDataParams, new INet() {
            @Override
            public void callback(NetBean net) {
                DialogUtils.closeLoading();
                // On success the NetBean's data is replaced with a DataBean holding the stored
                // stamp image and the same signDataIds; a failed response is passed on unchanged.
                if (net.check()) {
                    DataBean dataBean = new DataBean();
                    String stampPic = StampStore.getInstance().getStamp();
                    dataBean.setStampPic(stampPic);
                    dataBean.setUniqueIds(signDataIds);
                    net.setData(dataBean);
                }
                // Posting back to the handler, rather than calling the listener here, moves result
                // handling onto the handler's thread and through its detach check.
                Message message = handler.obtainMessage();
                message.what = 8205;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }

    /** 签名请求，响应原样交给 handler */
    private void postSignWithPin(String pin) {
        Map<String, Object> signDataParams = new HashMap<>();
        signDataParams.put("clientId", clientId);
        // Only startSign and startSysTagSign assign firmId, so in this mode it holds whatever an
        // earlier call on this instance left there, or null.
        if (!TextUtils.isEmpty(firmId)) {
            signDataParams.put("orderFirmId", firmId);
        }
        signDataParams.put("signDataIdList", signDataIds);
        signDataParams.put("userId", UserInfoHolder.getUserId());
        signDataParams.put("pin", PinSignHelper.encryptPin(pin));

        String signUrl = ApiUrls.getInstance().getForwardAuthorizeSignUrl();
        NetManage.post(signUrl, signDataParams, new INet() {
            @Override
            public void callback(NetBean net) {
                Message message = handler.obtainMessage();
                message.what = 8205;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }

    /** OAuth 授权 HTTP 请求。grantOpenId/UserName 为空时不传 */
    private void postOAuthSign(String pin) {
        Map<String, Object> oAuthDataParams = new HashMap<>();
        oAuthDataParams.put("clientId", clientId);
        // uuid is sent even when it is null; only the two grant fields are conditional.
        oAuthDataParams.put("uuid", uuid);
        oAuthDataParams.put("pin", PinSignHelper.encryptPin(pin));

        // startOAuthSignWithGrant sets both grant fields to "", so that path always leaves them
        // out of the request here.
        if (grantOpenId != null && !grantOpenId.equals("")) {
            oAuthDataParams.put("grantOpenId", grantOpenId);
        }
        if (grantUserName != null && !grantUserName.equals("")) {
            oAuthDataParams.put("grantUserName", grantUserName);
        }

        LogUpload.uploadForJXET("扫描二维码::SignForOAuth：开始请求接口");
        String authenticationUrl = ApiUrls.getInstance().getAuthenticationUrl();
        NetManage.post(authenticationUrl, oAuthDataParams, new INet() {
            @Override
            public void callback(NetBean net) {
                LogUpload.uploadForJXET("扫描二维码::SignForOAuth：请求接口完成");
                Message message = handler.obtainMessage();
                // 8206 routes to returnRawNetResult rather than handleNetResult, so the OAuth
                // response keeps its own status and message instead of being rewritten to
                // ErrorCode.SUCCESS.
                message.what = 8206;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }

    /** 按 sysTag 签名的 HTTP 请求；firmId 为空时不传 */
    private void postSysTagSign(String pin) {
        Map<String, Object> signDataParams = new HashMap<>();
        // This request carries only sysTag, an optional firmId and the encrypted PIN; clientId and
        // userId are not sent.
        signDataParams.put("sysTag", sysTag);
        if (!TextUtils.isEmpty(firmId)) {
            signDataParams.put("firmId", firmId);
        }
        signDataParams.put("pin", PinSignHelper.encryptPin(pin));

        String signUrl = ApiUrls.getInstance().getSelfSignAuthorizeSureUrl();
        NetManage.post(signUrl, signDataParams, new INet() {
            @Override
            public void callback(NetBean net) {
                Message message = handler.obtainMessage();
                message.what = 8205;
                message.obj = net;
                handler.sendMessage(message);
            }
        });
    }

    // ======================================================================
    // 回调投递
    // ======================================================================

    /** 用户取消场景补发的默认 ResultBean 走这条路 */
    private void deliverResult(ResultBean resultBean) {
        finishWithJson(resultBean.toJson());
    }

    /** NetBean 原样回调并收尾 */
    private void deliverNetResult(NetBean net) {
        finishWithJson(net.toJson());
    }

    /** 统一收尾：发回调、清空消息并解除 handler 对本对象的引用 */
    private void finishWithJson(String json) {
        listener.callback(json);
        // removeCallbacksAndMessages(null) drops every pending message for this handler, and after
        // detach any message that still arrives only closes the loading dialog.
        handler.removeCallbacksAndMessages(null);
        handler.detach();
    }

    /** 签名接口的响应：成功时签章图片和 uniqueIds 合并到 ResultBean 一起回调 */
    private void handleNetResult(NetBean netResultBean) {
        // The ResultBean starts from the server's status and message, so a failure reaches the
        // listener with the server's own values.
        ResultBean resultBean = new ResultBean(netResultBean.getStatus(), netResultBean.getMessage());

        // For example, a successful response becomes status ErrorCode.SUCCESS and message
        // ErrorHint.SUCCESS, plus stampPic from StampStore ("" if none is stored) and uniqueIds
        // equal to the signDataIds that were sent.
        if (netResultBean.check()) {
            resultBean.setStatus(ErrorCode.SUCCESS);
            resultBean.setMessage(ErrorHint.SUCCESS);

            String stampPic = StampStore.getInstance().getStamp();

            resultBean.setStampPic(stampPic);
            resultBean.setUniqueIds(signDataIds);
        }
        listener.callback(resultBean.toJson());
        handler.removeCallbacksAndMessages(null);
    }

    /** OAuth 接口的响应：原样回调；失败时丢掉 data 段 */
    private void returnRawNetResult(NetBean netBean) {
        // On failure the data is stripped, so the listener receives only status and message.
        if (!netBean.check()) {
            netBean.setData(null);
        }
        listener.callback(netBean.toJson());
    }

    // ======================================================================
    // 入口
    // ======================================================================

    /** signMode=10 */
    public void startSign(Context context, String clientId, String firmId, List<String> signDataIdList, YWXListener listener) {
        this.firmId = firmId;
        this.signDataIds = signDataIdList;
        signMode = 10;
        start(context, clientId, listener);
    }

    /** signMode=11：按签名数据 id 签名 */
    void startSignByIds(Context context, String clientId, List<String> signDataIdList, YWXListener listener) {
        signMode = 11;
        this.signDataIds = signDataIdList;
        start(context, clientId, listener);
    }

    /** signMode=12：按 sysTag 签名 */
    void startSysTagSign(Context context, String clientId, String firmId, String sysTag, YWXListener listener) {
        signMode = 12;
        this.sysTag = sysTag;
        this.firmId = firmId;
        start(context, clientId, listener);
    }

    /** signMode=13：OAuth 授权 */
    public void startOAuthSign(Context context, String clientId, String uuid, String grantOpenId, String grantUserName, YWXListener listener) {
        signMode = 13;
        this.uuid = uuid;
        this.grantOpenId = grantOpenId;
        this.grantUserName = grantUserName;
        start(context, clientId, listener);
    }

    /**
     * 扫码 OAuth 授权：flag 为 true 时先查询授权人列表，有可选授权人则以 2003 回调
     * 交由调用方选择，否则直接开始输入 PIN。
     */
    public void startOAuthSignWithGrant(Context context, String clientId, String qrUuid, boolean flag, YWXListener listener) {
        LogUpload.uploadForJXET("扫描二维码::pin类初始化11：" + clientId);
        this.signMode = 13;
        this.uuid = qrUuid;
        // Resetting both fields to "" discards grant values left by an earlier startOAuthSign on
        // this instance.
        this.grantOpenId = "";
        this.grantUserName = "";

        if (flag) {
            // The grant lookup is a GET with no parameters, and PIN entry starts only after it
            // answers.
            NetManage.get(ApiUrls.getInstance().getGrantInfoUrl(), null, new INet() {
                @Override
                public void callback(NetBean netBean) {
                    // On success, a null or empty granted list leads straight to start. For
                    // example, granted = [] asks for the PIN, while a list with one entry is
                    // returned to the caller and no PIN is requested; a failed lookup goes to the
                    // listener unchanged.
                    if (netBean.check()) {
                        // 没有可选授权人时直接开始；否则以 2003 把授权人列表回给调用方
                        if (netBean.getDataBean().getGranted() == null || netBean.getDataBean().getGranted().size() <= 0) {
                            // start runs inside the NetManage callback, so the new SignHandler
                            // binds to the Looper of the thread that delivers this callback.
                            SignFlow.this.start(context, clientId, listener);
                        } else {
                            netBean.setStatus(ErrorCode.QR_VERIFY_GRANT_ERROR);
                            netBean.setMessage("需要选择登录人信息");
                            OAuthGrantedListBean oAuth = new OAuthGrantedListBean();
                            // The data is replaced by an OAuthGrantedListBean holding the QR uuid
                            // and the granted list, and status and message are overwritten before
                            // toJson.
                            oAuth.setUuid(qrUuid);
                            oAuth.setGranted(netBean.getDataBean().getGranted());
                            netBean.setData(oAuth);
                            listener.callback(netBean.toJson());
                        }
                    } else {
                        // 请求授权人接口失败
                        listener.callback(netBean.toJson());
                    }
                }
            });
        } else {
            start(context, clientId, listener);
        }
    }
}
