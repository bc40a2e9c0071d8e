package com.melvovio.app.utils;

/**
 * Another name for the user's preferences.
 */
public class Preferences {
    public static class PreferenceHelper extends com.melvovio.app.utils.PreferenceHelper {}
}
