/*
 * Builds QR texts in QRUtils' layout and signs them with a soft device, then checks format,
 * parsing by template and signature verification for RSA (algorithm id "1") and SM2 (id "2"). A QR
 * text is a three-digit hex length, the algorithm id, a template letter, a 34-character header
 * tail, the signature block and "##"-separated content. device must run before qr, because qr
 * signs with the logged-in device, and verifySign uses the certificate device stores.
 */
package cn.org.bjca.qrcode.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.org.bjca.cert.utils.CAUtil;
import cn.org.bjca.cert.utils.WSecurityEngineManager;
import cn.org.bjca.wsecx.outter.SoftDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class QRUtilsTest {

    /**
     * Fixed 20 plus 14 characters of header, shared by every generated code.
     */
    private static final String HEADER_TAIL = "SN000000000000000001" + "20261215093000";

    private String cert;

    @Before
    public void resetDevices() {
        SoftDevice.removeAll();
    }

    /** A soft device whose keys use this algorithm, logged in. */
    private void device(String algorithm) {
        // The device is provisioned, initialised for the given algorithm and logged in. cert keeps
        // its index 2 certificate, whose key signs.
        SoftDevice.provision(WSecurityEngineManager.SOFT, "QR-" + algorithm, "张三", "123456", "QR2", null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CAUtil.getInstance().init(host, WSecurityEngineManager.SOFT, algorithm, true);
        CAUtil.getInstance().login("123456");
        cert = CAUtil.getInstance().getCert(null, 2);
    }

    /** A QR text in the layout of the algorithm id, signed by the device. */
    private String qr(String algId, String template, String content) {
        // RSA blocks are 172 Base64 characters (128 bytes) and SM2 blocks are 96 (72 bytes).
        int signatureLength = "1".equals(algId) ? 172 : 96;
        // Total length counts the 39 header characters, the signature block and the content's
        // UTF-8 bytes. For "DC-42##13800138000" under RSA, that is 39 + 172 + 18 = 229, written
        // below as "0E5".
        int total = 3 + 1 + 1 + 20 + 14 + signatureLength + content.getBytes(StandardCharsets.UTF_8).length;
        String length = String.format("%03X", total);
        String oriData = length + algId + template + HEADER_TAIL + content;
        String signature;
        // Signing is repeated until the Base64 signature has exactly the block length the layout
        // reserves, since a signature can come out shorter.
        do {
            signature = CAUtil.getInstance().signData(oriData.getBytes(StandardCharsets.UTF_8), 2, false);
        } while (signature.length() != signatureLength);
        // The signature covers the text without itself and is placed between the header and the
        // content.
        return length + algId + template + HEADER_TAIL + signature + content;
    }

    @Test
    public void rsaCodesParseInTheirTemplates() throws Exception {
        device(WSecurityEngineManager.RSA);
        String download = qr("1", "a", "DC-42##13800138000");
        // The first 135 characters are a whole SM2-sized header and signature, but are too short
        // for an RSA code, so the format check fails.
        assertFalse(QRUtils.verifyQRFormat(download.substring(0, 135)));
        assertTrue(QRUtils.verifyQRFormat(download));
        QRUtils.initQR(download);
        QREntity entity = QRUtils.analyzeQR(download);
        assertEquals("DC-42", entity.getDownloadCode());
        assertEquals("13800138000", entity.getPhone());
        assertEquals("20261215093000", entity.getSigner_time());

        // Template "b" splits its content into URL, uuid and data, while template "a" gives
        // download code and phone.
        QREntity login = QRUtils.analyzeQR(qr("1", "b", "https://login.example/cb##uuid-1##r4nd"));
        assertEquals("https://login.example/cb", login.getUrl());
        assertEquals("uuid-1", login.getUuid());
        assertEquals("r4nd", login.getData());
    }

    @Test
    public void sm2CodesUseTheShorterSignatureBlock() throws Exception {
        device(WSecurityEngineManager.SM2);
        String sign = qr("2", "c", "uid-9##doctor-3");
        QRUtils.initQR(sign);
        // 135 is the 39 header characters plus the 96-character SM2 signature block.
        assertEquals(135, QRUtils.getQRLen());
        QREntity entity = QRUtils.analyzeQR(sign);
        assertEquals("uid-9", entity.getUid());
        assertEquals("doctor-3", entity.getDoctorId());
        assertTrue(QRUtils.verifySign(cert, sign));
    }

    @Test
    public void signedCodeVerifiesAndAChangedOneDoesNot() throws Exception {
        device(WSecurityEngineManager.RSA);
        String sign = qr("1", "c", "uid-1##doctor-1");
        QRUtils.initQR(sign);
        assertTrue(QRUtils.verifySign(cert, sign));
        // Changing one content value keeps the layout valid but breaks the signature.
        assertFalse(QRUtils.verifySign(cert, sign.replace("uid-1", "uid-2")));
    }
}
