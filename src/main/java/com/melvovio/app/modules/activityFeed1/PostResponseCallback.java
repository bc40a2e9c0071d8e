/*
 * Handles the reply to creating a post, where a non-blank string reply is the new post's ID. If
 * the event's activity feed settings enable moderation, it shows a notice whose OK button finishes
 * the screen. Otherwise it returns the ID to the calling activity as a success result and
 * finishes. In that case, if the share toggle is selected, it also opens the share screen with the
 * post text, local image path and stored image URL.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;

class PostResponseCallback implements ResponseLoader.IResponseCallBack {
    final AddPostFragment owner;

    PostResponseCallback(AddPostFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onResponse(Object request, Object response) {
        try {
            // Progress is dismissed first so it closes on both success and failure.
            owner.dismissProgress();
            String postId = null;

            if (response instanceof String) {
                postId = (String) response;
            }
            // A non-string or blank reply means no post was created; a toast is shown and the
            // screen stays open.
            if (StringUtils.isBlank(postId)) {
                Toast.makeText(owner.getActivity(), Localization.translateDeprecated(owner.getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            } else {
                // This check comes after the failure branch, so a detached fragment skips all
                // success handling.
                if (owner.getActivity() == null) {
                    return;
                }
                DataRecord data = DatabaseHelper.findRecord("activityfeedsettings", "eventid", EventManager.getInstance().getEventId());
                String moderation = data.getTextOrDefault("moderation", "0");
                // Only the exact value "1" enables moderation; a missing value falls back to "0".
                if (moderation.equals("1")) {
                    // The moderated path sets no result and offers no sharing; the listener
                    // finishes the activity when OK is tapped.
                    ModerationDialogListener dialog = new ModerationDialogListener(this);
                    AlertDialogs.showAlert(owner.getActivity(),
                            false,
                            Localization.translateDeprecated(owner.getContext(), "actvityfeed_alert_title_moderation"),
                            Localization.translateDeprecated(owner.getContext(), "actvityfeed_alert_message_moderation"),
                            Localization.translateDeprecated(owner.getActivity(), "general_alert_button_ok"),
                            dialog);
                } else {
                    Toast.makeText(owner.getActivity(), Localization.translateDeprecated(owner.getContext(), "activityfeed_label_post_success_msg_text"), Toast.LENGTH_SHORT).show();
                    final Intent intent = new Intent();
                    intent.putExtra("type", "KEY_POST_SUCCESS");
                    intent.putExtra("KEY_EXTRA_DATA", postId);
                    // The caller finds "KEY_POST_SUCCESS" under "type" and the new post ID under
                    // KEY_EXTRA_DATA in its activity result.
                    owner.getActivity().setResult(Activity.RESULT_OK, intent);
                    owner.getActivity().finish();

                    // This runs after finish() in the same callback, and the finishing activity is
                    // still used to open the share screen.
                    if (owner.shareSocialView.isSelected()) {
                        String imageP = "";
                        // The column argument embeds an event filter, so the lookup matches the
                        // post ID within the current event only. If no stored record exists, the
                        // image URL stays empty.
                        DataRecord rec = DatabaseHelper.findRecord("ActivityFeed", "eventid == " + EventManager.getInstance().getEventId() + " AND id", postId);
                        if (rec != null) {
                            imageP = rec.getText("PostImage");
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.putExtra("KEY_TEXT", owner.postEditText.getText().toString());
                        shareIntent.putExtra("KEY_IMAGE_URL", imageP);
                        shareIntent.putExtra("KEY_IMAGE_PATH", owner.imagePath);
                        shareIntent.putExtra("id", postId);
                        Navigator.openScreen(owner.getActivity(), shareIntent, Navigator.SHARE_SCREEN, Localization.translateDeprecated(owner.getContext(), "activityfeed_title_share_post"), Navigator.OpenType.Activity, true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
