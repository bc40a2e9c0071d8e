package com.melvovio.app.modules.profile;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import com.melvovio.app.utils.localization.Localization;

/**
 * Reads the push row of the profile out as one switch with its label.
 */
class SwitchAccessibilityDelegate extends View.AccessibilityDelegate {
	final ProfileFragment fragment;

	SwitchAccessibilityDelegate(final ProfileFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(final View host, final AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setContentDescription(Localization.translate("profile_action_allow_push"));
		info.setClassName(android.widget.Switch.class.getName());
	}
}
