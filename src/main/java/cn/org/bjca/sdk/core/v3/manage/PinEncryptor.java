/*
 * Turns a PIN into the string sent in its place: a SHA-256 digest in lowercase hex, handed out
 * through one shared instance.
 */
package cn.org.bjca.sdk.core.v3.manage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The form of the PIN sent to the server: its SHA-256 digest in hex, so the PIN itself never
 * leaves the device.
 */
public final class PinEncryptor {

    /**
     * Eagerly created and stateless, so the single instance may be shared across threads.
     */
    private static final PinEncryptor sInstance = new PinEncryptor();

    public static PinEncryptor getInstance() {
        return sInstance;
    }

    public String encrypt(String pin) {
        try {
            // The PIN is encoded as UTF-8 before hashing. A null PIN throws NullPointerException
            // here, and an empty PIN still yields a 64-character digest.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // For each byte, %02x gives two lowercase digits, taken as unsigned: 0x0a gives
                // "0a" and -1 gives "ff". The 32 digest bytes therefore always produce 64
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required algorithm on every Java platform, so this wrap into an
            // unchecked exception is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
