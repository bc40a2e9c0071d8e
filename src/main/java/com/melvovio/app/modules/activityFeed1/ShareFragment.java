/*
 * Previews a just-created post and shares it on request; the preview can hold its text, a local
 * captured image and a remote image. onCreate reads the arguments into the fields that
 * onViewCreated renders, and finishes the activity when the arguments are missing or empty. Both
 * the share toolbar action and a click on the share view call sharePost. sharePost builds a record
 * and a post URL, then runs a ShareHelper.ShareTask, cancelling any earlier one.
 */
package com.melvovio.app.modules.activityFeed1;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.ShareHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.FileOutputStream;

public class ShareFragment extends BaseFragment implements View.OnClickListener {

    private String imagePath;
    private String imageUrl;
    private String postText;
    private String postId;
    /**
     * Set once the local image file has been rewritten at reduced size; because the instance is
     * retained, later view recreations decode it at full scale rather than shrinking it again.
     */
    private boolean imageShrunk;

    /**
     * At most one share runs at a time, because sharePost cancels the previous task before
     * starting a new one.
     */
    private ShareHelper.ShareTask shareTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_share, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.parseColor("#eeeeee"));
        final int textColor = ThemeColors.getThemeColor("textcolor");
        if (!StringUtils.isBlank(postText)) {
            TextView tv = (TextView) view.findViewById(R.id.tv_text);
            tv.setText(postText);
            tv.setTextColor(textColor);
        }

        if (!StringUtils.isBlank(imagePath)) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);
            BitmapFactory.Options bfo = new BitmapFactory.Options();
            // On first display, decodes at a quarter of width and height, so a 4000x3000 capture loads as 1000x750.
            bfo.inSampleSize = imageShrunk ? 1 : 4;
            Bitmap bmp = BitmapFactory.decodeFile(imagePath, bfo);

            try {
                // If writing fails, imageShrunk stays false, so the next view creation downsamples
                // the file again.
                if (!imageShrunk) {
                    // Overwrites the file at imagePath with the downsampled bitmap as PNG, which
                    // is lossless, so the quality value of 100 has no effect.
                    FileOutputStream out = new FileOutputStream(imagePath);
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
                    imageShrunk = true;
                }
            } catch (Exception e) {
                Log.i("TC : ActivityFeed", "Error while processing captured image data : " + e.getMessage());
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bmp);
        }

        // This is checked after the local image, so when both are present the remote image is
        // loaded into the same ImageView.
        if (!StringUtils.isBlank(imageUrl)) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_picture);
            imageView.setVisibility(View.VISIBLE);
            ImageUtil.loadImageSimple(getContext(), imageView, imageUrl);
        }

        ViewStyler.applyStyles((ViewGroup) view);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_share_on_facebook) {
            sharePost();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 77 is the ID given to the share item in onCreateOptionsMenu, and the event is still
        // passed to super.
        if (item.getItemId() == 77) {
            //Share the post
            sharePost();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Retaining the instance keeps the fields, imageShrunk included, across configuration
        // changes, which is why the image is shrunk only once.
        setRetainInstance(true);
        if (getArguments() == null) {
            Log.i("TC : Share UI", "Data not set");
            getActivity().finish();
            return;
        }

        postText = getArguments().getString("KEY_TEXT", "");
        imagePath = getArguments().getString("KEY_IMAGE_PATH", "");
        imageUrl = getArguments().getString("KEY_IMAGE_URL", "");
        postId = getArguments().getString("id", "");
        // At least one of text, local image or remote image is required; a post ID alone is not
        // enough.
        if (StringUtils.isBlank(postText) && StringUtils.isBlank(imagePath) && StringUtils.isBlank(imageUrl)) {
            Log.i("TC : Share UI", "Data not found");
            getActivity().finish();
            return;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the id argument was missing, postId is empty and the screen key carries an empty ID.
        ContentTracker.trackScreen(this, ContentTracker.buildScreenKey("103", "detail", postId));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item ID 77 is what onOptionsItemSelected checks; the item is always shown as an action,
        // with the share icon tinted in the navigation theme color.
        MenuItem item = menu.add(0, 77, 0,
                Localization.translateDeprecated(getActivity(), "general_action_sort"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setIcon(ViewStyler.getTintedDrawable(getActivity(),
                R.drawable.ic_holo_share,
                ThemeColors.getThemeColor("navigationColor")));
    }


    private void sharePost() {
        // An inflated view is needed to find the share button that is handed to the task.
        if (getView() == null) {
            return;
        }
        final View shareBtn = getView().findViewById(R.id.view_post_share);

        if (shareTask != null) {
            shareTask.cancel(true);
            shareTask = null;
        }
        DataRecord temp = new DataRecord();
        temp.values.put("PostText", postText);
        // A local image with no remote URL puts a placeholder string into imageUrl so that the
        // record's PostImage is not blank. The field keeps this value for later shares.
        if (!StringUtils.isBlank(imagePath) && StringUtils.isBlank(imageUrl)) {
            imageUrl = "Image exist";
        }
        temp.values.put("PostImage", imageUrl);

        // buildCookieUrl returns a format template: %1$s takes the event ID and %2$s the post ID,
        // and String.format ignores the trailing empty argument.
        String postUrl = String.format(UrlUtil.buildCookieUrl(getContext(), "activityfeed2/event/%1$s/post/%2$s"), EventManager.getInstance().getEventId(), postId, "");
        shareTask = new ShareHelper.ShareTask(this, postUrl, shareBtn, temp);
        // The task receives the image URL, or the placeholder, as its execute argument.
        shareTask.execute(imageUrl);
    }
}
