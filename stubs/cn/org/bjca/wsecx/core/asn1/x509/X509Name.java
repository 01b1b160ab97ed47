/*
 * Stand-in for the engine's distinguished name, over BouncyCastle's RDN parsing.
 */
package cn.org.bjca.wsecx.core.asn1.x509;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

public class X509Name {

    private final String name;

    /** With reverse, the name's parts are written in the opposite order. */
    public X509Name(boolean reverse, String dirName) {
        RDN[] rdns = IETFUtils.rDNsFromString(dirName, BCStyle.INSTANCE);
        RDN[] ordered = new RDN[rdns.length];
        for (int i = 0; i < rdns.length; i++) {
            ordered[i] = rdns[reverse ? rdns.length - 1 - i : i];
        }
        name = new X500Name(BCStyle.INSTANCE, ordered).toString();
    }

    @Override
    public String toString() {
        return name;
    }
}
