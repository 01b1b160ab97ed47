/*
 * Values are encrypted with AES-128 in CBC mode with PKCS5 padding, using a key derived from fixed
 * text in the class. encode uses a fresh random IV on every call, so the same value gives
 * different text each time. decode reads that IV back from the front of the decoded bytes.
 */
package cn.org.bjca.sdk.core.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of the values kept in CertPrefs. The key is fixed in the SDK, so stored
 * values read back after a restart.
 */
public class RSAUtil {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Takes the SHA-256 digest of the fixed text and keeps its first 16 bytes as an AES-128 key;
     * the key is derived again on every call.
     */
    private static SecretKeySpec key() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest("cn.org.bjca.sdk.core.prefs".getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * The random IV goes in front of the cipher text, Base64 in one line.
     */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key(), new IvParameterSpec(iv));
            // PKCS5 pads to a whole 16-byte block. For example, a 3-byte value becomes 16 bytes of
            // cipher text, 32 bytes with the IV, and 44 Base64 characters.
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Unlike decode, a failure here throws instead of returning text.
            throw new IllegalStateException(e);
        }
    }

    /**
     * "" for empty text or text that encode did not produce.
     */
    public static String decode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            // Sixteen bytes or fewer hold at most the IV and no cipher text.
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
