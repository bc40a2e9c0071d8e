/*
 * Shows one post as a header above an activity feed view built with that post's id. onCreateView
 * runs once: it loads the post and the event's feed settings from the local database, fills the
 * header and hands it to ActivityFeedView. Clicks on like or share open the login screen for
 * logged-out users. Otherwise a like goes through ActivityFeedApi, and LikeCallback updates this
 * fragment's fields, while a share sends the text and, for picture posts, a copy of the cached
 * image. A 415 result is passed up with a link to this post.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;
import com.melvovio.app.modules.activityfeed.ActivityFeedApi;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PostDetailFragment extends BaseFragment implements OnClickListener {

	private ActivityFeedView feedView;
	String postId;
	/**
	 * Package-private together with likesText, likesIcon and postId, because LikeCallback reads
	 * and updates them after a like request.
	 */
	ConfigRecord post;
	TextView likesText;
	ImageView likesIcon;
	private String eventId, launcherId;
	private boolean likesEnabled = true;
	private boolean commentsEnabled = true;
	private boolean shareEnabled = false;
	/**
	 * A new dialog is made for each like; LikeCallback dismisses it.
	 */
	ProgressDialog progressDialog;

	/**
	 * Starts login with request code 0; the result comes back through onActivityResult.
	 */
	private void openLogin() {
		Intent loginIntent = Login.newIntent(getActivity());
		loginIntent.putExtra("homebutton",true);
		loginIntent.putExtra("restart", true);
		startActivityForResult(loginIntent, 0);
	}

	private void likePost() {
		// The dialog cannot be cancelled, so it stays until LikeCallback dismisses it on success
		// or failure.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(Localization.translateDeprecated(getActivity(),"general_alert_message_loading"));
		progressDialog.setCancelable(false);
		progressDialog.show();
		// Asks for the opposite of the current state: "liked" = "1" sends false (unlike), and
		// anything else sends true.
		ActivityFeedApi.setLike(getActivity(), new LikeCallback(this), post.getText("eventid"), post.getText("postid"), !post.getTextOrDefault("liked", "0").equals("1"));
	}

	private void sharePost() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

		// Only picture posts attach a file. Any other type is shared as text/plain with just the
		// post text.
		if (post.getText("type").equals("picture")) {
			final String croppedloc = post.getText("url");

			// Copies go to a "Melvovio" folder in external storage; mkdirs does nothing if the
			// folder already exists.
			File root = new File(Environment.getExternalStorageDirectory(), "Melvovio");
			root.mkdirs();
			// The file name is the URL's hashCode, so sharing the same picture again overwrites
			// the same file.
			String croppedFileName = String.valueOf(croppedloc.hashCode());

			File croppedfile = new File(root, croppedFileName);

			File f = new File(new ImageLoader(getActivity()).getPath(croppedloc));
			try
			{
				InputStream in = new FileInputStream(f);
				OutputStream out = new FileOutputStream(croppedfile);

				// Copies the cached image 1 KB at a time until read returns -1.
				byte[] buf = new byte[1024];
				int len;
				while ((len=in.read(buf))!=-1){
					out.write(buf, 0, len);
				}
				in.close();out.close();

				shareIntent.setType("image/*");
				Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", croppedfile);
				} else {
					uri = Uri.fromFile(croppedfile);
				}
                // Gives the receiving app read access to the URI; setFlags replaces any flags set
                // earlier on this intent.
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			catch (Exception e) {
				// If the copy or the URI step fails, the intent keeps its text/plain type and only
				// the text below is shared.
				e.printStackTrace();
			}
		}
		shareIntent.putExtra(Intent.EXTRA_TEXT, post.getText("text"));
		startActivity(shareIntent);
		Analytics.tracker.logEvent("sharepost", "post", postId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The same view is loaded on every start, and each start logs one post view.
		feedView.startLoading();
		Analytics.tracker.logEvent("post", postId);
	}

	@Override
	public void onClick(View v) {
		// Every click from a logged-out user opens login, whether it was on like or share.
		if(!PreferenceHelper.isLoggedIn(getActivity())) {
			openLogin();
			return;
		}
		switch(v.getId()) {
			case R.id.likes:
				likePost();
				break;
			case R.id.share:
				sharePost();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		// Builds everything once; later calls only detach and return the cached feed view.
		if(feedView == null) {
			eventId = getArguments().getString("eventid");
			shareEnabled = getArguments().getBoolean("shareEnabled", false);
			postId = getArguments().getString("parentpostid");
			// The launcher id is stored only to build the link in onActivityResult.
			launcherId = DatabaseHelper.getRecord("launchers", "moduletypeid == '94' AND eventid", eventId).getText("id");
			post = DatabaseHelper.getRecord("posts", "postid", postId);

			ConfigRecord settings = DatabaseHelper.getRecord("activityfeedsettings", "eventid", eventId);
			// Likes and comments stay visible when their disable flag is "0" or missing; any other
			// value hides that icon and count.
			likesEnabled = settings.getTextOrDefault("disable_likes", "0").equals("0");
			commentsEnabled = settings.getTextOrDefault("disable_comments", "0").equals("0");

			//FEED HEADER

			View feedHeader = inflater.inflate(R.layout.cell_feed_header,null,false);
			ImageView postOwnerImg = feedHeader.findViewById(R.id.image);
			TextView postOwner = feedHeader.findViewById(R.id.initial);
			ImageView postOwnerImgBackground = feedHeader.findViewById(R.id.icon);
			TextView postOwnerName = feedHeader.findViewById(R.id.name);
			TextView postTimePosted = feedHeader.findViewById(R.id.time);
			TextView postText = feedHeader.findViewById(R.id.text);
			likesText = feedHeader.findViewById(R.id.likesTxt);
			likesIcon = feedHeader.findViewById(R.id.likes);
			TextView commentsText = feedHeader.findViewById(R.id.commentsTxt);
			ImageView commentsIcon = feedHeader.findViewById(R.id.comments);
			View shareContainer = feedHeader.findViewById(R.id.ll_share);
			ImageView shareIcon = feedHeader.findViewById(R.id.share);


			if (!likesEnabled) {
				likesText.setVisibility(View.GONE);
				likesIcon.setVisibility(View.GONE);
			}

			if (!commentsEnabled) {
				commentsText.setVisibility(View.GONE);
				commentsIcon.setVisibility(View.GONE);
			}

			// A picture post shows its image at full height, scaled to fit; other post types hide
			// the image view.
			if (post.getText("type").equals("picture")) {
				postOwnerImg.setScaleType(ScaleType.FIT_CENTER);
				postOwnerImg.setMaxHeight(Integer.MAX_VALUE);
				postOwnerImg.setVisibility(View.VISIBLE);
				new ImageLoader(getActivity()).load(post.getText("url"), postOwnerImg);
			} else {
				postOwnerImg.setVisibility(View.GONE);
			}

			// The string "null" acts as the marker for no avatar, whether the field is missing or
			// literally holds "null".
			String image = post.getTextOrDefault("imageurl", "null");

			// Without an avatar, a name is shown in upper case in the default locale instead:
			// first name plus name, else username, else the localized anonymous label.
			if (image.equals("null")) {
				postOwnerImgBackground.setVisibility(View.GONE);

				if (!post.getTextOrDefault("firstname", "null").equals("null")) {
					postOwner.setText(TextFormatter.format((post.getText("firstname") + " " + post.getText("name")).toUpperCase(Locale.getDefault())));
				} else if (!post.getTextOrDefault("username", "null").equals("null")) {
					postOwner.setText(TextFormatter.format(post.getText("username").toUpperCase(Locale.getDefault())));
				} else {
					postOwner.setText(TextFormatter.format(Localization.translateDeprecated(getActivity(),"activityfeed_label_anonymous").toUpperCase(Locale.getDefault())));
				}

			} else {
				postOwner.setVisibility(View.GONE);
				new ImageLoader(getActivity()).load(image, postOwnerImgBackground);
			}

			// Timestamps are read as "yyyy-MM-dd HH:mm:ss" in GMT and then formatted for the
			// device by AppDateFormatter.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

			// If parsing fails, d keeps the current time, so the post shows as posted now.
			Date d = new Date();
			try {
				d = sdf.parse(post.getText("timestampcreated"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Uses the same name order as the fallback above, without upper-casing.
			if (!post.getTextOrDefault("firstname", "null").equals("null")) {
				postOwnerName.setText(post.getText("firstname") + " " + post.getText("name"));
			} else if (!post.getTextOrDefault("username", "null").equals("null")) {
				postOwnerName.setText(post.getText("username"));
			} else {
				postOwnerName.setText(Localization.translateDeprecated(getActivity(),"activityfeed_label_anonymous"));
			}

			postTimePosted.setText(AppDateFormatter.formatDateTimeMillis(d.getTime(), getActivity()));
			postText.setText(post.getText("text"));

			likesText.setText(post.getTextOrDefault("numberoflikes", "0"));
			likesText.setTextColor(ThemeColors.getColor("seperatorBackgroundColor"));
			likesIcon.setImageDrawable(ViewStyler.tintDrawable(getActivity(), post.getTextOrDefault("liked", "0").equals("1") ? R.drawable.liked : R.drawable.likes, ThemeColors.getColor("seperatorBackgroundColor")));

			commentsText.setText(post.getTextOrDefault("numberofcomments", "0"));
			commentsText.setTextColor(ThemeColors.getColor("seperatorBackgroundColor"));
			commentsIcon.setImageDrawable(ViewStyler.tintDrawable(getActivity(), R.drawable.comments, ThemeColors.getColor("seperatorBackgroundColor")));

			// Sharing is off unless the arguments set shareEnabled to true; when off, both its
			// container and icon are hidden.
			if (shareEnabled) {
				shareContainer.setVisibility(View.VISIBLE);
				shareIcon.setImageDrawable(ViewStyler.tintDrawable(getActivity(), R.drawable.icon_share_big, ThemeColors.getColor("seperatorBackgroundColor")));
				shareIcon.setOnClickListener(this);
			} else {
				shareContainer.setVisibility(View.GONE);
				shareIcon.setVisibility(View.GONE);
			}

			// onClick tells the like icon apart from the share icon by view id.
			likesIcon.setOnClickListener(this);

			//END FEED HEADER
			ViewStyler.applyStyle((ViewGroup) feedHeader);
			// The post id and the header view are passed to the feed view, which onStart then
			// tells to start loading.
			feedView = new ActivityFeedView(getActivity(), eventId, null, postId, feedHeader);

		} else {
			// A reused feed view is detached from its old parent before it is returned again.
			if(feedView.getParent()!=null)
				((ViewGroup)feedView.getParent()).removeView(feedView);
		}

		// Runs on every view creation, including the reused path, using a key built from "94",
		// "detail" and the post id.
		ContentTracker.track(this, ContentTracker.buildKey("94", "detail", postId));
		return feedView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Unlike FeedTabsFragment, this handles 415 whether or not data came back. For example,
		// launcherId "8" and postId "31" give "/launcherId:8/detailId:31".
		if(resultCode == 415) {
			if(data == null) {
				data = new Intent();
			}
			data.putExtra("eventid", eventId);
			data.putExtra("linktomodule", "/launcherId:"+launcherId+"/detailId:"+postId);
			getActivity().setResult(415, data);
			getActivity().finish();
		}
	}
}
