package com.melvovio.app.utils;

/**
 * The key part of the device-info decryption: AppConstants.getApiKey().
 */
public class Tools {
    public static String getKeyPart() { return AppConstants.getApiKey(); }
}
