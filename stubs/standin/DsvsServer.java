/*
 * Stand-in for the two-way authentication server at WSecurityEngineManager.AUTH_URL: a
 * small HTTP server on 127.0.0.1 with its own BouncyCastle certificate. businessId 1 answers its
 * certificate, a random and its signature over the random (headers certValue, oriRandom,
 * signValue); businessId 2 checks the client's signature over that random's Base64 text with the
 * client's certificate (header dsvsVerify TRUE or FALSE).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DsvsServer {

    public static final String PATH = "/DSVSServlet/DSVSServe";
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
    private final Map<String, X509Certificate> certs = new ConcurrentHashMap<>();
    private final Set<String> issuedRandoms = ConcurrentHashMap.newKeySet();
    private HttpServer server;
    /** Set by a run: the signature is then over another random, so the client's check fails. */
    public volatile boolean signsAnotherRandom;

    public DsvsServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return this;
    }

    /** The address to set as WSecurityEngineManager.AUTH_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private static String signatureAlgorithm(PublicKey key) {
        return "RSA".equals(key.getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2";
    }

    private synchronized X509Certificate certificate(String algType) throws Exception {
        if (!certs.containsKey(algType)) {
            boolean sm2 = algType.startsWith("SM2");
            KeyPairGenerator generator = KeyPairGenerator.getInstance(sm2 ? "EC" : "RSA", BC);
            if (sm2) {
                generator.initialize(new ECGenParameterSpec("sm2p256v1"));
            } else {
                generator.initialize(1024);
            }
            KeyPair pair = generator.generateKeyPair();
            X500Name name = new X500Name("CN=DSVS Stand-in,O=Stand-in,C=CN");
            long now = System.currentTimeMillis();
            X509Certificate cert = new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                    new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(now), new Date(now - 86400000L),
                            new Date(now + 365L * 86400000L), name, pair.getPublic())
                            .build(new JcaContentSignerBuilder(signatureAlgorithm(pair.getPublic()))
                                    .setProvider(BC).build(pair.getPrivate())));
            keys.put(algType, pair);
            certs.put(algType, cert);
        }
        return certs.get(algType);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String algType = form.getOrDefault("algType", "RSA-1024");
        try {
            if ("1".equals(form.get("businessId"))) {
                X509Certificate cert = certificate(algType);
                byte[] random = new byte[24];
                new SecureRandom().nextBytes(random);
                Signature signature = Signature.getInstance(signatureAlgorithm(cert.getPublicKey()), BC);
                signature.initSign(keys.get(algType).getPrivate());
                signature.update(signsAnotherRandom ? new byte[random.length] : random);
                String oriRandom = Base64.getEncoder().encodeToString(random);
                issuedRandoms.add(oriRandom);
                exchange.getResponseHeaders().set("certValue", Base64.getEncoder().encodeToString(cert.getEncoded()));
                exchange.getResponseHeaders().set("oriRandom", oriRandom);
                exchange.getResponseHeaders().set("signValue", Base64.getEncoder().encodeToString(signature.sign()));
            } else {
                exchange.getResponseHeaders().set("dsvsVerify",
                        verifies(form.get("androidCert"), form.get("androidSignValue")) ? "TRUE" : "FALSE");
            }
            exchange.sendResponseHeaders(200, -1);
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    /** True when the signature is the client's over one random this server issued, which is then used up. */
    private boolean verifies(String base64Cert, String base64Signature) throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64Cert)));
        byte[] signatureValue = Base64.getMimeDecoder().decode(base64Signature);
        for (String random : issuedRandoms) {
            Signature signature = Signature.getInstance(signatureAlgorithm(cert.getPublicKey()), BC);
            signature.initVerify(cert.getPublicKey());
            signature.update(random.getBytes(StandardCharsets.UTF_8));
            try {
                if (signature.verify(signatureValue)) {
                    issuedRandoms.remove(random);
                    return true;
                }
            } catch (java.security.SignatureException e) {
                return false;
            }
        }
        return false;
    }
}
