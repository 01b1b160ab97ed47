/*
 * Stand-in for the crypto-device engine over a SoftDevice: every answer is computed
 * with java.security and BouncyCastle. Signatures are SHA256withRSA or SM3withSM2 by the key.
 */
package cn.org.bjca.wsecx.outter;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class SoftEngine implements IWSecurityEngine, WSecXAppInterface, WSecXDataInterface,
        WSecXDevicePinInterface, WSecXCertContainerInterface {

    static final int NOT_LOGGED_IN = 1012;
    static final int NO_DEVICE = 1035;

    final String factory;
    final Context context;
    private ContainerConfig config = new ContainerConfig();
    private SoftDevice device;
    private boolean loggedIn;
    private BluetoothKeyListener keyListener;

    SoftEngine(Context context, String factory) {
        this.context = context;
        this.factory = factory;
    }

    boolean connect(SoftDevice target) {
        if (target == null || !target.present) {
            return false;
        }
        device = target;
        loggedIn = false;
        if (keyListener != null) {
            keyListener.onKeyConnected(device.deviceId, device.deviceId);
        }
        return true;
    }

    private SoftDevice device() {
        if (device == null || !device.present) {
            throw new WSecurityEngineException(NO_DEVICE, "没有找到匹配的设备介质");
        }
        return device;
    }

    private SoftDevice loggedInDevice() {
        SoftDevice current = device();
        if (!loggedIn) {
            throw new WSecurityEngineException(NOT_LOGGED_IN, "用户未登录");
        }
        return current;
    }

    private static void checkKeyType(int keyType) {
        if (keyType != 1 && keyType != 2) {
            throw new WSecurityEngineException(1002, "keyType非法");
        }
    }

    private X509Certificate ownCert(int keyType) {
        checkKeyType(keyType);
        return device().certificate(keyType, config.getAsymmAlg());
    }

    static X509Certificate parseCert(String base64Cert) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509", SoftDevice.BC)
                    .generateCertificate(new ByteArrayInputStream(Base64.decode(base64Cert)));
        } catch (Exception e) {
            throw new WSecurityEngineException(1027, "证书格式错误");
        }
    }

    private static boolean isSm2(PublicKey key) {
        return !"RSA".equals(key.getAlgorithm());
    }

    private static String signatureAlgorithm(PublicKey key) {
        return isSm2(key) ? "SM3withSM2" : "SHA256withRSA";
    }

    private static byte[] plain(byte[] data, boolean isBase64) {
        return isBase64 ? Base64.decode(new String(data, StandardCharsets.UTF_8)) : data;
    }

    @Override
    public WSecXAppInterface loadWSecXAppInterface() {
        return this;
    }

    @Override
    public WSecXDataInterface loadWSecXDataInterface() {
        return this;
    }

    @Override
    public WSecXCertContainerInterface loadWSecXCertContainerInterface() {
        return this;
    }

    @Override
    public WSecXDevicePinInterface loadWSecXDevicePinInterface() {
        return this;
    }

    @Override
    public ContainerConfig getContainerConfig() {
        return config;
    }

    @Override
    public void setContainerConfig(ContainerConfig config) {
        this.config = config;
    }

    @Override
    public List<String> getContainerList() {
        return Collections.singletonList(device().deviceId);
    }

    @Override
    public void register(Context context, BluetoothKeyListener listener) {
        keyListener = listener;
        if (device != null && device.present) {
            listener.onKeyConnected(device.deviceId, device.deviceId);
        }
    }

    @Override
    public int login(String pin) {
        if (device == null || !device.present) {
            return NO_DEVICE;
        }
        if (device.pin == null) {
            return 1008;
        }
        if (device.triesLeft == 0) {
            return 1009;
        }
        if (device.pin.equals(pin)) {
            device.triesLeft = SoftDevice.PIN_TRIES;
            loggedIn = true;
            return 0;
        }
        device.triesLeft--;
        return device.triesLeft == 0 ? 1009 : device.triesLeft;
    }

    @Override
    public boolean isLogin() {
        return loggedIn && device != null && device.present;
    }

    @Override
    public boolean isConnect() {
        return device != null && device.present;
    }

    @Override
    public void logout() {
        loggedIn = false;
    }

    @Override
    public void disconnectDevice() {
        if (device != null && keyListener != null) {
            keyListener.onKeyDisConnected(device.deviceId, device.deviceId);
        }
        device = null;
        loggedIn = false;
    }

    @Override
    public String getDeviceInfo(int item) {
        return item == 3 ? device().deviceId : "";
    }

    @Override
    public int connectDevice(String deviceId, String password) {
        for (SoftDevice candidate : SoftDevice.present(factory)) {
            if (candidate.deviceId.equals(deviceId)) {
                connect(candidate);
                return 0;
            }
        }
        return NO_DEVICE;
    }

    @Override
    public int setEnv(Context context) {
        return SoftDevice.present(factory).isEmpty() ? 0 : 1;
    }

    @Override
    public byte[] readData(String name) {
        return device().data.get(name);
    }

    @Override
    public int modifyUserPin(String oldPin, String newPin) {
        int result = login(oldPin);
        if (result == 0) {
            device.pin = newPin;
        }
        return result;
    }

    /** containerId null is the device's one container. */
    @Override
    public String getCert(String containerId, int keyType) {
        if (containerId != null && !containerId.equals(device().deviceId)) {
            throw new WSecurityEngineException(1036, "容器不存在：" + containerId);
        }
        try {
            return Base64.encode(ownCert(keyType).getEncoded());
        } catch (java.security.cert.CertificateEncodingException e) {
            throw new WSecurityEngineException(1027, e.getMessage());
        }
    }

    /**
     * Items: 1 version, 2 serial number (hex), 7 issuer, 11 start and 12 end (yyyyMMddHHmmss),
     * 17 subject common name, 33 subject.
     */
    @Override
    public Object getCertInfo(String base64Cert, int itemId) {
        X509Certificate cert = parseCert(base64Cert);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        switch (itemId) {
            case 1:
                return String.valueOf(cert.getVersion());
            case 2:
                return cert.getSerialNumber().toString(16);
            case 7:
                return cert.getIssuerX500Principal().getName();
            case 11:
                return time.format(cert.getNotBefore());
            case 12:
                return time.format(cert.getNotAfter());
            case 17:
                for (String part : cert.getSubjectX500Principal().getName().split(",")) {
                    if (part.startsWith("CN=")) {
                        return part.substring(3);
                    }
                }
                return "";
            case 33:
                return cert.getSubjectX500Principal().getName();
            default:
                throw new WSecurityEngineException(1002, "不支持的证书项：" + itemId);
        }
    }

    /** The extension's value octets, or null when the certificate has no such extension. */
    @Override
    public Object getExtCertInfo(String base64Cert, String oid) {
        byte[] value = parseCert(base64Cert).getExtensionValue(oid);
        return value == null ? null : ASN1OctetString.getInstance(value).getOctets();
    }

    @Override
    public byte[] genRandom(int length) {
        byte[] random = new byte[length];
        new SecureRandom().nextBytes(random);
        return random;
    }

    @Override
    public String signData(byte[] data, int keyType, boolean plainIsBase64) {
        SoftDevice current = loggedInDevice();
        checkKeyType(keyType);
        try {
            java.security.KeyPair pair = current.keyPair(keyType, config.getAsymmAlg());
            Signature signature = Signature.getInstance(signatureAlgorithm(pair.getPublic()), SoftDevice.BC);
            signature.initSign(pair.getPrivate());
            signature.update(plain(data, plainIsBase64));
            return Base64.encode(signature.sign());
        } catch (Exception e) {
            throw new WSecurityEngineException(1039, "签名失败：" + e.getMessage());
        }
    }

    @Override
    public boolean verifySignedData(String base64Cert, byte[] data, byte[] signatureValue, boolean plainIsBase64) {
        PublicKey key = parseCert(base64Cert).getPublicKey();
        try {
            Signature signature = Signature.getInstance(signatureAlgorithm(key), SoftDevice.BC);
            signature.initVerify(key);
            signature.update(plain(data, plainIsBase64));
            return signature.verify(signatureValue);
        } catch (Exception e) {
            return false;
        }
    }

    private Cipher symmCipher(int mode, byte[] key) throws Exception {
        boolean sm4 = isSm2(ownCert(2).getPublicKey());
        Cipher cipher = Cipher.getInstance(sm4 ? "SM4/ECB/PKCS5Padding" : "AES/ECB/PKCS5Padding", SoftDevice.BC);
        cipher.init(mode, new SecretKeySpec(key, sm4 ? "SM4" : "AES"));
        return cipher;
    }

    /** SM4 on an SM2 device, AES on an RSA one; the cipher text in Base64. */
    @Override
    public String symmEncryptData(byte[] key, byte[] plainData) {
        try {
            return Base64.encode(symmCipher(Cipher.ENCRYPT_MODE, key).doFinal(plainData));
        } catch (WSecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new WSecurityEngineException(-1, "对称加密失败：" + e.getMessage());
        }
    }

    /** cipher is the raw cipher text (the Base64 of symmEncryptData decoded); the plain text as UTF-8. */
    @Override
    public String symmDecryptData(byte[] key, byte[] cipher) {
        try {
            return new String(symmCipher(Cipher.DECRYPT_MODE, key).doFinal(cipher), StandardCharsets.UTF_8);
        } catch (WSecurityEngineException e) {
            throw e;
        } catch (Exception e) {
            throw new WSecurityEngineException(-1, "对称解密失败：" + e.getMessage());
        }
    }

    private static Cipher asymmCipher(PublicKey key) throws Exception {
        return Cipher.getInstance(isSm2(key) ? "SM2" : "RSA/ECB/PKCS1Padding", SoftDevice.BC);
    }

    @Override
    public byte[] pubKeyEncrypt(String base64Cert, byte[] data) {
        PublicKey key = parseCert(base64Cert).getPublicKey();
        try {
            Cipher cipher = asymmCipher(key);
            cipher.init(Cipher.ENCRYPT_MODE, key, new SecureRandom());
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new WSecurityEngineException(-1, "公钥加密失败：" + e.getMessage());
        }
    }

    @Override
    public byte[] priKeyDecrypt(byte[] data, int keyType) {
        SoftDevice current = loggedInDevice();
        checkKeyType(keyType);
        java.security.KeyPair pair = current.keyPair(keyType, config.getAsymmAlg());
        try {
            Cipher cipher = asymmCipher(pair.getPublic());
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new WSecurityEngineException(-1, "私钥解密失败：" + e.getMessage());
        }
    }

    private String signCms(byte[] content, boolean withTime) {
        SoftDevice current = loggedInDevice();
        try {
            java.security.KeyPair pair = current.keyPair(2, config.getAsymmAlg());
            X509Certificate cert = current.certificate(2, config.getAsymmAlg());
            JcaSignerInfoGeneratorBuilder signerBuilder = new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider(SoftDevice.BC).build());
            if (!withTime) {
                signerBuilder.setSignedAttributeGenerator(parameters -> new DefaultSignedAttributeTableGenerator()
                        .getAttributes(parameters).remove(CMSAttributes.signingTime));
            }
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(signerBuilder.build(new JcaContentSignerBuilder(
                    signatureAlgorithm(pair.getPublic())).setProvider(SoftDevice.BC).build(pair.getPrivate()), cert));
            generator.addCertificate(new JcaX509CertificateHolder(cert));
            return Base64.encode(generator.generate(new CMSProcessableByteArray(content), true).getEncoded());
        } catch (Exception e) {
            throw new WSecurityEngineException(1039, "P7签名失败：" + e.getMessage());
        }
    }

    /** An attached PKCS#7 SignedData in Base64; withTime adds the signing time. */
    @Override
    public String signSignedDataPkcs7(byte[] data, boolean plainIsBase64, boolean withTime) {
        return signCms(plain(data, plainIsBase64), withTime);
    }

    /** A PKCS#7 EnvelopedData for an RSA certificate, AES-128 inside, in Base64. */
    @Override
    public String encodeP7EnvelopedData(byte[] data, String base64Cert) {
        X509Certificate cert = parseCert(base64Cert);
        if (isSm2(cert.getPublicKey())) {
            throw new WSecurityEngineException(1040, "P7数字信封不支持SM2证书");
        }
        try {
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(cert).setProvider(SoftDevice.BC));
            return Base64.encode(generator.generate(new CMSProcessableByteArray(data),
                    new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES128_CBC).setProvider(SoftDevice.BC).build())
                    .getEncoded());
        } catch (Exception e) {
            throw new WSecurityEngineException(1040, "P7数字信封失败：" + e.getMessage());
        }
    }

    /** The stamp text and the picture, signed as one PKCS#7 with the signing time. */
    @Override
    public String signEleStamp(String stamp, String picture, int keyType, String extra) {
        checkKeyType(keyType);
        return signCms((stamp + "##" + picture).getBytes(StandardCharsets.UTF_8), true);
    }

    @Override
    public String signEleStamp(String stamp, long time, int keyType, int flag, String userPin) {
        checkKeyType(keyType);
        return signCms((stamp + "##" + time).getBytes(StandardCharsets.UTF_8), true);
    }

    /** True when the signed stamp's signature holds and its signer is this certificate. */
    @Override
    public boolean verifyEleStamp(String signedStamp, String base64Cert, String tsaUrl) {
        X509Certificate cert = parseCert(base64Cert);
        try {
            CMSSignedData signed = new CMSSignedData(Base64.decode(signedStamp));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            return signer.getSID().match(new JcaX509CertificateHolder(cert))
                    && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(SoftDevice.BC).build(cert));
        } catch (Exception e) {
            return false;
        }
    }
}
