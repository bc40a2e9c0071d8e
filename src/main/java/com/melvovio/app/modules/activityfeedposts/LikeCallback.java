/*
 * Receives the result of a like or unlike request made by PostDetailFragment. It dismisses that
 * fragment's progress dialog in both cases. On success it flips the post's local "liked" flag,
 * moves the like count by one, logs the change, and redraws the count and icon. On failure it
 * shows a localized error toast and leaves the post unchanged.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.widget.Toast;

import com.melvovio.app.modules.activityfeed.ActivityFeedApi;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

class LikeCallback implements ActivityFeedApi.ActivityFeedListener {

    /**
     * Gives access to the package-private post, postId, likesText, likesIcon and progressDialog
     * fields of the fragment.
     */
    final PostDetailFragment fragment;

    LikeCallback(PostDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        // The flag is flipped first, so the check below sees the new state. For example, "liked" =
        // "0" with 5 likes becomes "1", and the count becomes 6 with an addlike event.
        fragment.post.values.put("liked", fragment.post.getTextOrDefault("liked", "0").equals("1") ? "0" : "1");
        int likes = Integer.parseInt(fragment.post.getTextOrDefault("numberoflikes", "0"));
        // A post that is now unliked decrements the count and logs removelike instead.
        if (fragment.post.getTextOrDefault("liked", "0").equals("1")) {
            likes++;
            Analytics.tracker.logEvent("addlike", "post", fragment.postId);
        } else {
            likes--;
            Analytics.tracker.logEvent("removelike", "post", fragment.postId);
        }
        // The count is stored back as a string, so later reads through getTextOrDefault see the
        // updated value.
        fragment.post.values.put("numberoflikes", ""+likes);
        fragment.likesText.setText(fragment.post.getTextOrDefault("numberoflikes", "0"));
        fragment.likesIcon.setImageDrawable(ViewStyler.tintDrawable(fragment.getActivity(), fragment.post.getTextOrDefault("liked", "0").equals("1")?R.drawable.liked:R.drawable.likes, ThemeColors.getColor("seperatorBackgroundColor")));
    }

    @Override
    public void onFailure() {
        // The post record and views keep their old state; only the dialog is closed and the error
        // toast is shown.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        Toast.makeText(fragment.getActivity(), Localization.translateDeprecated(fragment.getActivity(),"general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
    }

}
