/*
 * Builds random strings from digits and ASCII letters using SecureRandom.
 */
package com.callenia.util;

import java.security.SecureRandom;

public class StringUtil {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** count random characters, drawn from the digits, the letters or both. */
    public static String fill(int count, boolean digits, boolean letters) {
        // With both flags false the pool is empty, so a positive count throws from nextInt, while
        // count 0 gives "". Example: fill(16, true, true) draws 16 characters from 62.
        String pool = (digits ? DIGITS : "") + (letters ? LETTERS : "");
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            builder.append(pool.charAt(RANDOM.nextInt(pool.length())));
        }
        return builder.toString();
    }
}
