package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UpdatePrefs;

/**
 * The update button of the drawer opens the app's page in the store (storeurl of the update
 * check).
 */
class UpdateClickListener implements View.OnClickListener {
    final Activity activity;

    UpdateClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        openStore(activity);
    }

    static void openStore(Activity activity) {
        String storeUrl = UpdatePrefs.getPrefs(activity).getString("storeurl", "");
        if (!StringUtils.isBlank(storeUrl)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        }
    }
}
