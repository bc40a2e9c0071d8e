package com.melvovio.app.utils;

import android.content.Context;
import android.util.TypedValue;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Text shown in rows and headers, pixel sizes, and the digest of the request keys.
 */
public class TextFormatter {

    /**
     * The text as shown: non-breaking spaces and stray control characters become spaces, and the
     * ends are trimmed. Null gives "".
     */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        return text.replace('\u00a0', ' ').replaceAll("[\\p{Cntrl}&&[^\\n]]", " ").trim();
    }

    public static String clean(String text) {
        return format(text);
    }

    /**
     * Line breaks kept when the text is read as HTML.
     */
    public static String formatHtml(String text) {
        return text.replace("\r\n", "\n").replace("\n", "<br>");
    }

    /**
     * The first letters of the first two words, in capitals: "ann marie lee" gives "AM".
     */
    public static String getInitials(String name) {
        return StringUtils.initials(name == null ? "" : name.trim());
    }

    public static String getInitial(String name) {
        String initials = getInitials(name);
        return initials.length() > 0 ? initials.substring(0, 1) : "";
    }

    /**
     * The first letter in capitals, the rest as given.
     */
    public static String capitalize(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * The SHA-1 digest of the text, in lower-case hex.
     */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hash(String text) {
        return encode(text);
    }
}
