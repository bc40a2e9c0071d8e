package com.melvovio.app.modules.launcher;

/**
 * Extra values logged with an analytics entry.
 */
public class AnalyticsParams {
    /** One named value. */
    public static class Entry<V> {
        public final String key;
        public final V value;

        public Entry(String key, V value) {
            this.key = key;
            this.value = value;
        }
    }
}
