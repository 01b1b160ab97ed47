/*
 * Exercises CAUtil against SoftDevice keys provisioned per test, with HostActivity receiving the
 * asynchronous authentication, connect and key callbacks that tests poll with waitFor. A test
 * provisions a device, calls init, then goes through login, signing, encryption, certificate
 * queries, Bluetooth binding or OTG events. Two-way authentication runs against a local DsvsServer
 * whose URL is placed in WSecurityEngineManager.AUTH_URL. SoftDevice.removeAll before each test
 * and logout after it keep devices and login state from carrying into the next test.
 */
package cn.org.bjca.cert.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.org.bjca.sdk.core.SdkTestBase.waitFor;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Environment;

import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.SoftDevice;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import standin.DsvsServer;

@RunWith(RobolectricTestRunner.class)
public class CAUtilTest {

    private static final String SOFT = WSecurityEngineManager.SOFT;
    private static final String PIN = "123456";
    /**
     * The unique id the soft certificate carries. genUniqueId must return it whole, while
     * getUniqueIdNoHash returns it without the "2" that follows "SF".
     */
    private static final String UNIQUE_ID = "SF" + "2" + "0123456789abcdef0123456789ab";
    /**
     * Seal image bytes stored on the device; signStamp hands them back Base64-encoded as its
     * second element.
     */
    private static final byte[] SEAL = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

    private final CAUtil util = CAUtil.getInstance();
    private HostActivity host;
    private DsvsServer dsvs;

    @Before
    public void createHost() {
        // Drops every provisioned device, so getKeyType and init see only what the current test
        // provisions.
        SoftDevice.removeAll();
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void logoutDevice() {
        // Ends any session a test opened, so isLogin starts false in the next test.
        util.logout();
        if (dsvs != null) {
            dsvs.stop();
        }
    }

    private void startDsvs() throws Exception {
        dsvs = new DsvsServer().start();
        // Points the toolkit's authentication calls at the local server. For that reason, the
        // verifyServer calls below can pass "unused" as their URL.
        WSecurityEngineManager.AUTH_URL = dsvs.url();
    }

    private SoftDevice softDevice(String pin) {
        // The device is provisioned before init is called, the order every test here follows.
        SoftDevice device = SoftDevice.provision(SOFT, "SOFT-001", "张三", pin, UNIQUE_ID, SEAL);
        util.init(host, SOFT, WSecurityEngineManager.RSA, true);
        return device;
    }

    /**
     * Parses a Base64 certificate from the toolkit, so serial numbers can be compared with the
     * JDK's own reading of it.
     */
    private static X509Certificate x509(String base64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64)));
    }

    @Test
    public void loginFollowsTheLengthRuleAndTheDevicesPin() {
        softDevice(PIN);
        assertFalse(util.isLogin());
        try {
            // Five digits breaks the 6 to 16 length rule, so login throws instead of returning a
            // code.
            util.login("12345");
            fail();
        } catch (WSecurityEngineException e) {
            assertEquals("PIN码长度必须在  6-16 位！", e.getMessage());
        }
        // A PIN of valid length that does not match the device returns 8, while the correct PIN
        // returns 0.
        assertEquals(8, util.login("654321"));
        assertEquals(0, util.login(PIN));
        assertTrue(util.isLogin());
        util.logout();
        assertFalse(util.isLogin());
        // With only a SOFT device present, getKeyType reports TjsdAdaptorImpl. Once an OTG device
        // is also provisioned, it reports SynoWirelessImpl.
        assertEquals("TjsdAdaptorImpl", WSecurityEngineManager.getKeyType(host));
        SoftDevice.provision(WSecurityEngineManager.OTG, "OTG-9", "王五", PIN, UNIQUE_ID, null);
        assertEquals("SynoWirelessImpl", WSecurityEngineManager.getKeyType(host));
    }

    @Test
    public void twoWayAuthenticationReachesLoginAuth() throws Exception {
        startDsvs();
        softDevice(PIN);
        // The result comes back on another path through HostActivity.loginAuth, so the test waits
        // for the first entry.
        util.verifyServer(host, dsvs.url(), WSecurityEngineManager.RSA, PIN);
        waitFor(() -> host.authResults.size() == 1);
        assertEquals(0, host.authResults.get(0).getResultCode());
        assertEquals("身份认证成功", host.authResults.get(0).getMessage());

        // The forged request carries a genuine certificate and a genuine signature, but over data
        // the server never issued, so verifyClient must report failure with code -1.
        DSVSDTO forged = new DSVSDTO();
        forged.setCertValue(util.getCert(null, 2));
        forged.setSignValue(util.signData("a random the server never sent".getBytes(), 2, false));
        forged.setAlg(WSecurityEngineManager.RSA);
        util.verifyClient(host, forged);
        waitFor(() -> host.authResults.size() == 2);
        assertEquals(-1, host.authResults.get(1).getResultCode());
        assertEquals("身份认证失败", host.authResults.get(1).getMessage());
    }

    @Test
    public void serverTaskMapsTheEngineLoginCodes() throws Exception {
        startDsvs();
        softDevice(PIN);
        // A wrong PIN surfaces as the engine's lock-warning text rather than as an exception.
        util.verifyServer(host, "unused", WSecurityEngineManager.RSA, "000000");
        waitFor(() -> host.authResults.size() == 1);
        assertEquals("登录失败:8次错误后将锁定KEY!", host.authResults.get(0).getMessage());
        // The server then signs a different random than the one it sent, and the client's check
        // yields 验签失败 with code -1.
        dsvs.signsAnotherRandom = true;
        util.verifyServer(host, "unused", WSecurityEngineManager.RSA, PIN);
        waitFor(() -> host.authResults.size() == 2);
        assertEquals("验签失败", host.authResults.get(1).getMessage());
        assertEquals(-1, host.authResults.get(1).getResultCode());
        SoftDevice.removeAll();
        // A device provisioned with a null PIN makes the server task report the uninitialised-PIN
        // text with 1008 appended.
        SoftDevice.provision(SOFT, "SOFT-002", "张三", null, UNIQUE_ID, SEAL);
        util.init(host, SOFT, WSecurityEngineManager.RSA, true);
        util.verifyServer(host, "unused", WSecurityEngineManager.RSA, PIN);
        waitFor(() -> host.authResults.size() == 3);
        assertEquals("登录pin码未初始化:1008", host.authResults.get(2).getMessage());
        assertEquals(-1, host.authResults.get(2).getResultCode());
    }

    @Test
    public void stampsAreSignedWithTheSealAndVerified() {
        softDevice(PIN);
        util.login(PIN);
        // signStamp returns the stamp signature first and the Base64 seal second.
        String[] signed = util.signStamp("contract-7", PIN);
        assertEquals(Base64.encode(SEAL), signed[1]);
        String cert = util.getCert(null, 2);
        assertTrue(util.verifyEleStamp(signed[0], cert, null));
        // Verifying against the certificate at index 1 fails, because the stamp was signed with
        // the key of the index 2 certificate.
        assertFalse(util.verifyEleStamp(signed[0], util.getCert(null, 1), null));
        // This overload takes the seal picture already in hand plus a TSA address, and returns
        // only the signature.
        String withPicture = util.signStamp("contract-8", signed[1], "http://tsa.example/");
        assertTrue(util.verifyEleStamp(withPicture, cert, null));
        util.logout();
        // Re-initialising after logout leaves the device logged out, and signStamp then returns
        // null.
        util.init(host, SOFT, WSecurityEngineManager.RSA, true);
        assertNull(util.signStamp("contract-9", signed[1], null));
    }

    @Test
    public void certificateAndSubjectsComeFromTheDevice() throws Exception {
        softDevice(PIN);
        String cert = util.getCert(null, 2);
        // getCertDefault with this name gives the same certificate as index 2.
        assertEquals(cert, util.getCertDefault("BJCAENVSN"));
        // Field 17 of getCertInfo and getSubjectName both give the common name passed to
        // provision.
        assertEquals("张三", util.getCertInfo(cert, 17));
        assertEquals("张三", util.getSubjectName(null, 2));
        assertEquals("张三", util.getSubjectNameDefault("BJCAENVSN"));
        assertEquals("C=CN,O=Soft Device,OU=SOFT-001,CN=张三", util.getSubjectDN(cert));
        // A null certificate gives an empty DN, not an exception.
        assertEquals("", util.getSubjectDN(null));
        // Field 2 is the serial number in lowercase hex without leading zeros, which is the form
        // BigInteger.toString(16) yields.
        assertEquals(x509(cert).getSerialNumber().toString(16), util.getCertInfo(cert, 2));
        try {
            // Only indexes 1 and 2 exist; index 3 throws error 1002.
            util.getCert(null, 3);
            fail();
        } catch (WSecurityEngineException e) {
            assertEquals(1002, e.getErrorID());
        }
    }

    @Test
    public void dataIsSignedEncryptedAndEnveloped() throws Exception {
        softDevice(PIN);
        util.login(PIN);
        assertEquals(16, util.genRandom(16).length);
        byte[] plain = "处方 42".getBytes(StandardCharsets.UTF_8);
        String signCert = util.getCert(null, 2);
        // signData returns Base64, so it is decoded before verifySignedData, which takes raw
        // bytes.
        byte[] signature = Base64.decode(util.signData(plain, 2, false));
        assertTrue(util.verifySignedData(signCert, plain, signature, false));
        // A one-character change in the content must fail verification against the same signature.
        assertFalse(util.verifySignedData(signCert, "处方 43".getBytes(StandardCharsets.UTF_8), signature, false));

        byte[] key = util.genRandom(16);
        // symmEncryptData returns Base64, while symmDecryptData takes raw bytes and returns the
        // text.
        String cipher = util.symmEncryptData(key, plain);
        assertEquals("处方 42", util.symmDecryptData(key, Base64.decode(cipher)));

        // The index 1 certificate and its private key form the encryption pair: what pubKeyEncrypt
        // seals, priKeyDecrypt(…, 1) opens.
        byte[] sealed = util.pubKeyEncrypt(util.getCert(null, 1), plain);
        assertArrayEquals(plain, util.priKeyDecrypt(sealed, 1));

        // The PKCS#7 result embeds the signed content, so getSignedContent returns the original
        // bytes. The signer id must match the index 2 certificate.
        CMSSignedData p7 = new CMSSignedData(Base64.decode(util.signDataPkcs7(plain, false, true)));
        assertArrayEquals(plain, (byte[]) p7.getSignedContent().getContent());
        assertTrue(p7.getSignerInfos().getSigners().iterator().next()
                .getSID().match(new JcaX509CertificateHolder(x509(signCert))));

        // The envelope's single recipient is identified by the serial number of the certificate
        // passed to encodeP7Data.
        CMSEnvelopedData envelope = new CMSEnvelopedData(Base64.decode(util.encodeP7Data(plain, signCert)));
        KeyTransRecipientId recipient = (KeyTransRecipientId) envelope.getRecipientInfos().iterator().next().getRID();
        assertEquals(x509(signCert).getSerialNumber(), recipient.getSerialNumber());
    }

    @Test
    public void userPinChangeNeedsTheOldPinAndTheLengthRule() {
        softDevice(PIN);
        try {
            // A new PIN that breaks the length rule throws with error id -1 before the old PIN is
            // checked.
            util.modifyUserPin(PIN, "12");
            fail();
        } catch (WSecurityEngineException e) {
            assertEquals(-1, e.getErrorID());
        }
        // A wrong old PIN returns 8 and leaves the PIN unchanged. The next call, made with the
        // real old PIN, then succeeds.
        assertEquals(8, util.modifyUserPin("999999", "24681357"));
        assertEquals(0, util.modifyUserPin(PIN, "24681357"));
        assertEquals(0, util.login("24681357"));
    }

    @Test
    public void bluetoothKeysAreFoundConnectedAndBound() {
        SoftDevice.provision(WSecurityEngineManager.LM_BLE, "LM-77", "李四", PIN, UNIQUE_ID, SEAL);
        util.init(host, WSecurityEngineManager.LM_BLE, WSecurityEngineManager.RSA, true);
        // Before any Bluetooth connection, getDeviceId is empty.
        assertEquals("", util.getDeviceId());
        util.findDevices(host);
        // findDevices shows its choices in a dialog. Clicking the first item connects and reports
        // through HostActivity.connect.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("李四", host.connects.get(0).getUserName());
        assertEquals("LM-77", host.connects.get(0).getDeviceID());
        assertEquals("LM-77", util.getDeviceId());
        assertEquals("LM-77", util.getBinderDevice().getConnectionID());
        assertTrue(util.isBinderDevice());
        assertEquals("LM-77", CAUtil.connectionDevice.getConnectionID());
        // Reconnecting to the bound id returns 0, while an empty id returns -1.
        assertEquals(0, util.reConnectDevice("LM-77"));
        assertEquals(-1, util.reConnectDevice(""));
        util.register(host);
        assertTrue(util.unBinderDevice());
        assertNull(util.getBinderDevice());
        // isBinderDevice is checked false only after clearBinderInfo, not right after
        // unBinderDevice.
        util.clearBinderInfo();
        assertFalse(util.isBinderDevice());
    }

    @Test
    public void uniqueIdComesFromTheCertificateExtension() {
        softDevice(PIN);
        assertEquals(UNIQUE_ID, util.genUniqueId(WSecurityEngineManager.RSA, null));
        assertEquals("SF0123456789abcdef0123456789ab", util.getUniqueIdNoHash(WSecurityEngineManager.RSA, null));
        // The one-argument overload returns null for this input.
        assertNull(util.getUniqueIdNoHash("short"));
    }

    @Test
    public void statusTextsAndTheLogFile() throws Exception {
        assertEquals("证书超过有效期", util.getStatus("-2"));
        // An unknown code maps to an empty string, while an empty code gets its own message.
        assertEquals("", util.getStatus("-9"));
        assertEquals("errCode为空", util.getStatus(""));
        // writeLog needs external storage reported as mounted. The log file sits at the root of
        // that storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File log = new File(Environment.getExternalStorageDirectory(), "wsecxSys.log");
        util.writeLog(host, "first line");
        // Each line is written with a prefix, then " : ", the text and a newline.
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).endsWith(" : first line\n"));
        util.clearLog(host);
        assertFalse(log.exists());
        // clearLog deletes the file and confirms with a toast.
        assertEquals("数据清除成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otgKeyPluggedInAndPulledOut() {
        SoftDevice otg = SoftDevice.provision(WSecurityEngineManager.OTG, "OTG-1", "王五", PIN, UNIQUE_ID, SEAL);
        util.init(host, WSecurityEngineManager.OTG, WSecurityEngineManager.RSA, true);
        // The USB attach broadcast makes the toolkit report insertKey with the key's user name.
        host.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
        waitFor(() -> !host.keyEvents.isEmpty());
        assertEquals("insert:王五", host.keyEvents.get(0));
        // The device is made absent first, so its state agrees with the detach broadcast sent
        // next.
        otg.setPresent(false);
        host.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
        waitFor(() -> host.keyEvents.size() == 2);
        assertEquals("pull", host.keyEvents.get(1));
    }
}
