/*
 * Stand-in for the engine's Base64 codec; decode gives null for text that is not Base64.
 */
package cn.org.bjca.wsecx.outter.encoder;

public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        try {
            return java.util.Base64.getMimeDecoder().decode(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
