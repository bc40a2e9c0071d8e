package com.melvovio.app.modules.settings;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.melvovio.app.utils.localization.Localization;

/**
 * Reads the metric setting out as its title and the value chosen.
 */
class MetricAccessibilityDelegate extends View.AccessibilityDelegate {
    final SettingsFragment fragment;

    MetricAccessibilityDelegate(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setContentDescription(Localization.translate("settings_action_metric") + ", " + ((TextView) host).getText());
    }
}
