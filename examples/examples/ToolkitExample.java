/*
 * Exercises the certificate toolkit on a provisioned soft device, all through one CAUtil instance.
 * It logs in, then signs and verifies with the device's own certificate. It runs the two-way
 * authentication, whose result arrives later on the host Activity. Finally it signs the header and
 * content of a QR text, which QRUtils then parses and checks. The device is provisioned before
 * init, with the PIN that login and verifyServer use later.
 */
package examples;

import static cn.org.bjca.sdk.core.SdkTestBase.waitFor;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.DSVSEntity;
import cn.org.bjca.cert.utils.IUserLoginAuth;
import cn.org.bjca.cert.utils.WSecurityEngineManager;
import cn.org.bjca.qrcode.sdk.QRUtils;
import cn.org.bjca.wsecx.outter.SoftDevice;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import standin.DsvsServer;

/**
 * The certificate and QR toolkits on a soft device: init, login, sign and verify,
 * two-way authentication against DsvsServer, and a QR code the device signed. Prints each result.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolkitExample {

    /** The host app's Activity, which receives the authentication result. */
    public static class Host extends android.app.Activity implements IUserLoginAuth {
        /**
         * Written by loginAuth and polled by the test; it stays null until the authentication
         * answer arrives.
         */
        DSVSEntity auth;

        @Override
        public void loginAuth(DSVSEntity entity) {
            auth = entity;
        }

        @Override
        public void connect(DSVSEntity entity) {
        }
    }

    @Test
    public void run() throws Exception {
        SoftDevice.provision(WSecurityEngineManager.SOFT, "SOFT-1", "张三", "123456", "EX2" + "0".repeat(28), null);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CAUtil util = CAUtil.getInstance();
        // host is passed as the IUserLoginAuth, which is how the authentication result reaches
        // Host.auth.
        util.init(host, WSecurityEngineManager.SOFT, WSecurityEngineManager.RSA, true);
        System.out.println("login: " + util.login("123456"));
        System.out.println("subject: " + util.getSubjectName(null, 2));

        byte[] plain = "处方 42".getBytes(StandardCharsets.UTF_8);
        String cert = util.getCert(null, 2);
        String signature = util.signData(plain, 2, false);
        System.out.println("signature: " + signature);
        // signData returns Base64 text, so it is decoded back to bytes and verified against the
        // same plain bytes and the certificate read above.
        System.out.println("verify: " + util.verifySignedData(cert, plain, Base64.decode(signature), false));

        DsvsServer dsvs = new DsvsServer().start();
        // AUTH_URL is static, so it stays set for every later use in this JVM.
        WSecurityEngineManager.AUTH_URL = dsvs.url();
        util.verifyServer(host, dsvs.url(), WSecurityEngineManager.RSA, "123456");
        // verifyServer returns before the result exists. The test blocks until loginAuth has
        // stored it, and only then stops the server.
        waitFor(() -> host.auth != null);
        dsvs.stop();
        System.out.println("two-way authentication: " + host.auth.getResultCode() + " " + host.auth.getMessage());

        String content = "uid-1##doctor-1";
        // The first field is the length sum in three upper-case hex digits. For example,
        // "uid-1##doctor-1" has 15 characters, 211 + 15 = 226, formatted as "0E2". %03X pads but
        // never cuts, so a sum above 4095 would give four digits.
        String header = String.format("%03X", 211 + content.length()) + "1c" + "SN000000000000000001" + "20261215093000";
        String qrSignature = util.signData((header + content).getBytes(StandardCharsets.UTF_8), 2, false);
        // The signature is placed between the header and the content, although it was computed
        // over the header followed by the content.
        String qr = header + qrSignature + content;
        QRUtils.initQR(qr);
        System.out.println("QR uid: " + QRUtils.analyzeQR(qr).getUid());
        System.out.println("QR signature valid: " + QRUtils.verifySign(cert, qr));
        // Logs out the same instance that logged in.
        util.logout();
    }
}
