/*
 * sha256Hex appends the app's salt constant to the input, hashes it with SHA-256 and returns
 * lowercase hex; currentTimeSeconds returns Unix time in whole seconds.
 */
package com.drararel.saravanastores.api;

import com.drararel.saravanastores.AppConstants;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashHelper {
    static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        // Pads to two hex digits per byte so leading zero bytes are kept; a 32-byte digest formats
        // with width 64.
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }

    public long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public String sha256Hex(String input) {
        return toHex(sha256(input + AppConstants.SALT)).toLowerCase();
    }

    public byte[] sha256(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        md.reset();
        return md.digest(input.getBytes());
    }
}
