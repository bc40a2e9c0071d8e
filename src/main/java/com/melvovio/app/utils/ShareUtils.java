package com.melvovio.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.image.ImageLoader;

import java.io.File;

/**
 * Opens links, mail and documents in other apps and shares texts and pictures through them.
 */
public class ShareUtils {

    /**
     * The address as a URI; one without a scheme is taken as a web address.
     */
    static Uri toUri(String link) {
        String trimmed = link.trim().replace("\"", "");
        if (ImageUtils.LinkValidator.isEmail(trimmed)) {
            return Uri.parse("mailto:" + trimmed);
        }
        if (!trimmed.contains(":")) {
            trimmed = "https://" + trimmed;
        }
        return Uri.parse(trimmed);
    }

    /**
     * Starts the intent; with no app to take it nothing happens.
     */
    static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AppConstants.Dev.log("No app for " + intent);
        }
    }

    public static boolean canResolve(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static void openLink(Activity activity, String link) {
        if (StringUtils.isBlank(link)) {
            return;
        }
        // The user leaves the app only to view the link, so the next logout is skipped.
        PrefsHelper.FingerprintLogin.setSkipNextLogout(activity, true);
        start(activity, new Intent(Intent.ACTION_VIEW, toUri(link)));
    }

    public static void openUrl(Fragment fragment, String url) {
        openLink(fragment.getActivity(), url);
    }

    public static void openUrl(Fragment fragment, String url, String title) {
        openLink(fragment.getActivity(), url);
    }

    public static void openWebsite(Fragment fragment, String url, String title) {
        openUrl(fragment, url, title);
    }

    /**
     * Opens a profile or page link, e.g. an attendee's LinkedIn or Facebook page.
     */
    public static void share(Fragment fragment, String url, String title) {
        openUrl(fragment, url, title);
    }

    public static void openDocument(Activity activity, String link) {
        openLink(activity, link);
    }

    public static void exportFile(Activity activity, String link) {
        openDocument(activity, link);
    }

    public static void sendEmail(Activity activity, String address) {
        if (StringUtils.isBlank(address)) {
            return;
        }
        start(activity, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address.trim())));
    }

    public static void sendMail(Activity activity, String address) {
        sendEmail(activity, address);
    }

    public static void shareText(Fragment fragment, String text, String title) {
        share(fragment.getActivity(), text, null, title);
    }

    /**
     * Offers the text, and the picture when there is one, to the apps that share.
     */
    public static void share(Activity activity, String text, Uri image, String dialogTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(image == null ? "text/plain" : "image/*");
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (image != null) {
            send.putExtra(Intent.EXTRA_STREAM, image);
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        start(activity, Intent.createChooser(send, dialogTitle));
    }

    /**
     * As above, with the link added to the text when the text does not hold it yet.
     */
    public static void share(Activity activity, String text, Uri image, String dialogTitle, String link) {
        String full = text;
        if (!StringUtils.isBlank(link) && (text == null || !text.contains(link))) {
            full = StringUtils.join("\n", text, link);
        }
        share(activity, full, image, dialogTitle);
    }

    /**
     * Shares a post: its text and link, with its picture fetched first (execute(imageUrl); a blank
     * url shares no picture). The view is disabled while the picture is fetched.
     */
    public static class ShareTask extends AsyncTask<String, Void, Uri> {
        final Fragment fragment;
        final String url;
        final View view;
        final DataRecord post;
        final Context context;

        public ShareTask(Fragment fragment, String url, View view, DataRecord post) {
            this.fragment = fragment;
            this.url = url;
            this.view = view;
            this.post = post;
            this.context = fragment.getActivity() != null ? fragment.getActivity().getApplicationContext() : null;
        }

        @Override
        protected void onPreExecute() {
            if (view != null) {
                view.setEnabled(false);
            }
        }

        @Override
        protected Uri doInBackground(String... imageUrls) {
            String imageUrl = imageUrls.length > 0 ? imageUrls[0] : null;
            if (context == null || StringUtils.isBlank(imageUrl)) {
                return null;
            }
            try {
                ImageLoader loader = new ImageLoader(context);
                loader.preload(imageUrl);
                File cached = new File(loader.getFilePath(imageUrl.startsWith("http") ? imageUrl : UrlUtil.getUploadUrl(context) + imageUrl));
                if (!cached.exists()) {
                    return null;
                }
                // Named by the url's hash, so sharing one picture again reuses its copy.
                File copy = new File(new File(context.getCacheDir(), "SharedImages"), String.valueOf(imageUrl.hashCode()));
                FileUtils.copyFile(cached, copy);
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", copy);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri image) {
            if (view != null) {
                view.setEnabled(true);
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            share(activity, post.getTextOrDefault("PostText", ""), image, "", url);
        }

        @Override
        protected void onCancelled() {
            if (view != null) {
                view.setEnabled(true);
            }
        }
    }
}
