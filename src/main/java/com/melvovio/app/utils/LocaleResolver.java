package com.melvovio.app.utils;

import android.content.Context;

/**
 * Gives the language tag the server takes for a language code: the Chinese locales go by their
 * script ("zh_CN" as "zh-Hans", "zh_TW" as "zh-Hant"), every other code as it is.
 */
class LocaleResolver {

    static String resolve(Context context, String lang) {
        if (lang.equals("zh_CN")) {
            return "zh-Hans";
        } else if (lang.equals("zh_TW")) {
            return "zh-Hant";
        }
        return lang;
    }
}
