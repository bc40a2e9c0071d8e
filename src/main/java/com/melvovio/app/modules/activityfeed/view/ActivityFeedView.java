/*
 * Shows an event's activity feed as a list built from posts stored in the local database, in one
 * of three scopes set by which ids are given: the comments of a parent post, the top-level posts
 * of a session, or the event overview. init reads the per-event feed settings and renders at once
 * from the database. startLoading asks ActivityFeedApi to fetch fresh posts, and, in the overview
 * when social feeds are on, social media too. It clears two ready flags that refreshIfReady checks
 * before rebuilding. The first row can be a bare Object marker for the write-a-post prompt, and
 * the adapter and click handler treat it apart from DataRecord posts. Like and share taps go
 * through IconClickListener, which writes changes back to the database and rebuilds the list.
 */
package com.melvovio.app.modules.activityfeed.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.activityfeedposts.FeedApi.ActivityFeedApi;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtils.ImageLoader;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A ListView that is also its own item-click listener; init registers it, so rows react to taps
 * only after init has run.
 */
public class ActivityFeedView extends ListView implements AdapterView.OnItemClickListener {

    /**
     * Callback for the host, run at the end of every refreshFeed once the adapter holds the new
     * rows.
     */
    public interface FeedListener {
        void onFeedUpdated();
    }

    /**
     * Optional; when null, refreshFeed skips the callback. Only the FeedListener constructor sets
     * it.
     */
    private FeedListener feedListener;

    /**
     * feedListener is assigned before init because init ends with refreshFeed, which calls the
     * listener. This path uses the four-argument init, so there is no header view.
     */
    public ActivityFeedView(FragmentActivity activity, String eventid, String sessionid, String parentpostid, FeedListener fl) {
        super(activity);
        feedListener = fl;
        init(activity, eventid, sessionid, parentpostid);
    }

    // Opens the login screen, restarting the app afterwards
    private void openLogin() {
        // Uses the activity field, so it only works after init; the result comes back with request
        // code 0.
        Intent i = Login.getLoginIntent(activity);
        i.putExtra("homebutton", true);
        i.putExtra("restart", true);
        activity.startActivityForResult(i, 0);
    }

    // Escapes single quotes for values placed inside SQL string literals
    private static String escapeSql(String value) {
        // Doubles each quote, so a'b becomes a''b inside the quoted literal; a null value stays
        // null, and String.format then writes the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rebuilds every row from the local database, with no network call. The order is the prompt
     * marker first (if comments are enabled), then posts newest first by timestampcreated.
     */
    final void refreshFeed() {
        ArrayList<Object> items = new ArrayList<Object>();

        if (commentsEnabled) {
            // The bare Object marks the prompt row; getView and onItemClick spot it because it is
            // not a DataRecord.
            items.add(new Object());
        }

        // Parent post -> Comments
        if (parentPostId != null) {
            String query = "posts";
            // Comment scope: every post whose parentpostid equals the parent post's id, newest
            // first.
            items.addAll(DatabaseHelper.selectWhere(query, "parentpostid", parentPostId, "DATETIME(timestampcreated) DESC"));
        }
        // Session -> Post in response to it
        else if (sessionId != null) {
            // Session scope: top-level posts only. The stored text 'null' in parentpostid is
            // matched as well as SQL NULL, so both forms count as having no parent.
            String query = String.format("SELECT * FROM posts WHERE sessionid == '%1$s' AND (parentpostid == 'null' OR parentpostid IS NULL) ORDER BY DATETIME(timestampcreated) DESC", escapeSql(sessionId));
            items.addAll(DatabaseHelper.rawQuery(query));
        }
        // Overview
        else {
            // Overview scope: event posts tied to no session and no parent, again treating the
            // text 'null' like SQL NULL.
            String query = String.format("SELECT * FROM posts WHERE eventid == '%1$s' AND (sessionid == 'null' OR sessionid IS NULL) AND (parentpostid == 'null' OR parentpostid IS NULL) ORDER BY DATETIME(timestampcreated) DESC", escapeSql(eventId));

            if (!socialFeedsEnabled) {
                // With social feeds off, only rows whose source is 'activityfeed' stay, so stored
                // twitter, facebook and instagram rows are left out.
                query = String.format("SELECT * FROM posts WHERE eventid == '%1$s' AND (sessionid == 'null' OR sessionid IS NULL) AND (parentpostid == 'null' OR parentpostid IS NULL) AND source== 'activityfeed' ORDER BY DATETIME(timestampcreated) DESC", escapeSql(eventId));
            }

            items.addAll(DatabaseHelper.rawQuery(query));
        }

        // The first call creates the adapter and adds the header. Later calls reuse the adapter,
        // so the header is added only once.
        if (adapter == null) {
            if (headerView != null) {
                addHeaderView(headerView);
            }
            adapter = new ActivityAdapter(getContext(), items, shareEnabled);
            setAdapter(adapter);
        } else {
            // setItems swaps the adapter's list reference; notifyDataSetChanged then makes the
            // ListView ask getCount and getView again.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }

        if (feedListener != null) {
            feedListener.onFeedUpdated();
        }
    }


    /**
     * Shared with IconClickListener; each like toggle assigns a new dialog here, and the API
     * callback dismisses it.
     */
    ProgressDialog progressDialog;
    /**
     * Both flags are cleared by startLoading; refreshIfReady rebuilds only when both are true
     * again.
     */
    boolean postsReady;
    boolean settingsReady;

    /**
     * Rebuilds only once posts and settings are both marked ready; otherwise it does nothing.
     */
    final void refreshIfReady() {
        if (postsReady && settingsReady) {
            refreshFeed();
        }
    }


    /**
     * Clears both flags first, so a rebuild waits for this round of loading. Posts are always
     * fetched; social media is fetched only in the overview scope with social feeds enabled.
     */
    public void startLoading() {
        postsReady = false;
        settingsReady = false;

        ActivityFeedApi.fetchPosts(activity, postsListener, eventId, sessionId, parentPostId);
        if (sessionId == null && parentPostId == null && socialFeedsEnabled) {
            ActivityFeedApi.fetchSocialMedia(activity, settingsListener, eventId);
        }
    }


    /**
     * Same as startLoading; the list keeps showing its current rows until a rebuild happens.
     */
    public void refresh() {
        startLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading through the parent accounts for the header row. The header's item is null,
        // matches neither branch, so tapping it does nothing.
        Object obj = parent.getItemAtPosition(position);

        if (obj instanceof DataRecord) {
            DataRecord item = (DataRecord) obj;

            // Native posts open the detail screen with this post as the parent, so the detail feed
            // shows its comments; shareEnabled is passed on so that screen matches this one.
            if (item.getText("source").equals("activityfeed")) {
                Intent i = new Intent();
                i.putExtra("eventid", item.getText("eventid"));
                i.putExtra("parentpostid", item.getText("postid"));
                i.putExtra("shareEnabled", shareEnabled);
                Navigator.open(activity, i, Navigator.postDetail,
                        Localization.translateDeprecated(activity, "activityfeed_title_detail"));

                return;
            }

            if (item.getText("source").equals("twitter")) {
                // When the twitter app is installed, setting its package sends the status URL
                // straight to it; otherwise the same URL goes to whatever handles web links. Each
                // external launch here first sets the skip-next-logout flag.
                if (isAppInstalled("com.twitter.android", activity)) {
                    PrefsHelper.FingerprintLogin.setSkipNextLogout(activity, true);
                    Intent twitterintent = new Intent(Intent.ACTION_VIEW);

                    twitterintent.setPackage("com.twitter.android");
                    twitterintent.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", item.getText("username"), item.getText("postid"))));
                    activity.startActivity(twitterintent);
                } else {
                    PrefsHelper.FingerprintLogin.setSkipNextLogout(activity, true);
                    Intent twitterintent = new Intent(Intent.ACTION_VIEW);
                    twitterintent.setData(Uri.parse(String.format("https://twitter.com/%1$s/status/%2$s", item.getText("username"), item.getText("postid"))));
                    activity.startActivity(twitterintent);
                }

                return;
            }

            if (item.getText("source").equals("facebook")) {
                // Facebook ids are split on underscores: an id of 123_456 opens
                // facebook.com/123/posts/456. An id with no underscore opens nothing, but the
                // click is still consumed.
                String[] fbArray = item.getText("postid").split("_");

                if (fbArray.length > 1) {
                    PrefsHelper.FingerprintLogin.setSkipNextLogout(activity, true);
                    Intent twitterintent = new Intent(Intent.ACTION_VIEW);
                    twitterintent.setData(Uri.parse(String.format("https://www.facebook.com/%1$s/posts/%2$s", fbArray[0], fbArray[1])));
                    activity.startActivity(twitterintent);
                }
                return;
            }

            if (item.getText("source").equals("instagram")) {
                PrefsHelper.FingerprintLogin.setSkipNextLogout(activity, true);
                Intent twitterintent = new Intent(Intent.ACTION_VIEW);
                // Instagram rows open their stored url field as is.
                twitterintent.setData(Uri.parse(item.getText("url")));
                activity.startActivity(twitterintent);
                return;
            }
        } else if (obj instanceof Object) {
            // The prompt row needs a logged-in user. After login the new-post screen gets the same
            // event, session and parent ids, so the new post lands in this feed's scope.
            if (!PreferenceHelper.isLoggedIn(activity)) {
                openLogin();
                return;
            }
            Intent i = new Intent();
            i.putExtra("eventid", eventId);
            i.putExtra("sessionid", sessionId);
            i.putExtra("parentpostid", parentPostId);
            i.putExtra("adjustResize", true);
            Navigator.open(activity, i, Navigator.newPost,
                    "");
        }
    }

    /**
     * Bound to one row's record when the cell is built; it handles the like icon and count text
     * (native posts only) and the share icon.
     */
    class IconClickListener implements OnClickListener {
        DataRecord item;

        public IconClickListener(DataRecord item) {
            this.item = item;
        }

        /**
         * Shows a loading dialog that cannot be cancelled until the API answers.
         */
        private void toggleLike() {
            // Dialog
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(Localization.translateDeprecated(activity, "general_alert_message_loading"));
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The target state is the opposite of the stored one: liked "1" gives false, and any
            // other or missing value gives true.
            final boolean newValue = !item.getTextOrDefault("liked", "0").equals("1");

            ActivityFeedApi.setLike(activity, new ActivityFeedApi.ActivityFeedListener() {
                @Override
                public void onResult(String status) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // A stored count of the text null counts as 0.
                    int likeCount = item.getTextOrDefault("numberoflikes", "0").equals("null") ? 0 : Integer.parseInt(item.getTextOrDefault("numberoflikes", "0"));

                    // Only a null status updates local data. Example: liked "0" and numberoflikes
                    // "4" give newValue true, so the row is stored as liked "1" with count "5".
                    // Any other status leaves the row unchanged, though the dialog is still
                    // dismissed.
                    if (status == null) {
                        // Switch increment
                        likeCount = (newValue) ? (likeCount + 1) : (likeCount - 1);

                        String likedValue = newValue ? "1" : "0";
                        DatabaseHelper.updateValue("posts", "liked", likedValue, "id", item.getText("id"));
                        DatabaseHelper.updateValue("posts", "numberoflikes", Integer.toString(likeCount), "id", item.getText("id"));
                        // Rereads the database so the changed icon and count appear; the ready
                        // flags are not checked here.
                        refreshFeed();
                    }
                }
            }, item.getText("eventid"), item.getText("postid"), newValue);
        }

        /**
         * Always shares the post text as plain text. For pictures it also tries to attach the
         * cached image file.
         */
        private void shareItem() {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            if (item.getText("type").equals("picture")) {

                String fileName = item.getText("url");
                File root = new File(Environment.getExternalStorageDirectory(),  "SharedImages");
                root.mkdirs();
                // The copy is named by the URL's hashCode under SharedImages in external storage,
                // so sharing the same picture again overwrites the same file.
                File outputFile = new File(root, String.valueOf(fileName.hashCode()));

                // The source is ImageLoader's cache file for this URL, so the picture must already
                // have been cached by displaying it.
                File f = new File(new ImageLoader(activity).getCachedFilePath(fileName));

                try {
                    File inFile = f;
                    File outFile = outputFile;

                    FileInputStream fis = new FileInputStream(inFile);
                    FileOutputStream fos = new FileOutputStream(outFile);
                    int c;

                    byte[] buffer = new byte[1024];

                    while ((c = fis.read(buffer)) != -1) {
                        fos.write(buffer, 0, c);
                    }

                    fis.close();
                    fos.close();

                    sendIntent.setType("image/*");
                    Uri uriToFile = Build.VERSION.SDK_INT >= 24
                            ? FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", outputFile)
                            : Uri.fromFile(outputFile);


                    // Lets the receiving app read the content URI.
                    sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, uriToFile);

                } catch (Exception e) {
                    // Any exception is only printed; the share below still goes ahead with the
                    // text.
                    e.printStackTrace();
                }

            }

            sendIntent.putExtra(Intent.EXTRA_TEXT, item.getText("text"));
            activity.startActivity(sendIntent);
            // Logged after the chooser starts, with the row's id as the label.
            Analytics.tracker.trackEvent("share", "activityfeedsettings", item.getText("id"));
        }

        @Override
        public void onClick(View v) {
            // Both like and share require login; otherwise the login screen opens and the tap is
            // dropped.
            if (!PreferenceHelper.isLoggedIn(activity)) {
                openLogin();
                return;
            }
            switch (v.getId()) {
                case R.id.likesTxt:
                case R.id.likes:
                    toggleLike();
                    break;
                case R.id.share:
                    shareItem();
                    break;
            }
        }
    }

    /**
     * Keeps its own items list; getCount and getItem read this field, so setItems is what changes
     * the rows shown.
     */
    private class ActivityAdapter extends ArrayAdapter<Object> {
        private ArrayList<Object> items;
        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private SimpleDateFormat dateFormat;


        // Drawables
        private Drawable likeIcon;
        private Drawable likedIcon, commentIcon, shareIcon, likeIconGrey, likedIconGrey, commentIconGrey;
        private Drawable messageIcon, twitterIcon, facebookIcon, instagramIcon;

        private int avatarSize, avatarPadding;
        private boolean showShare;

        public ActivityAdapter(Context context, List<Object> items, boolean share) {
            super(context, 0, items);
            // The constructor copies the passed list, so later changes to the caller's list do not
            // affect the adapter.
            this.items = new ArrayList<Object>();
            this.items.addAll(items);
            this.inflater = LayoutInflater.from(context);
            this.imageLoader = new ImageLoader(context);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Icons
            likeIcon = ViewStyler.tintDrawable(context, R.drawable.likes, ThemeColors.getColor("actionImageOverlayColor"));
            likedIcon = ViewStyler.tintDrawable(context, R.drawable.liked, ThemeColors.getColor("actionImageOverlayColor"));
            commentIcon = ViewStyler.tintDrawable(context, R.drawable.comments, ThemeColors.getColor("actionImageOverlayColor"));
            shareIcon = ViewStyler.tintDrawable(context, R.drawable.icon_share_big, ThemeColors.getColor("actionImageOverlayColor"));
            // Light-grey set used on rows from external sources.
            likeIconGrey = ViewStyler.tintDrawable(context, R.drawable.likes_grey, Color.parseColor("#E6E6E6"));
            likedIconGrey = ViewStyler.tintDrawable(context, R.drawable.liked_grey, Color.parseColor("#E6E6E6"));
            commentIconGrey = ViewStyler.tintDrawable(context, R.drawable.comments_grey, Color.parseColor("#E6E6E6"));

            // Source type icons
            messageIcon = ThemeColors.getColor("actionImageOverlayColor") == Color.WHITE ? ViewStyler.tintDrawable(context, R.drawable.icon_activity_message, ThemeColors.getColor("actionImageOverlayColor")) : ViewStyler.tintDrawable(context, R.drawable.icon_activity_message, ThemeColors.getColor("navbarColor"));
            twitterIcon = ThemeColors.getColor("actionImageOverlayColor") == Color.WHITE ? ViewStyler.tintDrawable(context, R.drawable.icon_activity_twitter, ThemeColors.getColor("actionImageOverlayColor")) : ViewStyler.tintDrawable(context, R.drawable.icon_activity_twitter, ThemeColors.getColor("navbarColor"));
            facebookIcon = ThemeColors.getColor("actionImageOverlayColor") == Color.WHITE ? ViewStyler.tintDrawable(context, R.drawable.icon_activity_facebook, ThemeColors.getColor("actionImageOverlayColor")) : ViewStyler.tintDrawable(context, R.drawable.icon_activity_facebook, ThemeColors.getColor("navbarColor"));
            instagramIcon = ThemeColors.getColor("actionImageOverlayColor") == Color.WHITE ? ViewStyler.tintDrawable(context, R.drawable.icon_activity_instagram, ThemeColors.getColor("actionImageOverlayColor")) : ViewStyler.tintDrawable(context, R.drawable.icon_activity_instagram, ThemeColors.getColor("navbarColor"));

            // Passed to loadImage, together with avatarPadding, for post pictures.
            avatarSize = TextFormatter.dpToPx(160.0F, activity);
            avatarPadding = 0;


            this.showShare = share;
        }

        public void setItems(ArrayList<Object> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retval = convertView;
            Object obj = getItem(position);
            if (obj instanceof DataRecord) {
                DataRecord item = (DataRecord) obj;
                // A new cell is inflated for every post row, so no state carries over from
                // convertView.
                retval = inflater.inflate(R.layout.cell_feed, parent, false);

                // Getting all views
                ImageView imagetype = (ImageView) retval.findViewById(R.id.imagetype);
                ImageView image = (ImageView) retval.findViewById(R.id.image);
                TextView initials = (TextView) retval.findViewById(R.id.initial);
                ImageView icon = (ImageView) retval.findViewById(R.id.icon);
                TextView name = (TextView) retval.findViewById(R.id.name);
                TextView time = (TextView) retval.findViewById(R.id.time);
                TextView text = (TextView) retval.findViewById(R.id.text);
                TextView likesTxt = (TextView) retval.findViewById(R.id.likesTxt);
                ImageView likes = (ImageView) retval.findViewById(R.id.likes);
                TextView commentsTxt = (TextView) retval.findViewById(R.id.commentsTxt);
                ImageView comments = (ImageView) retval.findViewById(R.id.comments);
                View sharelayout = retval.findViewById(R.id.ll_share);
                ImageView share = (ImageView) retval.findViewById(R.id.share);

                // With likes disabled by the event settings, the like count and icon are hidden on
                // every row.
                if (!likesEnabled) {
                    likesTxt.setVisibility(View.GONE);
                    likes.setVisibility(View.GONE);
                }

                if (item.getText("source").equals("activityfeed")) {
                    imagetype.setImageDrawable(messageIcon);
                } else if (item.getText("source").equals("twitter")) {
                    imagetype.setImageDrawable(twitterIcon);
                } else if (item.getText("source").equals("facebook")) {
                    imagetype.setImageDrawable(facebookIcon);
                } else if (item.getText("source").equals("instagram")) {
                    imagetype.setImageDrawable(instagramIcon);
                } else {
                    // An unknown source shows no badge.
                    imagetype.setImageDrawable(null);
                }

                // In the comment scope the left column is hidden.
                if (parentPostId != null) {
                    retval.findViewById(R.id.leftview).setVisibility(GONE);
                }

                // Picture (if any)
                if (item.getText("type").equals("picture")) {
                    imageLoader.loadImage(item.getText("url"), image, avatarSize, avatarPadding);
                    image.setVisibility(VISIBLE);
                } else {
                    image.setVisibility(GONE);
                }

                // Image or initials
                String avatarUrl = item.getTextOrDefault("imageurl", "null");

                // A missing avatar or the text null shows initials. The source is, in order: first
                // name plus name, then username, then the localized anonymous label, all
                // upper-cased before getInitials.
                if (avatarUrl.equals("null")) {
                    icon.setVisibility(GONE);
                    if (!item.getTextOrDefault("firstname", "null").equals("null")) {
                        initials.setText(TextFormatter.getInitials((item.getText("firstname") + " " + item.getText("name")).toUpperCase(Locale.getDefault())));
                    } else if (!item.getTextOrDefault("username", "null").equals("null")) {
                        initials.setText(TextFormatter.getInitials(item.getText("username").toUpperCase(Locale.getDefault())));
                    } else {
                        initials.setText(TextFormatter.getInitials(Localization.translateDeprecated(activity, "activityfeed_label_anonymous").toUpperCase(Locale.getDefault())));
                    }
                } else {
                    initials.setVisibility(GONE);
                    // Facebook avatar URLs are moved to https; other sources load as stored.
                    String parsedAvatarUrl = item.getText("source").equals("facebook") ? avatarUrl.replace("http://", "https://") : avatarUrl;
                    imageLoader.loadImage(parsedAvatarUrl, icon, icon.getLayoutParams().height, icon.getLayoutParams().width);
                }


                String dateString = "";

                try {
                    // Parses with the view's GMT formatter. If parsing fails, the stack trace is
                    // printed and the time label stays empty.
                    Date date = ActivityFeedView.this.dateFormat.parse(item.getText("timestampcreated"));
                    TimeZone tz = TimeZone.getDefault();
                    dateString = AppDateFormatter.formatTime(activity, date);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same name order as the initials above, so the label and initials always come
                // from the same field.
                if (!item.getTextOrDefault("firstname", "null").equals("null")) {
                    name.setText(item.getText("firstname") + " " + item.getText("name"));
                } else if (!item.getTextOrDefault("username", "null").equals("null")) {
                    name.setText(item.getText("username"));
                } else {
                    name.setText(Localization.translateDeprecated(activity, "activityfeed_label_anonymous"));
                }


                time.setText(dateString);
                text.setText(item.getText("text"));

                // Native posts get theme-coloured like and comment icons; external posts get the
                // grey ones, with the liked state still shown.
                if (item.getText("source").equals("activityfeed")) {
                    likesTxt.setTextColor(ThemeColors.getColor("seperatorBackgroundColor"));
                    likes.setImageDrawable(item.getTextOrDefault("liked", "0").equals("1") ? likedIcon : likeIcon);

                    commentsTxt.setTextColor(ThemeColors.getColor("seperatorBackgroundColor"));
                    comments.setImageDrawable(commentIcon);
                } else {
                    likesTxt.setTextColor(Color.parseColor("#E6E6E6"));
                    likes.setImageDrawable(item.getTextOrDefault("liked", "0").equals("1") ? likedIconGrey : likeIconGrey);

                    commentsTxt.setTextColor(Color.parseColor("#E6E6E6"));
                    comments.setImageDrawable(commentIconGrey);
                }

                commentsTxt.setText(item.getTextOrDefault("numberofcomments", "0"));
                likesTxt.setText(item.getTextOrDefault("numberoflikes", "0"));

                // A comment count of the text null hides the comment count and icon; any other
                // value shows them.
                if (item.getTextOrDefault("numberofcomments", "0").equals("null")) {
                    commentsTxt.setVisibility(GONE);
                    comments.setVisibility(GONE);

                } else {
                    commentsTxt.setVisibility(VISIBLE);
                    comments.setVisibility(VISIBLE);
                }

                // Disabled comments override the check above and hide both in all cases.
                if (!commentsEnabled) {
                    commentsTxt.setVisibility(GONE);
                    comments.setVisibility(GONE);
                }

                // Only native posts get a like listener; for others null is set, so their like
                // views do nothing.
                OnClickListener I = item.getText("source").equals("activityfeed") ? new IconClickListener(item) : null;
                likesTxt.setOnClickListener(I);
                likes.setOnClickListener(I);

                if (showShare) {
                    sharelayout.setVisibility(VISIBLE);
                    share.setImageDrawable(shareIcon);
                    // The share listener is attached for every source when sharing is enabled.
                    share.setOnClickListener(new IconClickListener(item));
                } else {
                    sharelayout.setVisibility(GONE);
                }

                // Rows that carry a parentpostid, that is comments, hide the whole action bar.
                if (item.hasValue("parentpostid")) {
                    retval.findViewById(R.id.actions).setVisibility(GONE);
                }
            } else if (obj instanceof Object) {
                // Prompt row. In the comment scope its text area is four lines tall.
                retval = inflater.inflate(R.layout.cell_feed_mind, parent, false);

                if (parentPostId != null) {
                    TextView textview = (TextView) retval.findViewById(R.id.text);
                    textview.setLines(4);
                }

                TextView text = (TextView) retval.findViewById(R.id.text);
                text.setText(Localization.translateDeprecated(activity, "activityfeed_action_comment"));

                ImageView icon = (ImageView) retval.findViewById(R.id.icon);
                // For a logged-in user, their avatar comes from the attendees row with their user
                // id, shown only when imageurl has a value.
                if (PreferenceHelper.isLoggedIn(getContext())) {
                    DataRecord attendee = DatabaseHelper.selectFirst("attendees", "id", PreferenceHelper.getUserId(getContext()));
                    if (attendee.hasValue("imageurl")) {
                        icon.setVisibility(VISIBLE);
                        imageLoader.loadImage(attendee.getText("imageurl"), icon, icon.getLayoutParams().height, icon.getLayoutParams().width);
                    }
                }
            }

            // Styling is applied to every cell, post or prompt, before it is returned.
            ViewStyler.styleViewGroup((ViewGroup) retval);
            return retval;
        }
    }

    /**
     * True when the package manager finds the package; NameNotFoundException means it is not
     * installed.
     */
    private boolean isAppInstalled(String uri, Context activity) {
        PackageManager pm = activity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    /**
     * Null until the first refreshFeed, which uses that to decide between creating the adapter and
     * updating it.
     */
    private ActivityAdapter adapter;
    FragmentActivity activity;
    private View headerView;
    /**
     * Both listeners are created with this view at construction; startLoading hands them to
     * ActivityFeedApi.
     */
    private ActivityFeedApi.ActivityFeedListener postsListener = new PostsListener(this);
    private ActivityFeedApi.ActivityFeedListener settingsListener = new SettingsListener(this);

    /**
     * GMT formatter for timestampcreated values, used by the adapter when it formats each row's
     * time.
     */
    private SimpleDateFormat dateFormat;

    // Settings
    private String eventId;
    String sessionId;
    String parentPostId;
    /**
     * These three default to true and are replaced by init from the event's feed settings.
     */
    private boolean likesEnabled = true;
    private boolean commentsEnabled = true;
    boolean socialFeedsEnabled = true;

    /**
     * Stays false until init asks ModuleNames; it also sets the adapter's showShare when the
     * adapter is created.
     */
    private boolean shareEnabled = false;

    private String storedValue;

    /**
     * Same as the five-argument init with no header view.
     */
    public void init(FragmentActivity activity, String eventid, String sessionid, String parentpostid) {
        init(activity, eventid, sessionid, parentpostid, null);
    }

    /**
     * Constructor with a header and no feed listener; the header is added on the first
     * refreshFeed.
     */
    public ActivityFeedView(FragmentActivity activity, String eventid, String sessionid, String parentpostid, View headerView) {
        super(activity);
        init(activity, eventid, sessionid, parentpostid, headerView);
    }

    /**
     * The XML constructors do not call init, so init must be called before the feed is shown or
     * tapped, since activity, the scope ids and the click listener are unset until then.
     */
    public ActivityFeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityFeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The scope ids and header are set before the settings are read and refreshFeed runs, because
     * the query chosen and the header attach depend on them.
     */
    public void init(FragmentActivity activity, String eventid, String sessionid, String parentpostid, View headerView) {
        this.activity = activity;
        setDividerHeight(TextFormatter.dpToPx(0.0F, activity));
        setOnItemClickListener(this);
        eventId = eventid;
        sessionId = sessionid;
        parentPostId = parentpostid;
        this.headerView = headerView;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        storedValue = DeviceInfo.getStoredValue(activity, EventManager.getInstance().getCurrentId());

        DataRecord settings = DatabaseHelper.selectFirst("activityfeedsettings", "eventid", eventId);
        // A missing flag or "0" leaves a feature on; any other value, such as "1", turns it off.
        likesEnabled = settings.getTextOrDefault("disable_likes", "0").equals("0");
        commentsEnabled = settings.getTextOrDefault("disable_comments", "0").equals("0");
        socialFeedsEnabled = settings.getTextOrDefault("disable_socialfeeds", "0").equals("0");
        // Sharing depends on ModuleNames.hasSocialShare for the current event id, not on the feed
        // settings row.
        shareEnabled = ModuleNames.hasSocialShare("94", EventManager.getInstance().getCurrentId());

        // Renders at once from local data, so the list is filled before any network fetch that
        // startLoading starts.
        refreshFeed();
    }

}
