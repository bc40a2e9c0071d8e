package com.melvovio.app.utils;

import java.text.Normalizer;

public class AccentUtils {

    /**
     * The text with its letters stripped of accents: "Zoë Müller" gives "Zoe Muller".
     */
    public static String removeAccents(String text) {
        if (text == null) {
            return null;
        }
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
}
