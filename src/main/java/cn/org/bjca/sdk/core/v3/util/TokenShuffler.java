/*
 * Turns a 32-character token into a 35-character string: it inserts "y", "w" and "q" at offsets 8,
 * 13 and 18 and then reverses the whole string. Any other input gives an empty string.
 */
package cn.org.bjca.sdk.core.v3.util;

import android.text.TextUtils;

public class TokenShuffler {
    public static final String[] insertChars = {"y", "w", "q"};

    public static String shuffleToken(String sourceText) {
        if (TextUtils.isEmpty(sourceText) || sourceText.length() != 32) return "";
        StringBuilder builder = new StringBuilder(sourceText);
        builder.insert(8, insertChars[0]);
        builder.insert(13, insertChars[1]);
        builder.insert(18, insertChars[2]);
        builder.reverse();
        return builder.toString();
    }
}
