/*
 * Handles the response to a request made by AddPostFragment. It always dismisses the owner's
 * progress first. A non-blank String response is taken as the new item's id and sent back to the
 * calling activity as an OK result of type KEY_COMMENT_SUCCESS, after which that activity
 * finishes. Any other response shows a translated "something went wrong" toast.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;

class CommentResultCallback implements AppConstants.IResponseCallBack
{
    @Override
    public void onResponse(Object o, Object response)
    {
        try
        {
            owner.dismissProgress();
            String id = null;
            // Responses that are not Strings leave id null, so they count as failures.
            if (response instanceof String)
            {
                id = (String) response;
            }
            if (StringUtils.isBlank(id))
            {
                Toast.makeText(owner.getActivity(), Localization.translateDeprecated(owner.getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();

            }
            else
            {
                // The fragment may already be detached when the response arrives. In that case no
                // result is set.
                if (owner.getActivity() != null)
                {
                    Intent intent = new Intent();
                    intent.putExtra("type", "KEY_COMMENT_SUCCESS");
                    intent.putExtra("KEY_EXTRA_DATA", id);
                    owner.getActivity().setResult(Activity.RESULT_OK, intent);
                    owner.getActivity().finish();
                }

            }
        }
        catch (Exception e)
        {
        }
    }

    CommentResultCallback(AddPostFragment owner)
    {
        this.owner = owner;
    }

    final AddPostFragment owner;
}
