/*
 * Represents one row of the Localizations table: event, language, key, translated value and update
 * time. Static lookups turn a key into text for the current event and the device language. They
 * try a row tied to the current event first, then any row with the same key and language, and
 * callers that find nothing get the key itself back. Rows built from JSON during sync are stored
 * with save, which upserts them as either global or event-scoped. All database access goes through
 * the shared LocalizationDatabase instance.
 */
package com.melvovio.app.utils.localization;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.TCApplication;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.loopdcontainer.LoopdContainerButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Localization {

    public String eventId;
    public String languageId;
    public String key;
    public String value;
    public String timestampUpdated;

    public Localization(Cursor cursor) {
        // Columns are looked up by name, so the cursor must include all five columns, as the
        // SELECT * queries below do.
        eventId = cursor.getString(cursor.getColumnIndex("event_id"));
        languageId = cursor.getString(cursor.getColumnIndex("language_id"));
        key = cursor.getString(cursor.getColumnIndex("key"));
        value = cursor.getString(cursor.getColumnIndex("value"));
        timestampUpdated = cursor.getString(cursor.getColumnIndex("timestampupdated"));
    }

    public Localization(JSONObject json) throws JSONException {
        this.eventId = json.getString("event_id");
        // The text "null", which org.json's getString returns for a JSON null, becomes "" so the
        // row is saved as global rather than under an event.
        if (eventId != null && eventId.equals("null"))
            eventId = "";
        this.languageId = json.getString("language_id");
        this.key = json.getString("key");
        this.value = json.getString("value");
        this.timestampUpdated = json.getString("timestampupdated");
    }

    public static Localization findLocalization(Context context, String key) {
        // The language is resolved from the current event's id. A blank key or language returns
        // null before any query runs.
        String languageId = DeviceInfo.getLanguageId(context, EventManager.getInstance().getEventId());
        String eventId = EventManager.getInstance().getEventId();

        if (StringUtils.isBlank(key) || StringUtils.isBlank(languageId))
            return null;

        Localization localization = null;
        // For example, with event "42" and no row for it, the event query returns null. The
        // key-only query then takes a global row, or another event's row, for the same key and
        // language.
        if (!StringUtils.isBlank(eventId))
            localization = queryByEvent(context, eventId, languageId, key);

        if (localization == null)
            localization = queryByKey(context, languageId, key);

        return localization;
    }

    public static String getLastTimestamp(Context context, String languageId) {
        languageId = DeviceInfo.getLanguageId(context, languageId);

        try {
            LocalizationDatabase database = LocalizationDatabase.getInstance(context);
            // Sorting by DATETIME(timestampupdated) descending puts the newest stamp in the first
            // row. No rows, or any exception, yields "", which the updater sends as
            // lastsynctimestamp.
            Cursor cursor = database.query("SELECT * FROM Localizations WHERE language_id = ? ORDER BY DATETIME(timestampupdated) DESC", new String[]{languageId});
            if (cursor.moveToFirst()) {
                String timestamp = cursor.getString(cursor.getColumnIndex("timestampupdated"));
                return timestamp;
            }
        } catch (Exception e) {
        }

        return "";
    }

    private static Localization queryByKey(Context context, String languageId, String key) {
        LocalizationDatabase database = LocalizationDatabase.getInstance(context);
        // There is no event filter and no ORDER BY. When several rows share the key and language,
        // the one returned is whichever SQLite yields first.
        Cursor cursor = database.query("SELECT * FROM Localizations WHERE key = ? AND language_id = ?",
                new String[]{key, languageId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Localization result = new Localization(cursor);
                cursor.close();
                return result;
            }

            cursor.close();
        }
        return null;
    }

    /**
     * Use translate instead.
     */
    @Deprecated
    public static String translateDeprecated(Context context, String key) {
        // The context is ignored; translate uses the application context instead.
        return translate(key);
    }

    public static String getString(Context context, String key) {
        return translateDeprecated(context, key);
    }

    public static void setHintById(View v, int id, String key) {
        if (v != null) {
            // The view found by this id must be an EditText, or the cast throws
            // ClassCastException.
            setHintText((EditText) v.findViewById(id), key);
        }
    }

    public static String getTextOrDefault(Context context, String eventId, String key) {
        // The eventId argument narrows only the first query, while the language still comes from
        // the current event in EventManager. Unlike findLocalization, a blank key is not rejected
        // early, and every miss returns the key itself.
        String languageId = DeviceInfo.getLanguageId(context, EventManager.getInstance().getEventId());

        if (StringUtils.isBlank(languageId))
            return key;

        Localization localization = null;
        if (!StringUtils.isBlank(eventId))
            localization = queryByEvent(context, eventId, languageId, key);

        if (localization == null)
            localization = queryByKey(context, languageId, key);

        if (localization == null)
            return key;

        return localization.value;
    }

    public static void setTextById(View v, int id, String key) {
        View view = v.findViewById(id);
        // Views with this id that are not TextViews are skipped. Unlike setHintById, v itself must
        // not be null.
        if (view instanceof TextView) {
            applyText((TextView) view, key);
        }
    }

    private static Localization queryByEvent(Context context, String eventId, String languageId, String key) {
        LocalizationDatabase database = LocalizationDatabase.getInstance(context);
        Cursor cursor = database.query("SELECT * FROM Localizations WHERE key = ? AND language_id = ? AND event_id = ?",
                new String[]{key, languageId, eventId});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                Localization result = new Localization(cursor);
                cursor.close();
                return result;
            }

            cursor.close();
        }
        return null;
    }

    public void save(LocalizationDatabase database) {
        ContentValues values = new ContentValues();
        values.put("event_id", eventId);
        values.put("language_id", languageId);
        values.put("key", key);
        values.put("value", value);
        values.put("timestampupdated", timestampUpdated);

        // Global rows match on language and key with a blank event id, so event-scoped rows for
        // the same key are left untouched.
        if (StringUtils.isBlank(eventId)) {
            database.upsert("Localizations", values, "language_id = ? AND key = ? AND (event_id IS NULL OR event_id = '')", new String[]{languageId, key});
        } else {
            // Event rows match on language, key and event id, so each event keeps its own value
            // per key and language.
            database.upsert("Localizations", values, "language_id = ? AND key = ? AND event_id = ?", new String[]{languageId, key, eventId});
        }
    }

    public static void applyText(TextView view, String key) {
        if (view == null)
            return;

        Localization localization = findLocalization(view.getContext(), key);
        if (localization != null)
            view.setText(Html.fromHtml(localization.value));
        else
            view.setText(key);
    }

    public static String translate(String key) {
        Context context = TCApplication.getInstance().getApplicationContext();
        // Without an application context the key is returned untranslated.
        if (context == null)
            return key;

        Localization localization = findLocalization(context, key);
        if (localization == null)
            return key;

        return localization.value;
    }

    public static void setButtonText(LoopdContainerButton button, String key) {
        if (button == null)
            return;

        Localization localization = findLocalization(button.getContext(), key);
        if (localization != null)
            button.setText(localization.value);
        else
            button.setText(key);
    }

    public static void setHintText(EditText view, String key) {
        if (view == null)
            return;

        Localization localization = findLocalization(view.getContext(), key);
        if (localization != null)
            view.setHint(localization.value);
        else
            view.setHint(key);
    }

}
