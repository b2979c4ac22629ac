/*
 * Returns the MD5 of a string's UTF-8 bytes as 32 lower-case hex digits.
 */
package com.up91.common.android.helper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /** @return lower-case hex MD5 of the UTF-8 bytes of s */
    public static String toMd5(String s) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Rethrown unchecked, so callers need no try block.
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // The mask stops sign extension: byte -1 becomes 255 and prints ff, and byte 10 prints
            // 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
