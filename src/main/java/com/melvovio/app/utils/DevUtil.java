package com.melvovio.app.utils;

/**
 * Hands Dev logging on to AppConstants.Dev.
 */
public class DevUtil {
    public static class Dev extends AppConstants.Dev {}
}
