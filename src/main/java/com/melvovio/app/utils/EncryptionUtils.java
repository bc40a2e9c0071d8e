/*
 * Encrypts and decrypts strings as Base64 text with a single symmetric key, built once from the
 * app's API key and kept in a static field. Both methods build a new cipher each call, using a
 * transformation name decoded from ImageUtil.buildLookupKey(). They need the same key, so decrypt
 * reverses encrypt only while getKeySpec returns the same spec. On blank input or any exception
 * they return the caller's default value.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.util.Base64;

import com.melvovio.app.utils.LogUtils.Dev;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
    public static String empty = "";
    /**
     * Computed on first use and shared by encrypt and decrypt; it stays null while derivation
     * keeps failing.
     */
    private static SecretKeySpec keySpec;

    /**
     * If derivation throws, the error is logged and null is returned, and the next call tries
     * again. A null spec then reaches Cipher.init, where any exception is caught by the caller,
     * which returns its default.
     */
    private static SecretKeySpec getKeySpec(Context context) {
        if (keySpec == null) {
            try {
                byte[] key = AppDataClient.getApiKey(context).getBytes(StandardCharsets.UTF_8);
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                key = sha.digest(key);
                // The SHA-1 digest is 20 bytes, and copyOf keeps its first 16 as the key bytes.
                key = Arrays.copyOf(key, 16);
                String xx = new String(Base64.decode("QUVT", Base64.DEFAULT));
                keySpec = new SecretKeySpec(key, xx);
            } catch (Exception e) {
                Dev.logWithTag("S", "SK : " + e.getMessage());
            }
        }
        return keySpec;
    }

    /**
     * A blank value returns the default without touching the cipher.
     */
    public static String encrypt(Context context, String value, String defaultValue) {
        if (StringUtils.isBlank(value))
            return defaultValue;

        try {
            Cipher c = Cipher.getInstance(new String(Base64.decode(ImageUtil.buildLookupKey(), Base64.DEFAULT)));
            c.init(Cipher.ENCRYPT_MODE, getKeySpec(context));
            byte[] encVal = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // Base64.DEFAULT wraps long output with line breaks, and the decode in decrypt accepts
            // them.
            return Base64.encodeToString(encVal, Base64.DEFAULT);
        } catch (Exception e) {
            Dev.logWithTag("S", "E : " + e.getMessage());
        }

        return defaultValue;
    }

    public static String decrypt(Context context, String data, String defaultValue) {
        if (StringUtils.isBlank(data))
            return defaultValue;

        try {
            Cipher c = Cipher.getInstance(new String(Base64.decode(ImageUtil.buildLookupKey(), Base64.DEFAULT)));
            c.init(Cipher.DECRYPT_MODE, getKeySpec(context));

            // Input that is not valid Base64 throws here and falls to the catch, giving the
            // default.
            byte[] decordedValue = Base64.decode(data, Base64.DEFAULT);
            byte[] decvalue = c.doFinal(decordedValue);
            // Uses the platform default charset, which on Android is UTF-8, the same encoding
            // encrypt applied.
            return new String(decvalue);
        } catch (Exception e) {
            Dev.logWithTag("S", "D : " + e.getMessage());
        }
        return defaultValue;
    }
}
