/*
 * Shows one activity-feed post with its comment list, loads both in a background task, and wires
 * the like, comment, share, profile, image, mention and social-source actions. onCreate reads the
 * post id from the arguments and starts LoadPostDetailTask. The task reads the event's feed
 * settings, hands the post to showPost through onProgressUpdate, and hands the comment page to
 * showComments. The fields post, comments, likesDisabled and commentsDisabled are shared by the
 * task, the adapter and the click handlers, and post stays null until a load publishes it. A
 * comment returned from the comment screen is appended locally, and allowsBackNavigation puts the
 * changed counts into the activity's result.
 */
package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.LogUtils.Dev;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.ShareUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.app.views.MelvovioTextView;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view it wires and as the pull-to-refresh listener.
 * A single onClick dispatches on the view id, and most targets carry the post record as their tag.
 */
public class PostDetailFragment extends BaseFragment implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView commentsList;
    private RoundedImageView profilePicture;
    private TextView initialsText;
    private TextView nameText;
    private ImageView postImage;
    private MelvovioTextView postText;
    private TextView likeCountText;
    private ImageView likeIcon;
    private TextView replyCountText;
    private ImageView replyIcon;
    private ImageView shareIcon;
    private TextView commentsCountText;
    private TextView postTimeText;
    private ImageView postTypeIcon;
    private TextView likeDetailText;
    private ImageView likeDetailIcon;
    private TextView locationText;

    /**
     * Read from the KEY_EXTRA_DATA argument in onCreate; a blank id finishes the activity before
     * any load starts.
     */
    private String postId;
    /**
     * Set only by showPost, so click handlers and helpers that read post.values see null until the
     * first load has published the post.
     */
    private DataRecord post;
    /**
     * Parses server timestamps of the form "yyyy-MM-dd HH:mm:ss" in UTC; it is null until onCreate
     * creates it.
     */
    private SimpleDateFormat dateFormat;

    /**
     * At most one load runs at a time; loadPost decides whether a new request cancels this one or
     * is skipped. It is not cleared when a load finishes, only in onPause and loadPost.
     */
    private LoadPostDetailTask loadTask;
    /**
     * Backing list that CommentAdapter reads directly. It is null until the first non-empty result
     * and is set back to null in onPause.
     */
    private List<DataRecord> comments;
    private CommentAdapter commentAdapter;
    boolean commentsLoaded;
    private HashMap<String, String> mentionIds;

    private View likeView;
    private View replyView;
    private View shareView;
    private View postImageTextView;
    private SwipeRefreshLayout swipeRefresh;
    private ShareHelper.ShareTask shareTask;

    int pendingReplyCount;
    int pendingCommentCount;
    private boolean likesDisabled;
    private boolean commentsDisabled;
    /**
     * Holds the post's ReplyCount after addReply bumps it; allowsBackNavigation sends it back to
     * the caller.
     */
    private String commentCount;
    /**
     * Package-visible, so code outside this class can set it; when non-blank, allowsBackNavigation
     * reports it as KEY_LIKE_COUNT.
     */
    String likeCount;
    String likedByUser;
    /**
     * Offset of the comment page last requested; refresh and resume reset it to 0, and
     * updateCommentCount sets it to the current list size.
     */
    private int commentTotal = 0;
    int pendingLikeCount;
    /**
     * Comes from the "shareEnabled" argument and controls both the share button in showPost and
     * the menu item in onCreateOptionsMenu.
     */
    private boolean shareEnabled = false;
    /**
     * Holds the post to share while the storage permission dialog is open;
     * onRequestPermissionsResult uses it and clears it.
     */
    private DataRecord pendingSharePost;
    /**
     * Theme text color taken in onCreateView and handed to CommentAdapter, which passes it on to
     * every row it creates.
     */
    private int textColor;

    /**
     * Both flags start false, so like and comment controls are shown until the event's feed
     * settings turn them off.
     */
    public PostDetailFragment() {
        likesDisabled = false;
        commentsDisabled = false;
    }

    /**
     * Loads the post and one page of comments off the UI thread. The progress value is the post
     * record and the result is the comment list. It holds the fragment only weakly, so it does not
     * keep the fragment reachable, and each callback first checks owner.get() for null.
     */
    private static class LoadPostDetailTask extends AsyncTask<String, DataRecord, List<DataRecord>> {
        private WeakReference<PostDetailFragment> owner;
        private  boolean includePost;
        /**
         * Comment offset this task was started with; loadPost compares it, through getCount, with
         * the offset of a new request.
         */
        private int offset;

        public int getCount(){
            return offset;
        }

        @Override
        protected void onProgressUpdate(DataRecord... values) {
            super.onProgressUpdate(values);
            // A null record or a collected fragment is logged and ignored, leaving the loading
            // spinner visible.
            if (owner.get() == null || values[0] == null) {
                Dev.logWithTag("TC: ActivityFeedFragment",
                        "Post Details UI Or Details not available");
                return;
            }

            owner.get().showPost(values[0]);
        }

        private LoadPostDetailTask(PostDetailFragment owner, boolean includePost, int offset) {
            this.owner = new WeakReference<>(owner);
            this.includePost = includePost;
            this.offset = offset;
        }

        @Override
        protected List<DataRecord> doInBackground(String... params) {
            if (owner.get() == null) {
                return null;
            }

            // The disable flags are written onto the fragment before publishProgress, so showPost,
            // which runs later on the UI thread, reads the current settings.
            DataRecord settings =
                    DatabaseHelper.getRecord("activityfeedsettings",
                            "eventid",
                            EventManager.getInstance().getEventId());

            // Only the exact value "1" disables a feature; a missing setting defaults to "0", and
            // any other value leaves the feature enabled.
            String disabledLikes = settings.getText("disable_likes", "0");
            owner.get().likesDisabled = "1".equals(disabledLikes);

            String disableComments = settings.getText("disable_comments", "0");
            owner.get().commentsDisabled = "1".equals(disableComments);

            // Paging loads pass false and fetch comments only, so the post already on screen is
            // not re-rendered.
            if(includePost){
                DataRecord record = new ResponseLoader().loadPost(owner.get().getContext().getApplicationContext(), params[0]);
                publishProgress(record);
            }

            // Checked between the two requests, so a cancelled task skips the comment request
            // after the post has been fetched.
            if (isCancelled()) {
                return null;
            }

            // The offset goes to the server as a string; with 20 comments already loaded the next
            // page is requested with "20".
            String lastId = String.valueOf(offset);

            return new ResponseLoader().loadComments(owner.get().getContext().getApplicationContext(), params[0], lastId);
        }

        @Override
        protected void onPostExecute(List<DataRecord> dataRecords) {
            super.onPostExecute(dataRecords);
            if (owner.get() == null) {
                Dev.logWithTag("TC: ActivityFeedFragment",
                        "Comments UI not available");
                return;
            }

            // includePost doubles as the replace flag: a full load swaps in the first page, and a
            // paging load appends to the list.
            owner.get().showComments(dataRecords, includePost);
        }

        @Override
        protected void onCancelled(List<DataRecord> dataRecords) {
            super.onCancelled(dataRecords);
            if (owner.get() == null) {
                Dev.logWithTag("TC: ActivityFeedFragment",
                        "Comments UI not available");
                return;
            }

            // Runs instead of onPostExecute after cancel; when doInBackground returned null,
            // showComments returns on the null list and nothing changes.
            owner.get().showComments(dataRecords, true);
        }
    }

    /**
     * Caches the views of one layout_post_comment_item row. The shared styles are applied first
     * and the theme text color afterwards, so the rows end up with that color, and links inside a
     * comment are drawn in blue.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {
        private TextView commentTimeText;
        private RoundedImageView profileImage;
        private TextView initialsText;
        private TextView nameText;
        private TextView commentText;

        public CommentViewHolder(View itemView, int textColor) {
            super(itemView);

            commentTimeText = itemView.findViewById(R.id.tv_comment_time);
            profileImage = itemView.findViewById(R.id.iv_comment_user_profile_picture);
            initialsText = itemView.findViewById(R.id.tv_comment_user_initial);
            nameText = itemView.findViewById(R.id.tv_comment_user_name);
            commentText = itemView.findViewById(R.id.tv_comment);

            ViewStyler.applyStyles((ViewGroup) itemView);

            commentTimeText.setTextColor(textColor);
            initialsText.setTextColor(textColor);
            nameText.setTextColor(textColor);
            commentText.setTextColor(textColor);
            commentText.setLinkTextColor(Color.BLUE);
        }
    }

    /**
     * Shows the owner's comments list itself rather than a copy, so showComments changes that list
     * and then calls notifyDataSetChanged. The fragment is held weakly, and binding or counting
     * does nothing useful once it is gone.
     */
    private static class CommentAdapter extends RecyclerView.Adapter<CommentViewHolder> {
        private WeakReference<PostDetailFragment> owner;
        private int textColor;

        private CommentAdapter(PostDetailFragment owner, int textColor) {
            this.owner = new WeakReference<>(owner);
            this.textColor = textColor;
        }

        @Override
        public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.layout_post_comment_item, parent, false);
            return new CommentViewHolder(view, textColor);
        }

        @Override
        public void onBindViewHolder(CommentViewHolder holder, int position) {
            if (owner.get() == null) {
                return;
            }

            // The "name" key holds the last name, the same as in showPost.
            DataRecord item = owner.get().comments.get(position);
            String firstName = item.values.get("FirstName");
            String lastName = item.values.get("name");
            String pictureUrl = item.values.get("imageurl");
            // With no picture URL the row shows initials built from first and last name; otherwise
            // the image is loaded, with icon_exhibitors as the fallback drawable.
            if (StringUtils.isBlank(pictureUrl)) {
                holder.profileImage.setVisibility(View.GONE);
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText(StringUtils.initials(firstName, lastName));
            } else {
                holder.profileImage.setVisibility(View.VISIBLE);
                holder.initialsText.setVisibility(View.GONE);

                if (owner.get() != null) {
                    ImageUtil.loadImageWithSize(owner.get().getContext(), holder.profileImage, pictureUrl,
                                                R.drawable.icon_exhibitors);
                }
            }

            // The display name is "First Last". Only when both parts are blank does it fall back
            // to UserName; for example FirstName "Ann" with no last name gives "Ann ", which is
            // not blank, so UserName is not used.
            StringBuilder builder = new StringBuilder();

            if (!StringUtils.isBlank(firstName)) {
                builder.append(firstName).append(" ");
            }

            if (!StringUtils.isBlank(lastName)) {
                builder.append(lastName);
            }

            if (StringUtils.isBlank(builder.toString())) {
                String userName = item.getText("UserName", "");
                if (!StringUtils.isBlank(userName)) {
                    builder.append(userName);
                }
            }

            holder.nameText.setText(builder);

            String text = item.values.get("PostText");
            if (StringUtils.isBlank(text)) {
                holder.commentText.setVisibility(View.GONE);
            } else {
                holder.commentText.setVisibility(View.VISIBLE);
                // PostText arrives URL-encoded; "Hello+world%21" decodes to "Hello world!". If
                // decoding throws, the raw text is shown unchanged.
                try {
                    text = URLDecoder.decode(text, "UTF-8");
                } catch (Exception ignored) {
                }
                holder.commentText.setText(text);
                ViewStyler.linkifyText(holder.commentText, text);
            }

            // The raw timestamp is shown first and replaced by a short elapsed-time text once it
            // parses. A parse failure hides the time, and if the fragment is gone the raw value
            // stays.
            String timeStamp = item.values.get("TimeStampCreated");
            if (StringUtils.isBlank(timeStamp)) {
                holder.commentTimeText.setVisibility(View.GONE);
            } else {
                holder.commentTimeText.setVisibility(View.VISIBLE);
                holder.commentTimeText.setText(timeStamp);

                if (owner.get() != null) {
                    try {
                        Date date = owner.get().dateFormat.parse(timeStamp);
                        String dateText = AppDateFormatter.formatElapsedShort(owner.get().getContext(), date.getTime());
                        holder.commentTimeText.setVisibility(View.VISIBLE);
                        holder.commentTimeText.setText(dateText);
                    } catch (ParseException e) {
                        holder.commentTimeText.setVisibility(View.GONE);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero while the fragment is gone or comments is null, which is the case
            // before the first result and after onPause.
            return owner.get() != null && owner.get().comments != null ? owner.get().comments.size() : 0;
        }
    }


    private void openTwitterStatus(String userName, String statusId) {
        if (StringUtils.isBlank(userName) || StringUtils.isBlank(statusId)) {
            return;
        }

        final String url = String.format("https://twitter.com/%1$s/status/%2$s", userName, statusId);

        // Open in Browser or Twitter app

        if (isPackageInstalled(getContext().getApplicationContext(), "com.twitter.android")) {
            PrefsHelper.FingerprintLogin.setSkipNextLogout(getContext(), true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.twitter.android");
            intent.setData(Uri.parse(url));

            // The package can be installed yet have no activity for this VIEW intent; calling
            // startActivity then would throw ActivityNotFoundException, so the browser is used
            // instead.
            if (getContext().getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA) == null) {
                PostDetailFragment.this.openInBrowser(url);
            } else {
                startActivity(intent);
            }
        } else {
            openInBrowser(url);
        }
    }

    private void openTwitterHashtag(String resource) {
        final String url = "https://twitter.com/hashtag/" + resource;

        // Open in Browser or Twitter app
        if (isPackageInstalled(getContext().getApplicationContext(), "com.twitter.android")) {
            PrefsHelper.FingerprintLogin.setSkipNextLogout(getContext(), true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.twitter.android");
            intent.setData(Uri.parse(url));

            if (getContext().getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA) == null) {
                PostDetailFragment.this.openInBrowser(url);
            } else {
                startActivity(intent);
            }
        } else {
            openInBrowser(url);
        }
    }

    /**
     * Uses the post's own PostId rather than the tapped resource, split on "_": "123_456" opens
     * page 123, post 456. A blank PostId does nothing, and post must already be loaded.
     */
    private void openFacebookPostById(String resource) {
        final String postId = post.values.get("PostId");
        if (StringUtils.isBlank(postId)) {
            return;
        }

        final String[] postParts = postId.split("_");
        openFacebookPost(postParts);
    }

    /**
     * The tapped text must match a key built in showPost exactly; an unknown mention shows the
     * generic error toast.
     */
    private void openUserDetail(String mentionText, int index) {
        final String attendeeCmsId = mentionIds != null ? mentionIds.get(mentionText) : null;
        if (StringUtils.isBlank(attendeeCmsId)) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        // Missing Permission for details

        if (!UserUtils.PreferenceHelper.isLoggedIn(getContext()) &&
            UserUtils.PreferenceHelper.getLoginSetting(getContext()).equals("loginenabled")) {
            Log.i("TC: Leaderboard", "No permission for details");
            return;
        }


        Intent intent = new Intent();
        intent.putExtra("id", attendeeCmsId);
        Navigator.open(
                getActivity(),
                intent,
                Navigator.ATTENDEE_DETAIL,
                Localization.translateDeprecated(getActivity(), "attendee_title_detail")
        );
    }

    /**
     * Opens the post's own status: UserName serves as the Twitter handle and PostId as the status
     * id.
     */
    private void openTwitterPost(String resource) {
        final String postId = post.values.get("PostId");
        final String twitterHandle = post.values.get("UserName");

        openTwitterStatus(twitterHandle, postId);
    }

    /**
     * A blank URL shows the generic error toast and no network shows the no-internet toast;
     * otherwise the trimmed URL goes to any app that handles VIEW.
     */
    private void openInBrowser(String url) {
        if (StringUtils.isBlank(url)) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
    }

    /**
     * Called with the text of a comment the user has just posted. It bumps ReplyCount in the post
     * and on screen, for example "4" to "5", and appends a local reply record. A blank or
     * non-numeric count leaves everything unchanged.
     */
    private void addReply(String replyMessage) {
        if (post == null) {
            return;
        }

        final String replyCountText = post.values.get("ReplyCount");
        if (StringUtils.isBlank(replyCountText)) {
            return;
        }

        try {
            int replyCount = Integer.parseInt(replyCountText);
            replyCount++;

            post.values.put("ReplyCount", String.valueOf(replyCount));

            PostDetailFragment.this.replyCountText.setText(String.valueOf(replyCount));
            replyIcon.setAlpha(0.2f);

            DataRecord reply = new ResponseLoader().createReply(replyMessage);
            List<DataRecord> list = new ArrayList<>();
            list.add(reply);

            // Appends with replace false, so comments already loaded stay; if the list was reset
            // it starts with just this reply.
            showComments(list, false);

            // Saved so that allowsBackNavigation can pass the new count back to the caller.
            commentCount = post.values.get("ReplyCount");
        } catch (NumberFormatException ignored) {

        }
    }

    /**
     * Target of the view-on-social bar: Twitter and Facebook posts open their source, and every
     * other type, Instagram included, does nothing.
     */
    private void openSocialPost(DataRecord post) {
        final String sourceType = post.values.get("SourceType");

        switch (sourceType) {
            case "twitter":
                openTwitterPost("");
                break;
            case "facebook":
                openFacebookPostById("");
                break;
            default:
                break;
        }
    }

    /**
     * Opens the liked-by list for this post as an activity, passing type 1 and the post id as
     * KEY_EXTRA_DATA.
     */
    private void openLikedBy(String postId) {
        Intent intent = new Intent();
        intent.putExtra("type", 1);
        intent.putExtra("KEY_EXTRA_DATA", postId);
        Navigator.open(
                getActivity(),
                intent,
                Navigator.LIKED_BY,
                Localization.translateDeprecated(getActivity(), "activityfeed_title_likedby"),
                Navigator.OpenType.Activity,
                true
        );
    }

    /**
     * With no network it shows a toast and sends nothing; otherwise the request goes out through
     * the background overload below.
     */
    private void likePost(DataRecord post) {
        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        likePost(getContext().getApplicationContext(), post, new LikeResponseCallback(this));
    }

    /**
     * Handles a tapped hashtag or link resource. Posts with no source type, and unknown types,
     * open the in-app hashtag search; Twitter opens the hashtag on Twitter; Facebook opens the
     * post itself, whatever was tapped.
     */
    private void openPostSource(String resource) {
        if (StringUtils.isBlank(resource)) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "general_alert_message_something_wrong"), Toast.LENGTH_LONG).show();
            return;
        }

        if (!DeviceUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "checkin_label_no_internet"), Toast.LENGTH_LONG).show();
            return;
        }

        final String sourceType = post.values.get("SourceType");
        if (StringUtils.isBlank(sourceType)) {
            openHashtagSearch(resource);
            return;
        }

        switch (sourceType) {
            case "twitter":
                openTwitterHashtag(resource);
                break;
            case "facebook":
                openFacebookPostById(resource);
                break;
            default:
                openHashtagSearch(resource);
                break;
        }
    }

    /**
     * Shows the view-on-social bar and routes its clicks to onClick. Twitter, Facebook and
     * Instagram each get their own color, label and icon; any other type leaves the bar visible
     * with its layout defaults.
     */
    private void showSocialButton(String sourceType) {
        if (getView() == null) {
            return;
        }

        final View viewOnSocial = getView().findViewById(R.id.view_on_social);
        viewOnSocial.setVisibility(View.VISIBLE);

        final TextView textView = viewOnSocial.findViewById(R.id.tv_social);
        final ImageView imageView = viewOnSocial.findViewById(R.id.iv_social);

        viewOnSocial.setOnClickListener(this);

        switch (sourceType) {
            case "twitter":
                viewOnSocial.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.twitter));
                textView.setText(Localization.translateDeprecated(getActivity(), "news_action_open_twitter"));
                imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_twitter));
                break;
            case "facebook":
                viewOnSocial.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.facebook));
                textView.setText(Localization.translateDeprecated(getActivity(), "news_action_open_facebook"));
                imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_facebook));
                break;
            case "instagram":
                viewOnSocial.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.instagram));
                textView.setText(Localization.translateDeprecated(getActivity(), "news_action_open_instagram"));
                imageView.setImageDrawable(androidx.appcompat.content.res.AppCompatResources.getDrawable(getContext(), R.drawable.ic_share_instagram));
                break;
            default:
                break;
        }
    }

    void openAttendeeDetail(String attendeeId) {
        Intent intent = new Intent();
        intent.putExtra("id", attendeeId);
        Navigator.open(
                getActivity(),
                intent,
                Navigator.ATTENDEE_DETAIL,
                Localization.translateDeprecated(getActivity(), "attendee_title_detail")
        );
    }


    /**
     * Requests the next comment page starting at the current list size, without forcing. With 20
     * comments it calls loadPost(false, false, 20), which is skipped if a load at offset 20 is
     * already running.
     */
    final void updateCommentCount() {
        if (comments == null) {
            return;
        }

        commentTotal = comments.size();
        loadPost(false, false, commentTotal);
    }

    /**
     * Opens the login screen from the activity with request code 0, with the homebutton and
     * restart extras set.
     */
    private void openLogin() {
        Intent loginScreenIntent = Login.createIntent(getActivity());
        loginScreenIntent.putExtra("homebutton", true);
        loginScreenIntent.putExtra("restart", true);

        getActivity().startActivityForResult(loginScreenIntent, 0);
    }

    private boolean isLoggedIn() {
        return UserUtils.PreferenceHelper.isLoggedIn(getContext());
    }

    /**
     * Sends the author's names and profile URL to the image viewer. When both names are blank the
     * first name is replaced by UserName, and an image URL is added only for posts of type
     * "picture".
     */
    private void openPostImage(DataRecord post) {
        Analytics.tracker.logEvent("showpicture", "post", this.postId);
        String firstName = post.values.get("FirstName");
        String lastName = post.values.get("name");

        if (StringUtils.isBlank(firstName) && StringUtils.isBlank(lastName)) {
            firstName = post.getText("UserName", "");
        }

        String imageUrl = "";
        String postType = post.values.get("Type");
        if (!StringUtils.isBlank(postType)) {
            if ("picture".equals(postType)) {
                imageUrl = post.values.get("PostImage");
            }
        }

        Intent intent = new Intent();
        intent.putExtra("KEY_FIRST_NAME", firstName);
        intent.putExtra("KEY_LAST_NAME", lastName);
        intent.putExtra("KEY_PROFILE_URL", post.values.get("imageurl"));

        if (!StringUtils.isBlank(imageUrl)) {
            intent.putExtra("KEY_IMAGE_URL", imageUrl);
        }

        Navigator.open(getActivity(), intent, Navigator.IMAGE_VIEWER, " ", Navigator.OpenType.Activity, true);
    }

    /**
     * Cancels any share still running, then shares a copy of the post through
     * ShareHelper.ShareTask with the post's web URL, the post view and the image URL, which is
     * empty for posts other than "picture".
     */
    private void sharePost(DataRecord post) {
        Analytics.tracker.logEvent("share", "post", this.postId);
        String imageUrl = "";
        final String postType = post.values.get("Type");
        if (!StringUtils.isBlank(postType)) {
            if ("picture".equals(postType)) {
                imageUrl = post.values.get("PostImage");
            }
        }

        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }

        // In the cookie URL template, %1$s is the event id and %2$s is the post id.
        String url=String.format(UrlUtil.buildCookieUrl(getContext(),"activityfeed2/event/%1$s/post/%2$s"),EventManager.getInstance().getEventId(),post.getText("PostId"),"");
        // The server keeps PostText URL-encoded; the text is shared as the detail shows it.
        DataRecord shared = new DataRecord();
        // The copy gets the decoded text while the post itself keeps PostText encoded, as showPost
        // and the adapter decode it themselves; if decoding fails the copy keeps the encoded text.
        shared.values.putAll(post.values);
        try {
            shared.values.put("PostText", URLDecoder.decode(post.getTextOrDefault("PostText", ""), "UTF-8"));
        } catch (Exception ignored) {
        }
        shareTask = new ShareHelper.ShareTask(this, url, postImageTextView, shared);
        shareTask.execute(imageUrl);
    }

    /**
     * From API 23 on, sharing needs both storage permissions at run time. If either is missing,
     * the post is parked in pendingSharePost and request code 77 is used, which
     * onRequestPermissionsResult checks. Older versions share at once.
     */
    private void sharePostWithStoragePermission(DataRecord post) {
        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(),
                                                                                      Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(getActivity(),
                                                                                      Manifest.permission.READ_EXTERNAL_STORAGE)) {
                sharePost(post);
            } else {
                pendingSharePost = post;
                ActivityCompat.requestPermissions(getActivity(),
                                                  new String[] {
                                                          Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                          Manifest.permission.READ_EXTERNAL_STORAGE
                                                  },
                                                  77);
            }
        } else {
            sharePost(post);
        }
    }

    /**
     * Needs at least two id parts; any beyond the second are ignored. The app-or-browser choice
     * follows the same rules as the Twitter helpers.
     */
    private void openFacebookPost(String[] postParts) {
        if (postParts == null || 2 > postParts.length) {
            return;
        }

        final String url = String.format("https://www.facebook.com/%1$s/posts/%2$s", postParts[0], postParts[1]);

        // Open in Browser or Facebook app
        if (isPackageInstalled(getContext().getApplicationContext(), "com.facebook.katana")) {
            PrefsHelper.FingerprintLogin.setSkipNextLogout(getContext(), true);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.facebook.katana");
            intent.setData(Uri.parse(url));

            if (getContext().getPackageManager().resolveActivity(intent, PackageManager.GET_META_DATA) == null) {
                PostDetailFragment.this.openInBrowser(url);
            } else {
                startActivity(intent);
            }
        } else {
            openInBrowser(url);
        }
    }

    /**
     * Only posts by speakers or attendees that carry a RegistrantId open a profile; every other
     * source type, and a missing id, does nothing.
     */
    private void openProfile(DataRecord post) {
        final String sourceType = post.values.get("SourceType");
        if (StringUtils.isBlank(sourceType)) {
            return;
        }

        switch (sourceType) {
            case "speaker":
            case "attendee": {
                final String attendeeCmsId = post.values.get("RegistrantId");
                if (StringUtils.isBlank(attendeeCmsId)) {
                    return;
                }

                openAttendeeDetail(attendeeCmsId);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Opens the comment screen with screen type 1 and the post id; a new comment comes back
     * through onActivityResult.
     */
    private void openComments(DataRecord post) {
        openCommentScreen(1, Localization.translateDeprecated(getActivity(), "activityfeed_action_comment"),
                          post.values.get("PostId"));
    }

    /**
     * Binds the like button, the like count, the icon state and the liked-by row from the post. It
     * is called by showPost and can be called again with an updated record.
     */
    final void updateLikes(DataRecord post) {
        final String sourceType = post.values.get("SourceType");
        if(likesDisabled){
            likeView.setVisibility(View.GONE);
        }else {
            String likeCount = post.values.get("LikeCount");

            if (StringUtils.isBlank(likeCount)) {
                likeView.setVisibility(View.GONE);
            } else {
                likeView.setVisibility(View.VISIBLE);

                // Likes on imported social posts cannot be toggled here, so the button is disabled
                // and its listener removed; native posts get a working button.
                switch (sourceType != null ? sourceType : "") {
                    case "twitter":
                    case "facebook":
                    case "instagram":
                        likeView.setEnabled(false);
                        likeView.setOnClickListener(null);
                        break;
                    default:
                        likeView.setEnabled(true);
                        likeView.setOnClickListener(this);
                        break;
                }

                likeView.setTag(post);
                likeCountText.setText(likeCount);
                // The localized template receives the like count through String.format.
                likeView.setContentDescription(String.format(Localization.translate("activityfeed_message_users_liked"), likeCount));
                likeIcon.setContentDescription(Localization.translate("general_action_like"));
            }
            String likedByUser = post.values.get("Like");
            likeView.setVisibility(View.VISIBLE);

            // The icon is fully opaque when a count exists and Like is "1", and dimmed when the
            // count is blank or Like is "0". Any other Like value with a count leaves the alpha
            // unchanged.
            if(!StringUtils.isBlank(likeCount) && !"0".equals(likedByUser)){
                if ("1".equals(likedByUser)) {
                    likeIcon.setAlpha(1f);
                }
            } else {
                likeIcon.setAlpha(0.2f);
            }

            if (getView() == null) {
                return;
            }

            if (StringUtils.isBlank(likeCount)) {
                getView().findViewById(R.id.view_detail).setVisibility(View.GONE);
                getView().findViewById(R.id.view_detail_separator).setVisibility(View.GONE);
                return;
            }

            // LastLike holds the name to lead the summary. With LikeCount "3" and LastLike "Ann"
            // the row reads "Ann and 2 others", with both labels localized. A count of 1 shows
            // just the name, and a non-numeric count counts as 0 and hides the row.
            String likes = post.values.get("LastLike");
            int likesLen;
            try {
                likesLen = Integer.valueOf(likeCount);
            } catch (NumberFormatException e) {
                likesLen = 0;
            }

            if (likesLen > 0 &&
                    !StringUtils.isBlank(likes)) {
                getView().findViewById(R.id.view_detail).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.view_detail_separator).setVisibility(View.VISIBLE);
                StringBuilder builder = new StringBuilder();

                builder.append(likes);

                if (likesLen - 1 > 0) {
                    builder.append(" ").append(Localization.translateDeprecated(getActivity(), "activityfeed_label_and"))
                            .append(" ").append(likesLen - 1).append(" ").append(Localization.translateDeprecated(getActivity(), "activityfeed_label_others"));
                }

                likeDetailText.setText(builder.toString());
                likeDetailText.setOnClickListener(this);
            } else {
                getView().findViewById(R.id.view_detail).setVisibility(View.GONE);
                getView().findViewById(R.id.view_detail_separator).setVisibility(View.GONE);
            }

        }



    }
    /**
     * Handles a tap on a mention or social token in the post text; a blank resource or a negative
     * index shows the generic error. Native posts resolve the mention to an attendee, while
     * Twitter and Facebook posts open the source post after a network check.
     */
    final void onSocialItemClick(String resource, int index) {
        if (StringUtils.isBlank(resource) || index < 0) {
            Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "general_alert_message_something_wrong"),
                           Toast.LENGTH_LONG).show();
            return;
        }

        final String sourceType = post.values.get("SourceType");
        if (StringUtils.isBlank(sourceType)) {
            openUserDetail(resource, index);
            return;
        }

        switch (sourceType) {
            case "twitter":
                if (!DeviceUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "checkin_label_no_internet"),
                                   Toast.LENGTH_LONG).show();
                    return;
                }

                openTwitterPost(resource);
                break;
            case "facebook":
                if (!DeviceUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), Localization.translateDeprecated(getActivity(), "checkin_label_no_internet"),
                                   Toast.LENGTH_LONG).show();
                    return;
                }

                openFacebookPostById(resource);
                break;
            default:
                openUserDetail(resource, index);
                break;
        }
    }

    /**
     * Binds the whole post header from one record and stores it in post for the click handlers. It
     * does nothing when the record is null or the view is not created yet, and it reveals the data
     * area and hides the spinner before binding.
     */
    private void showPost(DataRecord post) {
        if (post == null || getView() == null) {
            return;
        }


        View data = getView().findViewById(R.id.view_data);
        data.setVisibility(View.VISIBLE);

        View loadingPb = getView().findViewById(R.id.pb_loading);
        loadingPb.setVisibility(View.GONE);

        this.post = post;

        String firstName = post.values.get("FirstName");
        String lastName = post.values.get("name");

        // Mentions is a JSON array of objects with FirstName, name and id. Each becomes a token
        // such as "@Ann_Van_Dyke" (from "Ann" and "Van Dyke"), which is registered on postText as
        // a custom pattern and mapped to the id in mentionIds. Malformed JSON is ignored and the
        // text is shown without mention patterns.
        String mentions = post.values.get("Mentions");
        if (!StringUtils.isBlank(mentions)) {
            try {
                JSONArray array = new JSONArray(mentions);
                final int count = array.length();
                if (0 < count) {
                    // The map is rebuilt for each non-empty Mentions array, so its keys are
                    // exactly this post's tokens.
                    mentionIds = new HashMap<>(count);

                    List<String> mentionTexts = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        JSONObject object = array.getJSONObject(i);

                        StringBuilder builder = new StringBuilder();

                        // FirstName

                        String itemFirstName = object.optString("FirstName");
                        if (!StringUtils.isBlank(itemFirstName)) {
                            builder.append("@").append(itemFirstName);
                        }

                        // LastName

                        String itemLastName = object.optString("name");
                        if (!StringUtils.isBlank(itemLastName)) {
                            if (StringUtils.isBlank(builder.toString())) {
                                builder.append("@");
                            } else {
                                builder.append("_");
                            }

                            builder.append(itemLastName);
                        }

                        // Spaces become underscores so that a name of several words matches as a
                        // single token.
                        String mentionText = builder.toString().replaceAll(" ", "_");
                        mentionTexts.add(mentionText);

                        final String cmsId = object.optString("id");
                        mentionIds.put(mentionText, cmsId);
                    }

                    if (!mentionTexts.isEmpty()) {
                        postText.setModeType(5);
                        postText.setCustomPattern(mentionTexts);
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        String pictureUrl = post.values.get("imageurl");
        if (StringUtils.isBlank(pictureUrl)) {
            profilePicture.setVisibility(View.GONE);
            initialsText.setVisibility(View.VISIBLE);
            initialsText.setText(StringUtils.initials(firstName, lastName));
        } else {
            profilePicture.setVisibility(View.VISIBLE);
            initialsText.setVisibility(View.GONE);

            ImageUtil.loadImageWithSize(getContext(), profilePicture, pictureUrl,
                                        R.drawable.icon_exhibitors);
        }

        // The profile area and the name both carry the post as tag and lead to openProfile through
        // onClick.
        View profilePictureView = getView().findViewById(R.id.ll_profile_picture);
        profilePictureView.setOnClickListener(this);
        profilePictureView.setTag(post);

        StringBuilder builder = new StringBuilder();

        if (!StringUtils.isBlank(firstName)) {
            builder.append(firstName).append(" ");
        }

        if (!StringUtils.isBlank(lastName)) {
            builder.append(lastName);
        }

        if (StringUtils.isBlank(builder.toString())) {
            String userName = post.getText("UserName", "");
            if (!StringUtils.isBlank(userName)) {
                builder.append(userName);
            }
        }

        nameText.setText(builder);
        nameText.setOnClickListener(this);
        nameText.setTag(post);

        // Decoded the same way as comment text; the mention patterns set above then apply to the
        // decoded text.
        String text = post.values.get("PostText");
        if (StringUtils.isBlank(text)) {
            postText.setVisibility(View.GONE);
        } else {
            postText.setVisibility(View.VISIBLE);

            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception ignored) {
            }
            postText.setText(text);
        }

        String imageUrl = "";
        final String postType = post.values.get("Type");
        if (!StringUtils.isBlank(postType)) {
            if ("picture".equals(postType)) {
                imageUrl = post.values.get("PostImage");
            }
        }

        // maxSide is the screen width minus 40dp. If dpToPx(40) returns 120 on a 1080 px screen,
        // maxSide is 960.
        if (StringUtils.isBlank(imageUrl)) {
            postImage.setVisibility(View.GONE);
        } else {
            final int maxSide = getResources().getDisplayMetrics().widthPixels - ViewStyler.dpToPx(40);

            postImage.setVisibility(View.VISIBLE);

            final String width = post.values.get("width");
            final String height = post.values.get("height");
            // Landscape images, and images with missing or zero size, load plainly. Portrait and
            // square images load into a maxSide-by-maxSide box. If width fails to parse both
            // values stay 0; if only height fails, width beats 0 and the plain load is used.
            if (StringUtils.isBlank(width) || StringUtils.isBlank(height)) {
                ImageUtil.loadImageSimple(getContext(), postImage, imageUrl);
            } else {
                int widthValue = 0;
                int heightValue = 0;

                try {
                    widthValue = Integer.parseInt(width);
                    heightValue = Integer.parseInt(height);
                } catch (NumberFormatException ignored) {
                }

                if (widthValue == 0 && heightValue == 0) {
                    ImageUtil.loadImageSimple(getContext(), postImage, imageUrl);
                } else if (widthValue > heightValue) {
                    ImageUtil.loadImageSimple(getContext(), postImage, imageUrl);
                } else {
                    ImageUtil.loadImageSizedWithPlaceholder(getContext(), postImage,
                                                            imageUrl,
                                                                      maxSide, maxSide);
                }
            }

            postImage.setTag(post);
            postImage.setOnClickListener(this);
        }

        String location = post.getText("Location", "");
        if (StringUtils.isBlank(location)) {
            locationText.setVisibility(View.GONE);
        } else {
            locationText.setVisibility(View.VISIBLE);
            locationText.setText(location);
        }

        updateLikes(post);

        // The reply button follows the same pattern as likes: it is hidden when comments are
        // disabled or ReplyCount is blank, and disabled for imported social posts. Its icon stays
        // dimmed.
        final String sourceType = post.values.get("SourceType");
        if(commentsDisabled){
            replyView.setVisibility(View.GONE);
        }else {
            String replyCount = post.values.get("ReplyCount");
            if (StringUtils.isBlank(replyCount)) {
                replyView.setVisibility(View.GONE);
            } else {
                replyView.setVisibility(View.VISIBLE);

                switch (sourceType != null ? sourceType : "") {
                    case "twitter":
                    case "facebook":
                    case "instagram":
                        replyView.setEnabled(false);
                        replyView.setOnClickListener(null);

                        break;
                    default:
                        replyView.setEnabled(true);
                        replyView.setOnClickListener(this);
                        break;
                }

                replyView.setTag(post);
                replyIcon.setAlpha(0.2f);
                PostDetailFragment.this.replyCountText.setText(replyCount);
                replyView.setContentDescription(String.format(Localization.translate("activityfeed_message_users_commented"), replyCount));
                replyIcon.setContentDescription(Localization.translate("activityfeed_action_comment"));
            }
        }

        // Share

        if(shareEnabled) {
            shareView.setVisibility(View.VISIBLE);
            shareView.setTag(post);
            shareView.setOnClickListener(this);
        }
        else{
            shareView.setVisibility(View.GONE);
        }

        // The time is hidden when it is missing or cannot be parsed; dateFormat is null only
        // before onCreate has run.
        final String timeStamp =post.values.get("TimeStampCreated");
        if (StringUtils.isBlank(timeStamp) || dateFormat == null) {
            postTimeText.setVisibility(View.GONE);
        } else {
            try {
                Date date = dateFormat.parse(timeStamp);
                String dateText = AppDateFormatter.formatElapsedShort(getContext(), date.getTime());
                postTimeText.setVisibility(View.VISIBLE);
                postTimeText.setText(dateText);
            } catch (ParseException e) {
                postTimeText.setVisibility(View.GONE);
            }
        }

        // Picks the type icon, tinted with the action overlay color. The three social types also
        // show the view-on-social bar, and a blank or unknown type gets the plain message icon.
        int iconColor = ThemeColors.getColor("actionImageOverlayColor");

        if (StringUtils.isBlank(sourceType)) {
            postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                       R.drawable.icon_activity_message,
                                                                       iconColor));
        } else {
            switch (sourceType) {
                case "facebook":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.icon_activity_facebook,
                                                                               iconColor));

                    showSocialButton(sourceType);
                    break;
                case "twitter":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.icon_activity_twitter,
                                                                               iconColor));

                    showSocialButton(sourceType);
                    break;
                case "instagram":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.icon_activity_instagram,
                                                                               iconColor));

                    showSocialButton(sourceType);
                    break;
                case "organizer":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.icon_activity_news,
                                                                               iconColor));
                    break;
                case "attendee":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.ic_post_attendee,
                                                                               iconColor));
                    break;
                case "speaker":
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.ic_post_speaker,
                                                                               iconColor));
                    break;
                default:
                    postTypeIcon.setImageDrawable(ViewStyler.getTintedDrawable(getContext(),
                                                                               R.drawable.icon_activity_message,
                                                                               iconColor));
                    break;
            }
        }
    }

    /**
     * Cancels any running load and drops the comment list; with the task cleared, onResume reloads
     * from offset 0.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        comments = null;
    }

    /**
     * Reloads only when no task is kept. The first resume after onCreate finds the task from
     * onCreate still set, so the load is not duplicated.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (loadTask == null && !StringUtils.isBlank(postId)) {
            commentTotal = 0;
            loadPost(true, true, commentTotal);
        }
    }

    /**
     * When none of the three values is set, back navigation proceeds without a result. Otherwise
     * the activity result becomes RESULT_OK with type KEY_UPDATE_POST and only the values that are
     * non-blank.
     */
    @Override
    public boolean allowsBackNavigation() {
        if (StringUtils.isBlank(likeCount) &&
            StringUtils.isBlank(commentCount) &&
            StringUtils.isBlank(likedByUser)) {
            return super.allowsBackNavigation();
        }

        Intent intent = new Intent();
        intent.putExtra("type", "KEY_UPDATE_POST");
        if (!StringUtils.isBlank(likeCount)) {
            intent.putExtra("KEY_LIKE_COUNT", likeCount);
        }

        if (!StringUtils.isBlank(commentCount)) {
            intent.putExtra("KEY_COMMENT_COUNT", commentCount);
        }

        if (!StringUtils.isBlank(likedByUser)) {
            intent.putExtra("KEY_POST_LIKED_BY_USER", likedByUser);
        }

        getActivity().setResult(Activity.RESULT_OK, intent);
        return super.allowsBackNavigation();
    }

    /**
     * Reply, like and share need a logged-in user and open the login screen otherwise. Every case
     * that uses post returns early while it is null, except the image and social-bar cases.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_reply:
                if (post == null) {
                    return;
                }

                if (isLoggedIn()) {
                    openComments(post);
                } else {
                    openLogin();
                }

                break;
            case R.id.view_like:
                if (post == null) {
                    return;
                }

                if (isLoggedIn()) {
                    likePost(post);
                } else {
                    openLogin();
                }
                break;
            case R.id.ll_share:
                if(post == null){
                    return;
                }
                if (isLoggedIn()) {
                    sharePostWithStoragePermission(post);
                } else {
                    openLogin();
                }
                break;
            case R.id.iv_post_image:
                openPostImage(post);
                break;
            case R.id.ll_profile_picture:
            case R.id.tv_name:
                if (post == null) {
                    return;
                }

                openProfile(post);
                break;
            case R.id.tv_like_detail:
                if(post == null){
                    return;
                }
                openLikedBy(post.values.get("PostId"));
                break;
            case R.id.view_on_social:
                openSocialPost(post);
                break;
            default:
                break;
        }
    }

    /**
     * A full reload from offset 0 that replaces the list. The refresh indicator is stopped right
     * away instead of when the load finishes.
     */
    @Override
    public void onRefresh() {
        commentTotal = 0;
        loadPost(true, true, commentTotal);
        swipeRefresh.setRefreshing(false);
    }


    /**
     * A blank post id ends the hosting activity and skips all setup. The instance is retained
     * across configuration changes, and the load starts here, before the view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            postId = getArguments().getString("KEY_EXTRA_DATA", "");

            shareEnabled = getArguments().getBoolean("shareEnabled", false);
        }

        if (StringUtils.isBlank(postId)) {
            Dev.logWithTag("TC : ActivityFeedFragment", "Detail screen data not available");
            getActivity().finish();
            return;
        }

        Analytics.tracker.logScreenView("post", this.postId, "postDetail");

        setHasOptionsMenu(true);
        setRetainInstance(true);

        // Parsing uses a fixed pattern with the English locale and UTC, so server timestamps parse
        // the same on any device setting.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        loadPost(true, true,commentTotal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ContentTracker.trackView(this, ContentTracker.createItem("103", "detail", postId));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item id 77 is the share item added in onCreateOptionsMenu; it does nothing until the
        // post has loaded.
        if (item.getItemId() == 77) {
            if (post == null) {
                return super.onOptionsItemSelected(item);
            }

            if (isLoggedIn()) {
                sharePostWithStoragePermission(post);
            } else {
                openLogin();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gives the screen a fixed light grey background, tints the liked-by text and icon with the
     * action overlay color, and hooks up pull-to-refresh.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.parseColor("#eeeeee"));

        int iconColor = ThemeColors.getColor("actionImageOverlayColor");
        likeDetailText.setTextColor(iconColor);
        Drawable likedIcon = ViewStyler.getTintedDrawable(getContext(), R.drawable.liked, iconColor);
        likeDetailIcon.setImageDrawable(likedIcon);

        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Inflates layout_post_detail, caches every view the binders use, styles them and applies the
     * theme text color. These fields must be set before showPost or showComments run against a
     * live view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_post_detail, container, false);

        likeDetailText = view.findViewById(R.id.tv_like_detail);
        likeDetailIcon = view.findViewById(R.id.iv_like_detail);

        profilePicture = view.findViewById(R.id.iv_profile_picture);
        initialsText = view.findViewById(R.id.tv_initial);
        nameText = view.findViewById(R.id.tv_name);
        postText = view.findViewById(R.id.tv_post_text);
        postImage = view.findViewById(R.id.iv_post_image);

        likeView = view.findViewById(R.id.view_like);
        likeIcon = view.findViewById(R.id.iv_like);
        likeCountText = view.findViewById(R.id.tv_like);

        replyView = view.findViewById(R.id.view_reply);
        replyIcon = view.findViewById(R.id.iv_reply);
        replyCountText = view.findViewById(R.id.tv_reply);

        shareIcon = view.findViewById(R.id.iv_share);
        shareView = view.findViewById(R.id.ll_share);

        postTypeIcon = view.findViewById(R.id.iv_post_type);
        postTimeText = view.findViewById(R.id.tv_post_time);
        commentsCountText = view.findViewById(R.id.tv_comments);
        commentsList = view.findViewById(R.id.rv_comments);
        locationText = view.findViewById(R.id.tv_location);
        postImageTextView = view.findViewById(R.id.view_post_image_text);

        swipeRefresh=view.findViewById(R.id.view_swipe_refresh);

        // These three modes, and mode 5 set later in showPost for mentions, configure postText;
        // ModeClickHandler receives its taps.
        postText.setModeType(4);
        postText.setModeType(2);
        postText.setModeType(0);
        postText.setClickListener(new ModeClickHandler(this));

        ViewStyler.applyStyles((ViewGroup) view);

        // Stored so that CommentAdapter, created later in showComments, uses the same color.
        textColor = ThemeColors.getColor("textcolor");
        initialsText.setTextColor(textColor);
        nameText.setTextColor(textColor);
        postText.setTextColor(textColor);
        likeCountText.setTextColor(textColor);
        replyCountText.setTextColor(textColor);
        postTimeText.setTextColor(textColor);
        commentsCountText.setTextColor(textColor);
        locationText.setTextColor(textColor);

        postImage.setOnClickListener(this);

        String label = Localization.translate("general_label_image");
        profilePicture.setContentDescription(label);
        postImage.setContentDescription(label);
        postTypeIcon.setContentDescription(label);
        shareIcon.setContentDescription(Localization.translate("general_action_share"));

        return view;
    }

    /**
     * Acts only on request code 0 with RESULT_OK and non-blank type and message extras. A
     * KEY_COMMENT_SUCCESS result adds the returned comment text as a local reply.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (0 != requestCode ||
            Activity.RESULT_OK != resultCode) {
            return;
        }

        if (null == data) {
            return;
        }

        String type = data.getStringExtra("type");
        String message = data.getStringExtra("KEY_EXTRA_DATA");
        if (StringUtils.isBlank(type) ||
            StringUtils.isBlank(message)) {
            return;
        }

        if ("KEY_COMMENT_SUCCESS".equals(type)) {
            addReply(message);
        }
    }

    /**
     * The share item uses id 77, the number checked in onOptionsItemSelected; permission request
     * codes are matched separately in onRequestPermissionsResult.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if(shareEnabled) {
            MenuItem shareItem = menu.add(0, 77, 0, Localization.translateDeprecated(getActivity(), "general_action_share"));
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            shareItem.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.ic_holo_share,
                                                           ThemeColors.getColor("navigationColor")));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }



    /**
     * Keeps at most one load running. A forced load, or one at a different offset, cancels the
     * running task and replaces it; an unforced load at the same offset is skipped. For example,
     * with a task at offset 20 running, loadPost(false, false, 40) replaces it.
     */
    private void loadPost(boolean force,boolean includePost, int offset) {

        if (loadTask != null) {
            if (force || offset != loadTask.getCount()) {
                loadTask.cancel(true);
                loadTask = null;
            }else
            {
                // A load for this offset is already running
                Dev.logWithTag("TC : ActivityFeedFragment", "Skipping ");
                return;
            }
        }

        loadTask = new LoadPostDetailTask(this, includePost,offset);
        loadTask.execute(postId);
    }


    private void openCommentScreen(int screenType,String title, String postId) {
        Intent intent=new Intent();
        intent.putExtra("KEY_SCREEN_TYPE",screenType);
        intent.putExtra("KEY_EXTRA_DATA",postId);
        Navigator.open(getActivity(),intent, Navigator.COMMENTS,title,Navigator.OpenType.Activity,true);
    }

    /**
     * A NameNotFoundException from the package manager means the package is not installed, and
     * that is the only case that returns false.
     */
    private boolean isPackageInstalled(Context ctx, String pkgName) {
        try {
            ctx.getPackageManager().getPackageInfo(pkgName,
                                                   PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
    /**
     * Runs the like request off the UI thread. ResponseLoader hands the result to the callback on the
     * UI thread.
     */
    private void likePost(Context context, DataRecord dataRecord, ResponseLoader.IResponseCallBack callback) {
        // Runs on a plain Thread rather than as loadTask, so onPause and loadPost do not cancel a
        // like request that is in progress.
        new Thread(new PostLoadTask(this, context, dataRecord, callback)).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 77 matches the request made in sharePostWithStoragePermission. Only the first
        // result is checked, and the parked post is cleared whether or not permission was granted.
        if (77 == requestCode) {
            if (grantResults.length > 0 && PackageManager.PERMISSION_GRANTED == grantResults[0]) {
                sharePost(pendingSharePost);
            }
            pendingSharePost = null;
        }
    }

    /**
     * Opens HashtagFeedFragment as an activity, with type KEY_SOURCE_HASHTAG and the query as
     * KEY_EXTRA_DATA.
     */
    void openHashtagSearch(String query) {
        Intent intent = new Intent();
        intent.putExtra("type", "KEY_SOURCE_HASHTAG");
        intent.putExtra("KEY_EXTRA_DATA", query);
        Navigator.open(getActivity(), intent, HashtagFeedFragment.class.getCanonicalName(),
                       Localization.translateDeprecated(getActivity(), "attendee_title_detail"),
                       Navigator.OpenType.Activity, true);
    }


    /**
     * Merges a page of comments into the list, replacing it when replace is true. A null or empty
     * page changes nothing, so the list and the count label stay as they were.
     */
    private void showComments(List<DataRecord> dataRecordList,boolean replace) {
        if (dataRecordList == null || dataRecordList.isEmpty()) {
            return;
        }

        commentsCountText.setVisibility(View.VISIBLE);

        if (comments == null) {
            comments = new ArrayList<>();
        }

        if(replace){
            comments.clear();
        }

        comments.addAll(dataRecordList);

        // The adapter and scroll listener are attached once per list view, on its first non-empty
        // result. Later results only notify, so each list view gets exactly one InfiniteScrollListener.
        if (commentsList.getAdapter() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());

            commentsList.setLayoutManager(layoutManager);
            commentsList.setNestedScrollingEnabled(false);

            commentAdapter = new CommentAdapter(this, textColor);

            commentsList.setAdapter(commentAdapter);
            commentsList.addOnScrollListener(new InfiniteScrollListener(this, layoutManager));
        } else {
            commentAdapter.notifyDataSetChanged();
        }
    }

}
