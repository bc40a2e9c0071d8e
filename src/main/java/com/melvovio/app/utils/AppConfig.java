package com.melvovio.app.utils;

/**
 * The app's settings under the name most callers use; everything lives in AppConstants.
 */
public class AppConfig extends AppConstants {
    public static class Dev extends AppConstants.Dev {}
}
