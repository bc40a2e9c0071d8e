package com.melvovio.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.melvovio.app.utils.dialog.DialogHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook for the photo share module (39): the page's photos, a photo upload with a message and a
 * link posted on the user's wall, through the Graph API whose address is the facebook_graph_url
 * setting; and the dialog in which the user writes the message of a post.
 */
public class FacebookShare {

    /** The message of a post: a text field and a send button (SendMessageClickListener). */
    public static class FBPostDialog extends Dialog {
        EditText messageInput;
        final DialogHelper.DialogListener listener;

        public FBPostDialog(Context context, DialogHelper.DialogListener listener) {
            super(context);
            this.listener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dialog_fb_post);
            messageInput = (EditText) findViewById(R.id.edittext);
            messageInput.setHint(Localization.translateDeprecated(getContext(), "facebookshare_label_message"));
            Button send = (Button) findViewById(R.id.submit);
            send.setText(Localization.translateDeprecated(getContext(), "facebookshare_action_post"));
            send.setOnClickListener(new SendMessageClickListener(this));
        }
    }

    public static String graphUrl(Context context, String path) {
        return context.getString(R.string.facebook_graph_url) + path;
    }

    /** The page's photos (Graph "page/photos": picture, source, name), or an empty list. */
    public static JSONArray getPhotos(Context context, String page) {
        try {
            return new JSONObject(AppDataClient.getWithQuery(graphUrl(context, page + "/photos"), null, false)).getJSONArray("data");
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("Facebook", "No photos: " + e.getMessage());
            return new JSONArray();
        }
    }

    /** Puts a link with a message on the user's wall (Graph "me/feed"); true when it is there. */
    public static boolean postLink(Context context, String link, String message) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("link", link));
        params.add(new BasicNameValuePair("message", message == null ? "" : message));
        try {
            return new JSONObject(AppDataClient.postParams(graphUrl(context, "me/feed"), params, false)).has("id");
        } catch (Exception e) {
            AppConfig.Dev.logWithTag("Facebook", "Not posted: " + e.getMessage());
            return false;
        }
    }
}
