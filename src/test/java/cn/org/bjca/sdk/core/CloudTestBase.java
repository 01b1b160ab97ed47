/*
 * Base for tests that need SignCloudServer. It starts the server before each test, routes the
 * SDK's traffic through it as a proxy, and stops it afterwards. userWithCert runs the certificate
 * download without its screen: it enrols a user, requests the SMS code, submits the PIN with the
 * code the server issued, and stores the result. That order matters, because the user id from the
 * SMS step is needed by the PIN step and by saveCertInfo.
 */
package cn.org.bjca.sdk.core;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.utils.network.NetHeaderManager;
import cn.org.bjca.sdk.core.v3.activity.request.CertRequest;

import org.junit.After;
import org.junit.Before;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.SignCloudServer;

/**
 * Tests against SignCloudServer, reached through the JVM proxy setting after setServerUrl(TEST) (SdkTestBase).
 */
public abstract class CloudTestBase extends SdkTestBase {

    protected static final String CLIENT_ID = "2000111111110001";
    protected static final String PHONE = "13800138000";
    protected SignCloudServer cloud;

    @Before
    public void startCloud() throws Exception {
        cloud = new SignCloudServer().start().useAsProxy();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** Enrols a user and gets a certificate with this PIN through CertRequest, as the download screen does. */
    protected SignCloudServer.User userWithCert(String pin) {
        SignCloudServer.User user = cloud.enrol(PHONE, "张三", "男", "示例医院");
        sdk.getOpenId(activity);
        Map<Integer, NetBean> replies = new ConcurrentHashMap<>();
        // Replies arrive as main-looper messages and are stored by msg.what: 1000 answers the SMS
        // request and 1001 answers the PIN request.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.put(msg.what, (NetBean) msg.obj);
            }
        };
        CertRequest.sendPhoneCode(PHONE, handler);
        waitFor(() -> replies.containsKey(1000));
        String userId = replies.get(1000).getDataBean().getUserId();
        // The user id from the SMS reply is set on NetHeaderManager before the PIN request is
        // sent.
        NetHeaderManager.getInstance().setUserId(userId);
        // The SMS code is read back from the server that issued it.
        CertRequest.submitPinVerify(pin, cloud.smsCode(PHONE), userId, CLIENT_ID, handler);
        waitFor(() -> replies.containsKey(1001));
        assertEquals("0", replies.get(1001).getStatus());
        CertRequest.saveCertInfo(CLIENT_ID, userId, replies.get(1001));
        // getOpenId runs again after saving, so later calls see the stored certificate.
        sdk.getOpenId(activity);
        return user;
    }
}
