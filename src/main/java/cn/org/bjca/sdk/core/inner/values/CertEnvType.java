/*
 * Upper-case constants, so valueOf accepts only "DOCTOR" or "MASS".
 */
package cn.org.bjca.sdk.core.inner.values;

/**
 * Certificate environment: doctors, or the public (MASS) user centre.
 */
public enum CertEnvType {
    DOCTOR, MASS
}
