/*
 * Stand-in for a crypto device: a software key store that provision() puts in place as
 * a soft, TF card, OTG or Bluetooth device. Its key pairs and self-signed certificates are made
 * with BouncyCastle, in the algorithm the engine's ContainerConfig gives when they are first used.
 */
package cn.org.bjca.wsecx.outter;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoftDevice {

    static final BouncyCastleProvider BC = new BouncyCastleProvider();
    static final String RSA_UNIQUE_ID_OID = "1.2.86.11.7.8";
    static final String SM2_UNIQUE_ID_OID = "1.2.156.112562.2.1.1.23";
    static final int PIN_TRIES = 9;
    private static final List<SoftDevice> DEVICES = new ArrayList<>();

    final String factory;
    final String deviceId;
    final String userName;
    final String uniqueId;
    final Map<String, byte[]> data = new HashMap<>();
    String pin;
    int triesLeft = PIN_TRIES;
    boolean present = true;
    private final KeyPair[] keys = new KeyPair[3];
    private final X509Certificate[] certs = new X509Certificate[3];

    private SoftDevice(String factory, String deviceId, String userName, String pin, String uniqueId) {
        this.factory = factory;
        this.deviceId = deviceId;
        this.userName = userName;
        this.pin = pin;
        this.uniqueId = uniqueId;
    }

    /**
     * Puts a device in place: its container id (the device id) under "BJCAENVSN" and, when given,
     * the seal picture under "ESEAL". A null pin is a device whose PIN was never set.
     */
    public static synchronized SoftDevice provision(String factory, String deviceId, String userName, String pin,
                                                    String uniqueId, byte[] sealPicture) {
        SoftDevice device = new SoftDevice(factory, deviceId, userName, pin, uniqueId);
        device.data.put("BJCAENVSN", deviceId.getBytes(StandardCharsets.UTF_8));
        if (sealPicture != null) {
            device.data.put("ESEAL", sealPicture);
        }
        DEVICES.add(device);
        return device;
    }

    public static synchronized void removeAll() {
        DEVICES.clear();
    }

    /** Plugs the key in or pulls it out. */
    public void setPresent(boolean present) {
        this.present = present;
    }

    static synchronized List<SoftDevice> present(String factory) {
        List<SoftDevice> found = new ArrayList<>();
        for (SoftDevice device : DEVICES) {
            if (device.present && device.factory.equals(factory)) {
                found.add(device);
            }
        }
        return found;
    }

    ConnectionDevice handle() {
        return new ConnectionDevice(factory, deviceId, deviceId);
    }

    KeyPair keyPair(int keyType, String algorithm) {
        certificate(keyType, algorithm);
        return keys[keyType];
    }

    synchronized X509Certificate certificate(int keyType, String algorithm) {
        if (certs[keyType] == null) {
            try {
                boolean sm2 = "SM2-256".equals(algorithm);
                KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
                if (sm2) {
                    generator.initialize(new ECGenParameterSpec("sm2p256v1"));
                } else {
                    generator.initialize(1024);
                }
                keys[keyType] = generator.generateKeyPair();
                X500Name name = new X500Name("CN=" + userName + ",OU=" + deviceId + ",O=Soft Device,C=CN");
                long now = System.currentTimeMillis();
                JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name,
                        new BigInteger(64, new SecureRandom()), new Date(now - 86400000L),
                        new Date(now + 365L * 86400000L), name, keys[keyType].getPublic());
                builder.addExtension(new ASN1ObjectIdentifier(sm2 ? SM2_UNIQUE_ID_OID : RSA_UNIQUE_ID_OID), false,
                        uniqueId.getBytes(StandardCharsets.UTF_8));
                certs[keyType] = new JcaX509CertificateConverter().setProvider(BC).getCertificate(builder.build(
                        new JcaContentSignerBuilder(sm2 ? "SM3withSM2" : "SHA256withRSA").setProvider(BC)
                                .build(keys[keyType].getPrivate())));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return certs[keyType];
    }
}
