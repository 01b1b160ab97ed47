/*
 * Two lowercase constants, so valueOf accepts only "on" or "off".
 */
package cn.org.bjca.sdk.core.bean;

/**
 * Whether signing asks for the fingerprint instead of the PIN.
 */
public enum FingerSignState {
    on, off
}
