package com.innoaus.rainpass;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Rainpass one-time-code library, which no registry serves. The code is the
 * HMAC-SHA1 of the seed over the period's counter (time / period), mapped to 8 characters.
 */
public class RainpassJNIWrapper {
    public static Context context;

    private static final String CODE_CHARS =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%&*?";
    private static final int CODE_LENGTH = 8;

    public static String generateCode(String seed, long periodSeconds, long timeMillis) {
        long counter = timeMillis / 1000 / periodSeconds;
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(seed.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder code = new StringBuilder(CODE_LENGTH);
        for (int i = 0; i < CODE_LENGTH; i++) {
            code.append(CODE_CHARS.charAt((hash[i] & 0xff) % CODE_CHARS.length()));
        }
        return code.toString();
    }
}
