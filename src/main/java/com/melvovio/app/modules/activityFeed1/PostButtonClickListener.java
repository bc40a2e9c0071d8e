/*
 * When the user is logged in, opens screen type 2, titled with the translated post label, for the
 * feed's item ID; otherwise it routes to login.
 */
package com.melvovio.app.modules.activityFeed1;

import android.view.View;

import com.melvovio.app.utils.localization.Localization;

class PostButtonClickListener implements View.OnClickListener {
    final ActivityFeedFragment owner;

    PostButtonClickListener(ActivityFeedFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onClick(View v) {
        if (owner.isLoggedIn()) {
            owner.openScreen(2, Localization.translateDeprecated(owner.getActivity(), "activityfeed_action_post"), owner.itemId);
        } else {
            owner.navigateToLogin();
        }
    }
}
