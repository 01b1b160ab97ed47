/*
 * Drives the cloud-backed SDK calls against SignCloudServer: user info, automatic-sign
 * authorisation, QR-centre decoding, and the error-log path. Failures are uploaded at once when
 * the log server is reachable. Otherwise they are appended to an error log in the cache directory,
 * and that file is sent and deleted on the next getOpenId. A crash on any thread is written to the
 * same log and uploaded, then passed to the handler that was installed before.
 */
package cn.org.bjca.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.org.bjca.sdk.core.inner.bean.NetBean;
import cn.org.bjca.sdk.core.v3.bean.QrContentBean;
import cn.org.bjca.sdk.core.v3.util.QrDecodeUtil;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.SignCloudServer;

public class CloudJobsTest extends CloudTestBase {

    private File logFile() {
        return new File(activity.getCacheDir(), "yiwangxin-error.log");
    }

    private boolean serverLogContains(String text) {
        // Searches every log upload the server has received so far, as one string.
        return cloud.receivedLogs.toString().contains(text);
    }

    @Test
    public void userInfoNeedsACertificateThenComesFromTheServer() {
        sdk.getUserInfo(activity, CLIENT_ID, listener);
        // Without a certificate, getUserInfo answers 1001 without reaching the server.
        assertEquals("1001", status(lastResult()));
        SignCloudServer.User user = userWithCert("123456");
        sdk.getUserInfo(activity, CLIENT_ID, listener);
        JsonObject info = nextResult();
        assertEquals("0", status(info));
        assertEquals("张三", info.getAsJsonObject("data").get("userName").getAsString());
        assertEquals(user.userId, info.getAsJsonObject("data").get("userId").getAsString());
    }

    @Test
    public void signAutoInfoListsAndStopSignAutoEndsTheAuthorisation() {
        SignCloudServer.User user = userWithCert("123456");
        sdk.signAutoInfo(activity, CLIENT_ID, listener);
        JsonObject none = nextResult();
        assertEquals("0", status(none));
        // With no authorisation on the server, the answer is still status 0, just without a data
        // member.
        assertFalse(none.has("data"));
        Map<String, Object> selfSign = new HashMap<>();
        selfSign.put("sysTag", "tag-1");
        // firmId matches CLIENT_ID, so signAutoInfo for this client finds the entry.
        selfSign.put("firmId", CLIENT_ID);
        user.selfSigns.add(selfSign);
        sdk.signAutoInfo(activity, CLIENT_ID, listener);
        JsonObject info = nextResult();
        assertEquals("0", status(info));
        assertEquals("tag-1", info.getAsJsonObject("data").get("sysTag").getAsString());
        sdk.stopSignAuto(activity, CLIENT_ID, "tag-1", listener);
        assertEquals("0", status(nextResult()));
        // stopSignAuto removes the entry from the server's list, not just from the client.
        assertTrue(user.selfSigns.isEmpty());
    }

    @Test
    public void centreCodeParametersComeFromTheServer() {
        sdk.getOpenId(activity);
        Map<String, Object> params = new HashMap<>();
        params.put("scene", "AUTH_SIGN");
        params.put("uniqueId", "recipe-1");
        // Only id 7 is registered, so the later decode of id 8 must go to fail with the server's
        // status.
        cloud.registerQr("7", params);
        AtomicReference<Object> outcome = new AtomicReference<>();
        QrDecodeUtil.IQrDecode collect = new QrDecodeUtil.IQrDecode() {
            @Override
            public void success(QrContentBean content) {
                outcome.set(content);
            }

            @Override
            public void fail(NetBean error) {
                outcome.set(error);
            }
        };
        QrDecodeUtil.decode("https://qr-center.example/s?scene=AUTH_SIGN&id=7", collect);
        waitFor(() -> outcome.get() != null);
        assertEquals("recipe-1", ((QrContentBean) outcome.get()).getUniqueId());
        outcome.set(null);
        QrDecodeUtil.decode("https://qr-center.example/s?scene=AUTH_SIGN&id=8", collect);
        waitFor(() -> outcome.get() != null);
        assertEquals("003x081", ((NetBean) outcome.get()).getStatus());
    }

    @Test
    public void failuresGoToTheServerAndSavedOnesAreSentOnTheNextInit() throws Exception {
        userWithCert("123456");
        sdk.qrDispose(activity, CLIENT_ID, "not a known code", listener);
        // An unknown code is answered with 2002, and the failure is also uploaded at once.
        assertEquals("2002", status(lastResult()));
        waitFor(() -> serverLogContains("not a known code"));

        // With the proxy on a closed port, the upload fails and the entry goes to the local file
        // instead, marked 实时提交失败.
        proxyToClosedPort();
        sdk.qrDispose(activity, CLIENT_ID, "offline code", listener);
        waitFor(() -> logFile().exists() && read(logFile()).contains("实时提交失败"));
        assertFalse(serverLogContains("offline code"));

        cloud.useAsProxy();
        // getOpenId acts as the next init: it uploads the saved file and then deletes it.
        sdk.getOpenId(activity);
        waitFor(() -> serverLogContains("offline code") && !logFile().exists());

        // A log server answering 500 gets the entry once; the refusal itself is not uploaded.
        cloud.logHttpStatus = 500;
        sdk.qrDispose(activity, CLIENT_ID, "refused code", listener);
        waitFor(() -> read(logFile()).contains("refused code"));
        cloud.logHttpStatus = 200;
        sdk.getOpenId(activity);
        // Once the log server accepts again, the next init sends the saved entry and removes the
        // file.
        waitFor(() -> !logFile().exists());
        assertFalse(serverLogContains("返回码=500"));
    }

    @Test
    public void anUncaughtCrashIsRecordedAndHandedOn() throws Exception {
        AtomicReference<Throwable> handedOn = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // The test's handler is set before getOpenId, so it is the one in place when the SDK
        // starts. The crash must then reach it unchanged.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
        try {
            sdk.getOpenId(activity);
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in worker");
            });
            crashing.start();
            // Joining ensures the uncaught handler has already run before the assertions.
            crashing.join();
            assertNotNull(handedOn.get());
            assertSame(IllegalStateException.class, handedOn.get().getClass());
            assertTrue(read(logFile()).contains("boom in worker"));
            waitFor(() -> serverLogContains("boom in worker"));
        } finally {
            // Restores the JVM-wide handler, so later tests do not feed into this test's
            // reference.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            // A missing or unreadable file reads as empty, so waitFor conditions stay false
            // instead of throwing.
            return "";
        }
    }
}
