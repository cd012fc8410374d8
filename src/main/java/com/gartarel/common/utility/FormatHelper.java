/*
 * Turns digits typed in Persian or Arabic script into ASCII digits, so number parsing can accept
 * them.
 */
package com.gartarel.common.utility;

public class FormatHelper {

    /**
     * Turns Persian (۰-۹) and Arabic-Indic (٠-٩) digits into 0-9; other characters stay.
     */
    public static String toGeorgianNumber(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            // The offset from the block's zero gives the digit: U+06F3 minus U+06F0 is 3, which
            // becomes '3'.
            if (c >= '\u06F0' && c <= '\u06F9') c = (char) ('0' + c - '\u06F0');
            else if (c >= '\u0660' && c <= '\u0669') c = (char) ('0' + c - '\u0660');
            builder.append(c);
        }
        return builder.toString();
    }
}
