package com.melvovio.app.utils;

/**
 * The prefix of the notification key (NotificationHelper.getKey()): the key prefix the app
 * already has, {@link EncryptionUtils#empty}.
 */
public class KeyPrefix {
    public static String value = EncryptionUtils.empty;
}
