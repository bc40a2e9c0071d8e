package com.melvovio.app.utils;

/**
 * Sharing, under the name some screens use: see ShareUtils.
 */
public class ShareHelper extends ShareUtils {
}
