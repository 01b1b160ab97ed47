/*
 * Checks the text-to-bean parsing in QrDecodeUtil and the status NetManage reports when a request
 * cannot connect. Centre URLs go through toImageBean, which reads the scene and id from the query.
 * Other texts go through decode, whose outcome reaches the test only through the IQrDecode
 * callback, which the decode helper stores in decoded or failure. The assertions read those fields
 * right after decode returns, with no wait, while the network test waits for its INet reply.
 */
package cn.org.bjca.sdk.core.v3.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.sdk.core.SdkTestBase;
import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.inner.listener.INet;
import cn.org.bjca.sdk.core.utils.network.NetManage;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.bean.QrImageBean;

import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

public class QrDecodeUtilTest extends SdkTestBase {

    /**
     * These are set only by the callbacks in decode. The one not called stays null from the reset.
     */
    private QrContentBean decoded;
    private NetBean failure;

    private void decode(String text) {
        // Both fields are cleared first, so a bean or error left by an earlier decode in the same
        // test cannot pass the next assertion.
        decoded = null;
        failure = null;
        QrDecodeUtil.decode(text, new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean content) {
                decoded = content;
            }

            @Override
            public void fail(NetBean error) {
                failure = error;
            }
        });
    }

    @Test
    public void centreCodesCarrySceneAndIdInTheQuery() {
        // The scene and id come from the query string. The same path and query on another host is
        // not a centre code, so the host decides isQrCenter.
        QrImageBean centre = QrDecodeUtil.toImageBean("https://qr-center.example/s?scene=OAUTH&id=7");
        assertTrue(centre.isQrCenter());
        assertEquals("OAUTH", centre.getScene());
        assertEquals("7", centre.getId());
        assertFalse(QrDecodeUtil.toImageBean("https://elsewhere.example/s?scene=OAUTH&id=7").isQrCenter());
    }

    @Test
    public void prefixedCodesGiveOauthAndPcScenes() {
        decode("ywx:b##request-1##process-1");
        assertEquals("OAUTH", decoded.getScene());
        assertEquals("request-1", decoded.getRequestId());
        assertEquals("process-1", decoded.getSignProcessId());

        // After "ywx:c:clientId-" the client id runs up to "=", and the unique id follows it.
        // "ywx:c=unique-10" has no client id part, which leaves getClientId null.
        decode("ywx:c:clientId-1234567890abcdef=unique-9");
        assertEquals("PC_QRCODE", decoded.getScene());
        assertEquals("1234567890abcdef", decoded.getClientId());
        assertEquals("unique-9", decoded.getUniqueId());

        decode("ywx:c=unique-10");
        assertEquals("PC_QRCODE", decoded.getScene());
        assertNull(decoded.getClientId());
        assertEquals("unique-10", decoded.getUniqueId());
    }

    @Test
    public void jsonCodesGiveSelfAndAuthSign() {
        // The JSON tag picks the scene, 1 for SELF_SIGN and 2 for AUTH_SIGN. The content is a
        // query string whose fields fill the bean.
        decode("{\"tag\":1,\"content\":\"clientId=c1&userId=u1&sysTag=t1\"}");
        assertEquals("SELF_SIGN", decoded.getScene());
        assertEquals("u1", decoded.getUserId());
        assertEquals("t1", decoded.getSysTag());

        decode("{\"tag\":2,\"content\":\"clientId=c2&uniqueId=id2&timestamp=99\"}");
        assertEquals("AUTH_SIGN", decoded.getScene());
        assertEquals("id2", decoded.getUniqueId());
        assertEquals("99", decoded.getTimestamp());
    }

    @Test
    public void unknownTextFailsWith2002AndIsLogged() throws Exception {
        sdk.getOpenId(activity);
        // Text matching no known form fails with 2002, leaves decoded null, and is written to
        // yiwangxin-error.log in the activity's cache directory.
        decode("hello, not a code");
        assertNull(decoded);
        assertEquals("2002", failure.getStatus());
        File log = new File(activity.getCacheDir(), "yiwangxin-error.log");
        assertTrue(new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("hello, not a code"));
        // "abc" and a tag 1 JSON whose content is null also reach fail with 2002 rather than
        // throwing out of decode.
        for (String text : new String[]{"abc", "{\"tag\":1,\"content\":null}"}) {
            decode(text);
            assertEquals("2002", failure.getStatus());
        }
    }

    @Test
    public void requestToAClosedPortGives2001() throws Exception {
        sdk.getOpenId(activity);
        int port;
        // Binding port 0 gets a free port from the system. Closing the socket at once leaves that
        // port with nothing listening, so the post cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        AtomicReference<NetBean> reply = new AtomicReference<>();
        NetManage.post("http://127.0.0.1:" + port + "/am/v3/doctor/checkState", new HashMap<>(), new INet() {
            @Override
            public void callback(NetBean bean) {
                reply.set(bean);
            }
        });
        // The reply comes through the INet callback, so the test waits until it is set before
        // checking for status 2001.
        waitFor(() -> reply.get() != null);
        assertEquals("2001", reply.get().getStatus());
    }
}
