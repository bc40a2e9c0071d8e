/*
 * Pulls new or changed localizations for one language from the getApplocalizations service and
 * stores them. The request carries the app id, the language code and the newest stored timestamp
 * for that language. Each entry of data.localization in the reply is parsed into a Localization
 * and upserted, all inside one transaction. Any exception skips markTransactionSuccessful, so the
 * whole batch is rolled back. startUpdate runs the same sync on a new background thread.
 */
package com.melvovio.app.utils.localization;

import android.content.Context;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DeviceInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalizationUpdater {

    public static void syncLocalizations(Context context, String languageId) {
        // Chinese locales are renamed for the service: zh_TW becomes zh-Hant and zh_CN becomes
        // zh-Hans.
        String language = DeviceInfo.getLanguage(context, languageId).replace("zh_TW", "zh-Hant").replace("zh_CN", "zh-Hans");
        String appId = AppConfig.appId;

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("appid", appId));
        params.add(new BasicNameValuePair("lang", language));
        params.add(new BasicNameValuePair("lastsynctimestamp", Localization.getLastTimestamp(context, languageId)));

        String response = AppDataClient.postString("getApplocalizations", params, context);

        LocalizationDatabase database = LocalizationDatabase.getInstance(context);

        database.beginTransaction2();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray data = json.getJSONObject("data").getJSONArray("localization");

            for (int i = 0, length = data.length(); i < length; i++) {
                JSONObject localizationData = data.getJSONObject(i);
                Localization localization = new Localization(localizationData);
                localization.save(database);
            }

            // Reached only when every entry was parsed and saved. Otherwise endTransaction2 rolls
            // back all rows written in this run.
            database.markTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction2();
        }
    }

    public static void startUpdate(Context context, String languageId) {
        // Returns at once. Errors during the sync are only printed and never reach the caller.
        new UpdateThread(context, languageId).start();
    }

    private static class UpdateThread extends Thread {

        private Context context;
        private String languageId;

        public UpdateThread(Context context, String languageId) {
            this.context = context;
            this.languageId = languageId;
        }

        @Override
        public void run() {
            super.run();
            syncLocalizations(context, languageId);
        }
    }
}
