package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.melvovio.app.utils.localization.Localization;

/**
 * Reads the logout row out as a button.
 */
class LogoutAccessibilityDelegate extends View.AccessibilityDelegate {
    final SettingsFragment fragment;

    LogoutAccessibilityDelegate(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(Localization.translate("settings_action_logout"));
        info.setClassName(android.widget.Button.class.getName());
    }
}
