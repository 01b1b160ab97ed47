/*
 * Stand-in for the engine's certificate parser: a Base64 X.509 certificate's subject.
 */
package cn.org.bjca.wsecx.outter.util;

import cn.org.bjca.wsecx.core.asn1.x509.X509Name;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.encoder.Base64;

import org.bouncycastle.asn1.x509.Certificate;

public class X509Cert {

    private final Certificate certificate;

    private X509Cert(Certificate certificate) {
        this.certificate = certificate;
    }

    public static X509Cert x509CertStructure(String base64Cert) {
        try {
            return new X509Cert(Certificate.getInstance(Base64.decode(base64Cert)));
        } catch (RuntimeException e) {
            throw new WSecurityEngineException(1027, "证书格式错误");
        }
    }

    public X509Name getSubject() {
        return new X509Name(false, certificate.getSubject().toString());
    }
}
