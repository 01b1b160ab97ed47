/*
 * Stand-in for the engine's container settings: the asymmetric algorithm of the keys a
 * device makes.
 */
package cn.org.bjca.wsecx.outter.res;

public class ContainerConfig {

    public static final String RSA_1024 = "RSA-1024";
    public static final String SM2_256 = "SM2-256";

    private String asymmAlg = RSA_1024;

    /** keyUsage is the key's use (1 encryption, 2 signing); both keys follow the algorithm. */
    public void setAsymmAlg(String algorithm, int keyUsage) {
        if (!RSA_1024.equals(algorithm) && !SM2_256.equals(algorithm)) {
            throw new IllegalArgumentException("unsupported algorithm " + algorithm);
        }
        asymmAlg = algorithm;
    }

    public String getAsymmAlg() {
        return asymmAlg;
    }
}
