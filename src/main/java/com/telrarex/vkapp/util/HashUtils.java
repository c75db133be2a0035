/*
 * Computes the lowercase hex MD5 of an email after trimming it and lowercasing it with the root
 * locale. MD5 is a required algorithm on every Java platform, so the catch only turns a checked
 * exception into an unchecked one. A null email fails at trim.
 */
package com.telrarex.vkapp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class HashUtils {
    /**
     * The MD5 of the trimmed, lowercased email in lowercase hex, as a Gravatar address wants it.
     */
    public static String hash(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return toHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // "%02x" pads each byte to two digits and prints negative bytes by their unsigned
            // value. For example, 10 becomes "0a" and -1 becomes "ff", so a 16-byte digest always
            // gives 32 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
