/*
 * Request callback for an access code lookup. While the request runs it resets the OK button and
 * blocks touches on the window, and on error it has the activity reset its loading state. On a
 * non-empty reply it stores the returned app records and starts event selection, localization and
 * appearance loading for the stored app.
 */
package com.melvovio.app.loopdcontainer;

import android.view.WindowManager;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.localization.LocalizationUpdater;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.json.JSONArray;

class AccessCodeRequestCallback extends RequestBuilder.RequestCallback {
    final LoopdAccessCodeActivity activity;
    final String accessCode;

    AccessCodeRequestCallback(LoopdAccessCodeActivity activity, String accessCode) {
        this.activity = activity;
        this.accessCode = accessCode;
    }

    @Override
    public void onError(String error) {
        super.onError(error);
        activity.resetLoadingState();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (activity.accessCodeOkButton != null) {
            activity.accessCodeOkButton.resetState();
        }
        // Stop the window from receiving touch events
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

    }

    @Override
    protected void onJsonArray(JSONArray array) {
        super.onJsonArray(array);
        // A null or empty array leaves the database and the activity untouched.
        if (array == null || array.length() == 0) {
            // No app found for this access code
            return;
        }

        // Earlier rows stored under this access code are deleted before the new array is saved,
        // and the record is then read back by the same code.
        DatabaseHelper.deleteRows("appcontainer", "accesscode", accessCode);
        AttendeeStore.save("appcontainer", array);
        ConfigRecord cr = DatabaseHelper.queryRecord("appcontainer", "accesscode", accessCode);
        // The global app id is set before the event is selected and the appearance is loaded.
        AppConfig.appId = cr.getText("tcappid");
        EventManager.getInstance().selectEvent(activity, cr.getText("tceventid"));
        LocalizationUpdater.startUpdate(activity, cr.getText("tceventid"));
        activity.loadAppearance(cr.getText("tcappid"), cr.getText("tceventid"));
    }
}
