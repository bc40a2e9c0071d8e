package com.melvovio.app.modules.launcher;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

/**
 * The bell of the drawer opens the notification center.
 */
class NotificationClickListener implements View.OnClickListener {
    final LauncherDrawer drawer;

    NotificationClickListener(LauncherDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void onClick(View v) {
        Navigator.navigate(drawer, new Intent(), Navigator.NOTIFICATION_CENTER,
                Localization.translate("launcher_action_notification_center"));
    }
}
