/*
 * Full-screen image pager for a list of image URLs passed in the launching intent, with optional
 * per-image captions, share buttons and a close button. onCreate reads the intent extras into urls
 * and messages and gives the pager a GalleryAdapter, which builds one page per URL and leaves the
 * image loading to a posted runnable. The index field marks the image that the share actions work
 * on. showShareOptions offers the share targets in a dialog, and the chosen id comes back through
 * performShareAction to one of the save or share methods, each of which reads urls[index].
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.FileUtils;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.ShareUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Gallery extends TCActivity {

    /**
     * Captions in messages pair with URLs by position; messages can be shorter than urls.
     */
    String[] urls, messages;
    int index;
    /**
     * Request code that onActivityResult checks before it renames the local image file.
     */
    private final int requestCode = 454;
    private ViewPager viewPager;
    /**
     * When this is blank, share buttons are shown without the social share module check.
     */
    private String moduleTypeId;

    /**
     * Email is always offered; Twitter and Facebook are offered only when a send intent aimed at
     * their app package resolves on this device. The ids 2, 3 and 4 match the cases in
     * performShareAction.
     */
    final void showShareOptions() {
        List<IdNamePair> values = new ArrayList<>();

        //Share through email
        values.add(new IdNamePair(2, Localization.translate("general_label_email")));

        //check if twitter Android App is installed
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.twitter.android");
        sendIntent.setType("text/plain");
        if (ShareUtils.canResolve(this, sendIntent)) {
            values.add(new IdNamePair(3, Localization.translate("activityfeed_label_share_on_twitter")));
        }

        //check if facebook Android App is installed
        sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.facebook.katana");
        sendIntent.setType("text/plain");
        if (ShareUtils.canResolve(this, sendIntent)) {
            values.add(new IdNamePair(4, Localization.translate("activityfeed_label_share_on_facebook")));
        }

        AlertDialogs.showDialog(getApplicationContext(), values, new GalleryItemClickListener(this));
    }

    /**
     * Loads the current image and hands the result to ClipboardCopyListener, which also receives
     * the loader itself.
     */
    public void saveImage() {
        ImageUtils.ImageLoader loader = new ImageUtils.ImageLoader(this);
        loader.load(urls[index], new ClipboardCopyListener(this, loader), this);
    }

    /**
     * If the image has a local copy, that copy is written to TCShare.jpeg in the public pictures
     * directory and sent to the Facebook app as an image stream; otherwise the URL is sent as
     * plain text.
     */
    public void shareOnFacebook() {
        //open Facebook
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.facebook.katana");

        ImageUtils.ImageLoader loader = new ImageUtils.ImageLoader(this);
        String path = loader.getLocalPath(urls[index]);
        if (!StringUtils.isBlank(path)) {
            sendIntent.setType("image/*");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, EventManager.getInstance().getEventName(getApplicationContext()));

            File inputFile = new File(path);
            String newFileName = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TCShare.jpeg";
            File outputFile = new File(newFileName);
            boolean success = false;
            try {
                success = FileUtils.copyFile(inputFile, outputFile);
            } catch (IOException e) {
                Log.e("TC : Share", "Error while copying file : " + e.getMessage());
            }

            // A false result or an IOException leaves success false, so a toast is shown and the
            // method returns without opening Facebook or tracking the share.
            if (!success) {
                Toast.makeText(this, Localization.translateDeprecated(this, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            Uri attachment;

            // Apps targeting Android N or later may not hand file URIs to other apps, so a content
            // URI from the app's file provider is used there instead.
            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                attachment = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", outputFile);
            } else {
                attachment = Uri.fromFile(outputFile);
            }

            sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, EventManager.getInstance().getEventName(getApplicationContext()));
            sendIntent.putExtra(Intent.EXTRA_TEXT, urls[index]);
        }

        startActivity(sendIntent);

        Analytics.tracker.trackEvent("facebookshare", "image", urls[index]);
    }

    /**
     * Loads the current image and passes the bitmap to EmailShareListener; this is the email
     * option of the share dialog.
     */
    public void downloadImage() {
        ImageUtils.ImageLoader loader = new ImageUtils.ImageLoader(this);
        loader.load(
                urls[index],
                new EmailShareListener(this), this);
    }

    /**
     * Loads the current image and passes the bitmap to SaveImageListener, which adds it to the
     * media store.
     */
    public void saveToGallery() {
        ImageUtils.ImageLoader loader = new ImageUtils.ImageLoader(this);
        loader.load(urls[index], new SaveImageListener(this), this);
    }

    /**
     * Same flow as shareOnFacebook, aimed at the Twitter app. The differences are that the image's
     * caption, when there is one, goes along as text, the text branch sends no subject, and no
     * analytics event is tracked.
     */
    public void shareOnTwitter() {
        //open Twitter
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setPackage("com.twitter.android");

        ImageUtils.ImageLoader loader = new ImageUtils.ImageLoader(this);
        String path = loader.getLocalPath(urls[index]);
        if (!StringUtils.isBlank(path)) {
            sendIntent.setType("image/*");

            sendIntent.putExtra(Intent.EXTRA_SUBJECT, EventManager.getInstance().getEventName(getApplicationContext()));

            File inputFile = new File(path);
            String newFileName = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/TCShare.jpeg";
            File outputFile = new File(newFileName);
            boolean success = false;
            try {
                success = FileUtils.copyFile(inputFile, outputFile);
            } catch (IOException e) {
                Log.e("TC : Share", "Error while copying file : " + e.getMessage());
            }

            if (!success) {
                Toast.makeText(this, Localization.translateDeprecated(this, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            Uri attachment;

            if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                attachment = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".fileprovider", outputFile);
            } else {
                attachment = Uri.fromFile(outputFile);
            }

            // Captions are optional per image, so index may be past the end of messages.
            if (messages.length > index) {
                sendIntent.putExtra(Intent.EXTRA_TEXT, messages[index]);
            }
            sendIntent.putExtra(Intent.EXTRA_STREAM, attachment);
            sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, urls[index]);
        }

        startActivity(sendIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The local file is renamed back onto its own path from a file named after the text
        // following the URL's last slash in the same folder. For example, a URL ending in
        // /img/photo.jpg gives photo.jpg.
        if (requestCode == this.requestCode) {
            String path = new ImageUtils.ImageLoader(this).getLocalPath(urls[index]);
            File file = new File(path);
            int i = urls[index].lastIndexOf('/');
            String filename = urls[index].substring(i + 1);

            File renamed = new File(file.getAbsolutePath().substring(0, file.getAbsolutePath().lastIndexOf(File.separator)), filename);
            renamed.renameTo(file);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.gallery);
        super.onCreate(savedInstanceState);

        // Hide the title
        findViewById(R.id.title).setVisibility(View.GONE);

        // Starting with an empty array keeps the messages length checks valid when no messages
        // extra is given.
        messages = new String[0];

        viewPager = (ViewPager) findViewById(R.id.ga);

        try {
            // A missing extra makes getStringExtra return null and the split throw; the catch
            // leaves urls null, so no adapter is set below.
            urls = getIntent().getStringExtra("urls").split(",");
        } catch (Exception ignored) {
        }

        // This local index hides the field; the field is set by a page's share button, so the
        // share actions act on that page's image.
        int index = getIntent().getIntExtra("index", 0);

        if (getIntent().hasExtra("messages")) {
            messages = getIntent().getStringExtra("messages").split(";;");
        }

        if (getIntent().hasExtra("moduleTypeId")) {
            moduleTypeId = getIntent().getStringExtra("moduleTypeId");
        }

        if (urls != null) {
            if (urls.length > 0) {
                GalleryAdapter adapter = new GalleryAdapter();
                viewPager.setAdapter(adapter);
                // An index past the end is clamped to the last page, so 7 with 5 URLs becomes 4.
                if (urls.length <= index) {
                    index = urls.length - 1;
                }
                viewPager.setCurrentItem(index);
            } else {
                // A urls string made only of commas splits into an empty array, and the pager is
                // then hidden.
                viewPager.setVisibility(View.GONE);
            }
        }

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Full screen is turned on only when the display is rotated by 90 degrees at creation.
        if (manager != null && manager.getDefaultDisplay().getOrientation() == Surface.ROTATION_90) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if (getIntent().getBooleanExtra("showClose", false)) {
            findViewById(R.id.close).setVisibility(View.VISIBLE);
            findViewById(R.id.close).setContentDescription(Localization.translate("general_alert_button_close"));
            findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
        }
    }

    /**
     * Maps a dialog id to its action: 0 saves to the media store, 1 goes through saveImage, 2 to
     * downloadImage, 3 to Twitter and 4 to Facebook. Any other id does nothing.
     */
    final void performShareAction(int action) {
        switch (action) {
            case 0:
                saveToGallery();
                break;
            case 1:
                saveImage();
                break;
            case 2:
                // Email Image
                downloadImage();
                break;
            case 3:
                // Twitter Share
                shareOnTwitter();
                break;
            case 4:
                // FaceBook Share
                shareOnFacebook();
                break;
        }
    }

    /**
     * getCount reads urls directly, so this adapter is created only once urls is known to be
     * non-empty.
     */
    public class GalleryAdapter extends PagerAdapter {
        LayoutInflater inflater;
        ImageUtils.ImageLoader imageLoader;

        public GalleryAdapter() {
            inflater = getLayoutInflater();
            imageLoader = new ImageUtils.ImageLoader(Gallery.this);
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return arg0 == (View) arg1;
        }

        /**
         * A first pass reads only the bounds, then the file is decoded with a sample size of width
         * over reqWidth, rounded. For example, 2000 wide at reqWidth 600 gives round(3.33) = 3;
         * images no wider than reqWidth decode at full size.
         */
        public Bitmap decodeSampledBitmap(String pathName, int reqWidth) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(pathName, options);

            final int height = options.outHeight;
            final int width = options.outWidth;
            // RGB_565 takes two bytes per pixel with no alpha, half of the default ARGB_8888.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            int inSampleSize = 1;

            // Only the width decides the sample size
            int expectedWidth = width / inSampleSize;

            if (expectedWidth > reqWidth) {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            options.inSampleSize = inSampleSize;

            options.inJustDecodeBounds = false;

            return BitmapFactory.decodeFile(pathName, options);

        }

        @Override
        public Object instantiateItem(ViewGroup parent, int i) {
            View layout = inflater.inflate(R.layout.gallery_cell, null);

            final View cell = layout;
            final int index = i;

            // The image work is queued on the icon view rather than done while the page is being
            // built.
            cell.findViewById(R.id.icon).post(new GalleryIconRunnable(this, cell, index));

            TextView message = (TextView) layout.findViewById(R.id.message);
            ViewStyler.applyBaseStyle(message);

            if (messages.length > i) {
                message.setText(messages[i]);
                layout.findViewById(R.id.menu).setVisibility(View.VISIBLE);
                //convert markup for links
                ViewStyler.applyLinkStyle(message, messages[i]);
                message.setLinkTextColor(Color.BLUE);
            }

            // The menu area also appears whenever sharing is enabled, even if the module check
            // below keeps the share button hidden.
            if (getIntent().getBooleanExtra("share", false)) {
                //check if social share modules are active or no moduleTypeId is included
                if (StringUtils.isBlank(moduleTypeId) || ModuleNames.hasSocialShare(moduleTypeId, EventManager.getInstance().getCurrentEventId())) {
                    layout.findViewById(R.id.share).setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.share).setContentDescription(Localization.translate("place_action_share"));
                    layout.findViewById(R.id.share).setOnClickListener(new ShareButtonClickListener(this, i));
                }

                layout.findViewById(R.id.menu).setVisibility(View.VISIBLE);

            }

            // The page has to be added and returned, since isViewFromObject and destroyItem treat
            // the returned object as the page's view.
            parent.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }
}
