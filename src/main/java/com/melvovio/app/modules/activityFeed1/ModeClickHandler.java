/*
 * Routes taps on marked spans of a MelvovioTextView to the post detail fragment by span mode:
 * hashtag search, attendee detail, social item or external link. Blank span text shows a generic
 * error toast instead.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.widget.Toast;

import com.melvovio.app.utils.ShareUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.MelvovioTextView;

class ModeClickHandler implements MelvovioTextView.ModeClickListener {
    final PostDetailFragment owner;

    ModeClickHandler(PostDetailFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onModeClick(Context ctx, int mode, String data, int start, int length) {
        if (StringUtils.isBlank(data)) {
            Toast.makeText(ctx, Localization.translateDeprecated(owner.getContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (mode) {
            case 2:
                owner.openHashtagSearch(data);
                break;
            case 0:
                // The text is trimmed, then its first character is dropped, so " Xabc " becomes
                // "abc"; a one-character span gives an empty ID.
                owner.openAttendeeDetail(data.trim().substring(1));
                break;
            case 5:
                // start is the span's offset in the text and is passed through unchanged.
                owner.onSocialItemClick(data.trim(), start);
                break;
            case 4:
                ShareUtils.openLink(owner.getActivity(), data.trim());
                // Any mode other than 0, 2, 4 and 5 falls through and does nothing.
                break;
        }
    }
}
