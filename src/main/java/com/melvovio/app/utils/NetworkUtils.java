package com.melvovio.app.utils;

/**
 * Another name for the connection checks of {@link DeviceUtils}.
 */
public class NetworkUtils extends DeviceUtils {
}
