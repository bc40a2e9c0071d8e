/*
 * Runnable posted by AbstractTabsFragment.setupTabs; when it runs it marks the given view as
 * important for accessibility, and the stored fragment is not read.
 */
package com.melvovio.app;

import android.view.View;

class AccessibilityRunnable implements Runnable {
    final AbstractTabsFragment fragment;
    final View view;

    AccessibilityRunnable(AbstractTabsFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
}
