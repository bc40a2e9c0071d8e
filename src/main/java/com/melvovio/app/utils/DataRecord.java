/*
 * Holds one record as string values keyed by name, filled from the current row of a database
 * Cursor or through put, and reads them back as stored strings, as plain text rendered from HTML,
 * or as Spanned text. getText and getRawValue prepare a value the same way: newlines become <br/>
 * and the U+009D character is stripped. getText then renders the result and keeps only its text.
 * Most default and alias getters call these base getters and return the default when they give
 * null.
 */
package com.melvovio.app.utils;

import android.database.Cursor;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;

import java.util.HashMap;

public class DataRecord {
    /**
     * Public and mutable, so any caller may change the record; keys are column names when the
     * record is built from a Cursor.
     */
    public HashMap<String, String> values = new HashMap<>();

    public DataRecord() {
    }

    /**
     * With a null record no value is set, so observers are not called until one is set later.
     */
    public static androidx.lifecycle.MutableLiveData<DataRecord> asLiveData(DataRecord m) {
        androidx.lifecycle.MutableLiveData<DataRecord> d = new androidx.lifecycle.MutableLiveData<>();
        if (m != null) d.setValue(m);
        return d;
    }

    /**
     * Reads the enclosing record's map once, at construction, so a later put does not change an
     * object already built.
     */
    public class HtmlObject {
        private String value;
        private String text;
        private Spanned spanned;

        public HtmlObject(String key) {
            this.value = values.get(key);
            this.spanned = getSpannedValue(key);
            this.text = getText(key);
        }

        public String getValue() {
            return value;
        }

    }

    /**
     * Gives null for a null or missing key, an empty value, or any exception, such as a key mapped
     * to null. For example "a\n<b>b</b>" becomes "a<br/><b>b</b>", which renders to the text "a"
     * and "b" on two lines.
     */
    public String getText(String key) {
        if (key == null) {
            return null;
        }

        try {
            if (!values.containsKey(key)) {
                return null;
            }

            String s = values.get(key).replace("\n", "<br/>").replace("\u009d", "");

            if (s == null || s.equalsIgnoreCase("")) {
                return null;
            }

            // ListTagHandler is passed as the handler for tags Html does not handle itself.
            Spanned sp = Html.fromHtml(s, null, new ListTagHandler());
            return sp.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns def as a SpannedString when the key is missing or maps to null. Unlike getText,
     * newlines are not turned into <br/> before rendering.
     */
    public Spanned getSpanned(String key, String def) {
        if (values.get(key) == null) {
            return new SpannedString(def);
        } else {
            String s = values.get(key).replace("\u009d", "");
            Spanned spanned = Html.fromHtml(s, null, new ListTagHandler());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return StringUtils.trimSpanned(spanned);
            } else {
                return StringUtils.trimSpanned(spanned);
            }
        }
    }

    /**
     * Returns null when the value is missing. Otherwise the value is passed through
     * TextFormatter.formatHtml, then rendered without a tag handler and trimmed.
     */
    public Spanned getSpannedValue(String key) {
        if (values.get(key) == null) {
            return null;
        } else {
            String s = values.get(key).replace("\u009d", "");
            s = TextFormatter.formatHtml(s);
            Spanned spanned = Html.fromHtml(s);
            spanned = StringUtils.trimSpanned(spanned);
            return spanned;
        }
    }

    /**
     * Prepares the value as getText does but returns the markup unrendered; an empty value gives
     * null.
     */
    public String getRawValue(String key) {
        if (key == null) {
            return null;
        }

        try {
            if (!values.containsKey(key)) {
                return null;
            }

            String s = values.get(key).replace("\n", "<br/>").replace("\u009d", "");

            if (s == null || s.equalsIgnoreCase("")) {
                return null;
            }

            return s;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Counts a key as present only when its value is non-null, non-empty and not the literal text
     * "null".
     */
    public boolean hasValue(String key) {
        if (values.containsKey(key)) {
            // If the key exist but value is null, it returns false.
            if (values.get(key) == null) {
                return false;
            }
            // If the key exist but value is empty String "", it returns false.
            else if (values.get(key).equals("")) {
                return false;
            }
            // If the key exist but value is String null, it returns false.
            else if (values.get(key).equals("null") ) {
                return false;
            }
            else return true;
        }
        return false;
    }

    /**
     * The result has the same length and order as keys, with null wherever getText gives null.
     */
    public String[] getTexts(String... keys) {
        String[] texts = new String[keys.length];

        for (int i = 0; i < keys.length; i++) {
            texts[i] = getText(keys[i]);
        }

        return texts;
    }

    @Override
    public boolean equals(Object other) {
        // Records compare by their rendered "id" text, and a record without a usable id equals
        // nothing.
        if (other instanceof DataRecord
                && ((DataRecord) other).hasValue("id")
                && hasValue("id")) {
            return ((DataRecord) other).getText("id").equals(getText("id"));
        }
        return false;
    }

    public HtmlObject getHtmlObject(String key) {
        return new HtmlObject(key);
    }

    /**
     * Copies every column of the row the cursor is positioned on, each read as a string.
     */
    public DataRecord(Cursor c) {
        for (String columnName : c.getColumnNames()) {
            values.put(columnName, c.getString(c.getColumnIndex(columnName)));
        }
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    /**
     * Calls getText twice, rendering the value twice.
     */
    public String getTextOrDefault(String key, String defaultValue) {
        if(getText(key)==null) return defaultValue;
        return getText(key);
    }

    /**
     * With translated true the value is rendered as by getText. Otherwise the stored string is
     * returned as is, so it can be empty.
     */
    public String get(String key, boolean translated) {
        if (key == null) {
            return null;
        }
        if (!values.containsKey(key)) {
            return null;
        }
        if(translated) return getText(key);

        return values.get(key);
    }

    @Override
    public String toString() {
        // Uses the first of "name", "label" and "title" present as a key, even if it maps to null,
        // and otherwise the whole map's text.
        if(values.containsKey("name")) return values.get("name");
        if(values.containsKey("label")) return values.get("label");
        if(values.containsKey("title")) return values.get("title");
        return values.toString();
    }

    public String getOrDefault(String key, String defaultValue, boolean translated) {
        if(get(key, translated)==null) return defaultValue;
        return get(key, translated);
    }

    /**
     * This and the getters below delegate to the forms above with translated false, or to
     * getTextOrDefault.
     */
    public String get(String key) {
        return get(key, false);
    }

    public String get(String key, String defaultValue) {
        return getOrDefault(key, defaultValue);
    }

    public String getOrDefault(String key, String defaultValue) {
        return getOrDefault(key, defaultValue, false);
    }

    public String getValue(String key) {
        return get(key);
    }

    public String getValue(String key, String defaultValue) {
        return get(key, defaultValue);
    }

    public boolean has(String key) {
        return hasValue(key);
    }

    public String getText(String key, String defaultValue) {
        return getTextOrDefault(key, defaultValue);
    }

    /**
     * With translated true the text as getText gives it, else the markup as getRawValue gives it.
     */
    public String getFormatted(String key, boolean translated) {
        return translated ? getText(key) : getRawValue(key);
    }

}
