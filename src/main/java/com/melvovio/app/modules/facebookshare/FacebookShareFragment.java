package com.melvovio.app.modules.facebookshare;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.FacebookShare;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.ProgressMultipartEntity;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Facebook photo share (module 39): the photos of the event's Facebook page as thumbnails (a tap
 * opens the gallery there); sharing one posts it with the user's message to their Facebook photos
 * and, when the event allows social sharing, also as a link on their wall.
 */
public class FacebookShareFragment extends BaseFragment {

    ShareTask shareTask;
    String shareMessage;
    /** The link of the photo last posted, for the wall. */
    String pendingUrl;
    /** The local file of the photo being shared. */
    String pendingFile;
    ThumbsAdapter adapter;

    /** A photo of the page: its address (thumbnail size, under /thumb/) and its text. */
    static class FBImage {
        final String url;
        final String message;

        FBImage(String url, String message) {
            this.url = url;
            this.message = message;
        }
    }

    /** The thumbnails, each loading its picture and opening the gallery at itself. */
    class ThumbsAdapter extends BaseAdapter {
        final List<FBImage> images;
        final FacebookShareFragment fragment = FacebookShareFragment.this;
        final ImageLoader loader = new ImageLoader(getActivity());

        ThumbsAdapter(List<FBImage> images) {
            this.images = images;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_fb_thumb, parent, false);
            ImageView image = (ImageView) cell.findViewById(R.id.image);
            ProgressBar spinner = (ProgressBar) cell.findViewById(R.id.spinner);
            loader.load(images.get(position).url, new ThumbImageLoadListener(this, image, spinner), getActivity());
            cell.setOnClickListener(new GalleryOpenListener(this, position));
            return cell;
        }
    }

    /** Reads the photos of the event's Facebook page (the last part of the event's facebookurl). */
    class ParseWallPhotosTask extends AsyncTask<Void, Void, List<FBImage>> {
        final Context context = getActivity().getApplicationContext();
        final String page = pageOf(DatabaseHelper.findRecord("events", "id", EventManager.getInstance().getEventId()));

        @Override
        protected List<FBImage> doInBackground(Void... voids) {
            List<FBImage> images = new ArrayList<FBImage>();
            if (page.isEmpty()) {
                return images;
            }
            JSONArray photos = FacebookShare.getPhotos(context, page);
            for (int i = 0; i < photos.length(); i++) {
                JSONObject photo = photos.optJSONObject(i);
                images.add(new FBImage(photo.optString("picture"), photo.optString("name")));
            }
            return images;
        }

        @Override
        protected void onPostExecute(List<FBImage> images) {
            if (getView() == null) {
                return;
            }
            adapter = new ThumbsAdapter(images);
            GridView grid = (GridView) getView().findViewById(android.R.id.list);
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new ParseTaskItemClickListener(this));
        }
    }

    static String pageOf(DataRecord event) {
        String url = event == null ? "" : event.getTextOrDefault("facebookurl", "");
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Fetches the chosen photo (its original size) into the image cache, then asks for the message. */
    class ShareTask extends AsyncTask<String, Void, String> {
        final Context context;

        ShareTask(Context context) {
            this.context = context;
        }

        @Override
        protected String doInBackground(String... urls) {
            ImageLoader loader = new ImageLoader(context);
            return loader.getBitmap(urls[0]) == null ? null : loader.getLocalPath(urls[0]);
        }

        @Override
        protected void onPostExecute(String file) {
            if (getActivity() == null) {
                return;
            }
            if (file == null) {
                Toast.makeText(context, Localization.translateDeprecated(context, "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            pendingFile = file;
            new FacebookShare.FBPostDialog(getActivity(), new ShareDialogListener(FacebookShareFragment.this)).show();
        }
    }

    /** Uploads the photo with the message to the user's Facebook photos, showing the progress. */
    class HttpMultipartPost extends AsyncTask<Void, Integer, String> {
        final FacebookShareFragment fragment = FacebookShareFragment.this;
        long totalBytes;
        ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = new ProgressDialog(getActivity());
            progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progress.setMax(100);
            progress.setMessage(Localization.translateDeprecated(getActivity(), "facebookshare_label_uploading"));
            progress.setOnCancelListener(new UploadCancelListener(this));
            progress.show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                ProgressMultipartEntity entity = new ProgressMultipartEntity(new UploadProgressListener(this));
                entity.addPart("source", new FileBody(new File(pendingFile), "image/png"));
                entity.addPart("message", new StringBody(shareMessage == null ? "" : shareMessage, Charset.forName("UTF-8")));
                totalBytes = entity.getContentLength();
                JSONObject json = new JSONObject(AppDataClient.postMultipart(FacebookShare.graphUrl(getActivity(), "me/photos"), entity, null));
                return json.optString("link", null);
            } catch (Exception e) {
                return null;
            }
        }

        void publishProgress(int percent) {
            publishProgress(new Integer[]{percent});
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            progress.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String link) {
            progress.dismiss();
            if (getActivity() == null) {
                return;
            }
            if (link == null) {
                AlertDialogs.show(getActivity(), true, "", Localization.translateDeprecated(getActivity(), "general_alert_message_something_wrong"));
                return;
            }
            pendingUrl = link;
            AlertDialogs.show(getActivity(), true, "", Localization.translateDeprecated(getActivity(), "facebookshare_alert_message_post_on_wall"),
                    Localization.translateDeprecated(getActivity(), "general_alert_button_yes"),
                    Localization.translateDeprecated(getActivity(), "general_alert_button_no"),
                    new ShareConfirmListener(this), null);
        }
    }

    /** Puts the link on the user's wall in the background and tells how it went. */
    public void postOnWall(final String url) {
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                return FacebookShare.postLink(context, url, shareMessage);
            }

            @Override
            protected void onPostExecute(Boolean posted) {
                Toast.makeText(context, Localization.translateDeprecated(context, posted ? "facebookshare_alert_message_shared" : "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
            }
        }.execute();
    }

    public void startGallery(Intent intent) {
        startActivity(intent);
    }

    /** A photo chosen in the share list: confirm, then share it (ShareConfirmClickListener). */
    void thumbItemClicked(int index) {
        String url = adapter.images.get(index).url.replace("/thumb/", "/original/");
        AlertDialogs.show(getActivity(), true, "", Localization.translateDeprecated(getActivity(), "facebookshare_alert_message_share_photo"),
                Localization.translateDeprecated(getActivity(), "general_alert_button_yes"),
                Localization.translateDeprecated(getActivity(), "general_alert_button_no"),
                new ShareConfirmClickListener(this, url), null);
    }

    /** The share button: the photos to choose from. */
    void showShareList() {
        if (adapter == null || adapter.images.isEmpty()) {
            return;
        }
        List<IdNamePair> items = new ArrayList<IdNamePair>();
        for (int i = 0; i < adapter.images.size(); i++) {
            FBImage image = adapter.images.get(i);
            items.add(new IdNamePair(i, image.message.isEmpty() ? Uri.parse(image.url).getLastPathSegment() : image.message));
        }
        AlertDialogs.showDialog(getActivity(), items, new ThumbItemClickListener(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_share, container, false);
        Localization.setTextById(view, R.id.add_button, "facebookshare_action_share");
        view.findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareList();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        new ParseWallPhotosTask().execute();
    }
}
