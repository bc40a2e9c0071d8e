package com.melvovio.app.utils;

/**
 * A success/error callback; it also gives the user's preferences under the name some callers use.
 */
public interface UserUtils {
    void onSuccess();

    void onError();

    class PreferenceHelper extends com.melvovio.app.utils.PreferenceHelper {}
}
