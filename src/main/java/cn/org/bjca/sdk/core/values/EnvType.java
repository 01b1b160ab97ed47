/*
 * Six server environments; setServerUrl takes one and returns its base URL.
 */
package cn.org.bjca.sdk.core.values;

/**
 * Server environments; EnvCheck maps each to its base URL.
 */
public enum EnvType {
    PUBLIC, TEST, TEST_DOMAIN, DEV, DEV_DOMAIN, INTEGRATE
}
