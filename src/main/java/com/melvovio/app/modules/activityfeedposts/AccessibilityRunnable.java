/*
 * Runnable that, when run, marks the given view as important for accessibility, so accessibility
 * services report it.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.view.View;

class AccessibilityRunnable implements Runnable {
    final FeedTabsFragment handler;
    final View view;

    @Override
    public void run() {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    AccessibilityRunnable(FeedTabsFragment feedtabsfragment, View view1) {
        handler = feedtabsfragment;
        view = view1;
    }
}
