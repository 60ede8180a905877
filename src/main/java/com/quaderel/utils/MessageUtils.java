package com.quaderel.utils;

/**
 * Text helpers shared by the managers.
 */
public class MessageUtils {

    /** Characters that may follow '&' to form a colour or format code. */
    private static final String CODES = "0123456789abcdefklmnor";

    /**
     * Turns '&' colour and format codes (0-9, a-f, k-o, r, either case) into '§' codes. An '&'
     * followed by any other character is left as it is, so "Fish & Chips" stays readable. Null
     * gives an empty string.
     */
    public static String colorize(String text) {
        if (text == null) return "";
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == '&' && CODES.indexOf(code) >= 0) {
                chars[i] = '§';
                // The client only reads lower-case codes, so "&C" becomes "§c".
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }
}
