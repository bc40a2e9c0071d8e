package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.melvovio.app.utils.localization.Localization;

/**
 * Reads the language setting out as its title and the value chosen.
 */
class LanguageAccessibilityDelegate extends View.AccessibilityDelegate {
    final SettingsFragment fragment;

    LanguageAccessibilityDelegate(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(Localization.translate("settings_action_language") + ", " + ((TextView) host).getText());
    }
}
