package com.melvovio.app.modules.activityFeed1;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.linkedin.android.spyglass.mentions.Mentionable;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer;
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig;
import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImagePickerDialog;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.image.StreamUtils;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Writes a post (KEY_SCREEN_TYPE 2) or a comment on the post KEY_EXTRA_DATA (KEY_SCREEN_TYPE 1):
 * text with @mentions of registrants, and for a post a picture, a location and the share toggle.
 * The first feed opens it with "parentpostid" for a comment and "sessionid" for a session's post.
 */
public class AddPostFragment extends BaseFragment {

    private static final int MENU_SEND = 1;
    private static final int REQUEST_CAMERA = 31;
    private static final int REQUEST_GALLERY = 32;
    private static final int REQUEST_LOCATION = 33;

    MentionsEditText postEditText;
    View shareSocialView;
    String imagePath;
    /** The ids of the registrants mentioned in the text. */
    final List<String> mentionedUserIds = new ArrayList<>();
    /** The mentioned registrants by their mention text. */
    private final LinkedHashMap<String, DataRecord> mentions = new LinkedHashMap<>();

    private int screenType;
    private String parentPostId;
    private String sessionId;
    private String location = "";
    private ListView suggestionsList;
    private ImageView pictureView;
    private TextView locationText;
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            screenType = getArguments().getInt("KEY_SCREEN_TYPE", getArguments().getString("parentpostid") == null ? 2 : 1);
            if (screenType == 1) {
                parentPostId = getArguments().getString("KEY_EXTRA_DATA", getArguments().getString("parentpostid"));
            }
            sessionId = getArguments().getString("sessionid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_add_post, container, false);
        postEditText = view.findViewById(R.id.et_post);
        suggestionsList = view.findViewById(R.id.lv_suggestions);
        shareSocialView = view.findViewById(R.id.view_share_social);
        pictureView = view.findViewById(R.id.iv_picture);
        locationText = view.findViewById(R.id.tv_location);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postEditText.setTokenizer(new WordTokenizer(new WordTokenizerConfig.Builder().setExplicitChars("@").setThreshold(1).build()));
        postEditText.setQueryTokenReceiver(new RegistrantSuggestionProvider(this));
        postEditText.addMentionWatcher(new MentionWatcherListener(this));
        postEditText.setHint(Localization.translateDeprecated(getContext(), screenType == 1
                ? "activityfeed_label_write_comment" : "activityfeed_label_whats_on_your_mind"));
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                addMention((DataRecord) parent.getItemAtPosition(position));
            }
        });

        // A comment is text alone.
        int postOnly = screenType == 1 ? View.GONE : View.VISIBLE;
        shareSocialView.setVisibility(postOnly);
        view.findViewById(R.id.view_add_picture).setVisibility(postOnly);
        view.findViewById(R.id.view_add_location).setVisibility(postOnly);
        ((TextView) shareSocialView).setText(Localization.translateDeprecated(getContext(), "activityfeed_label_share_post"));
        shareSocialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
            }
        });
        view.findViewById(R.id.view_add_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ImagePickerDialog(getActivity())
                        .setFirstOption(Localization.translateDeprecated(getContext(), "general_action_take_photo"), new RefreshTask(AddPostFragment.this))
                        .setSecondOption(Localization.translateDeprecated(getContext(), "general_action_choose_photo"), new ReloadTask(AddPostFragment.this))
                        .show();
            }
        });
        view.findViewById(R.id.view_add_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startForResult(getActivity(), new Intent(), AddPostFragment.class.getPackage().getName() + ".AddLocationFragment",
                        Localization.translateDeprecated(getContext(), "meetingrequest_label_location"), REQUEST_LOCATION);
            }
        });
        ViewStyler.applyStyles((ViewGroup) view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, MENU_SEND, Menu.NONE, Localization.translateDeprecated(getActivity(),
                screenType == 1 ? "activityfeed_action_comment" : "activityfeed_action_post"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SEND) {
            send();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Sends the text with its mentions; the server's answer goes to the post or the comment callback. */
    private void send() {
        JSONArray mentioned = new JSONArray();
        String text = postEditText.getText().toString();
        try {
            for (String key : mentions.keySet()) {
                if (text.contains(key)) {
                    DataRecord registrant = mentions.get(key);
                    JSONObject mention = new JSONObject();
                    mention.put("FirstName", registrant.getTextOrDefault("firstname", ""));
                    mention.put("name", registrant.getTextOrDefault("name", ""));
                    mention.put("id", registrant.getText("id"));
                    mentioned.put(mention);
                }
            }
        } catch (Exception ignored) {
        }
        progress = ProgressDialog.show(getActivity(), null, Localization.translateDeprecated(getContext(), "general_label_loading"), true);
        ResponseLoader.IResponseCallBack callback = screenType == 1 ? new CommentResultCallback(this) : new PostResponseCallback(this);
        new Thread(new ServiceLoadTask(this, getContext().getApplicationContext(), text, imagePath, location,
                mentioned.length() == 0 ? "" : mentioned.toString(), parentPostId, sessionId, callback)).start();
    }

    void dismissProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = null;
    }

    // ---- mentions

    /** Looks up the registrants whose names begin with the text typed after "@". */
    void loadSuggestions(String keywords) {
        if (StringUtils.isBlank(keywords) || !postEditText.isCurrentlyExplicit()) {
            suggestionsList.setVisibility(View.GONE);
            return;
        }
        new Thread(new PostTextLoadTask(this, getContext().getApplicationContext(), EventManager.getInstance().getEventId(),
                keywords, new SearchDoneCallback(this))).start();
    }

    /** Shows the registrants found for query, unless the text typed has moved on. */
    void showSuggestions(String query, List found) {
        if (getView() == null || !query.equals(postEditText.getCurrentKeywordsString())) {
            return;
        }
        List<DataRecord> rows = new ArrayList<>();
        for (Object row : found) {
            rows.add((DataRecord) row);
        }
        suggestionsList.setAdapter(new SuggestionAdapter(this, rows));
        suggestionsList.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void addMention(DataRecord registrant) {
        RegistrantMention mention = new RegistrantMention(registrant);
        mentions.put(mention.getSuggestiblePrimaryText(), registrant);
        mentionedUserIds.add(registrant.getText("id"));
        postEditText.insertMention(mention);
        suggestionsList.setVisibility(View.GONE);
    }

    void removeMentionByName(String name) {
        DataRecord registrant = mentions.remove(name);
        if (registrant != null) {
            mentionedUserIds.remove(registrant.getText("id"));
        }
    }

    /** After the server search, the registrants are looked up in the local table. */
    private static class SearchDoneCallback implements ResponseLoader.IResponseCallBack {
        final AddPostFragment owner;

        SearchDoneCallback(AddPostFragment fragment) {
            this.owner = fragment;
        }

        @Override
        public void onResponse(Object request, Object response) {
            if (owner.getContext() != null) {
                new Thread(new AsyncFeedLoadTask(owner, (String) request)).start();
            }
        }
    }

    private static class SuggestionAdapter extends ArrayAdapter<DataRecord> {
        SuggestionAdapter(AddPostFragment owner, List<DataRecord> rows) {
            super(owner.getContext(), android.R.layout.simple_list_item_1, rows);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);
            DataRecord row = getItem(position);
            view.setText(StringUtils.joinWithSpaces(row.getText("firstname"), row.getText("name")));
            return view;
        }
    }

    /** A registrant in the text, written "@First_Last" as the post detail finds mentions. */
    static class RegistrantMention implements Mentionable {
        final DataRecord registrant;

        RegistrantMention(DataRecord record) {
            this.registrant = record;
        }

        @Override
        public String getTextForDisplayMode(MentionDisplayMode mode) {
            return mode == MentionDisplayMode.NONE ? "" : getSuggestiblePrimaryText();
        }

        @Override
        public MentionDeleteStyle getDeleteStyle() {
            return MentionDeleteStyle.FULL_DELETE;
        }

        @Override
        public int getSuggestibleId() {
            try {
                return Integer.parseInt(registrant.getText("id"));
            } catch (NumberFormatException e) {
                return registrant.getText("id").hashCode();
            }
        }

        @Override
        public String getSuggestiblePrimaryText() {
            StringBuilder builder = new StringBuilder("@");
            String first = registrant.getTextOrDefault("firstname", "");
            String last = registrant.getTextOrDefault("name", "");
            builder.append(first);
            if (!StringUtils.isBlank(first) && !StringUtils.isBlank(last)) {
                builder.append("_");
            }
            builder.append(last);
            return builder.toString().replaceAll(" ", "_");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeMap(registrant.values);
        }

        /** Reads back what writeToParcel wrote, when the text field's saved state is restored. */
        public static final Creator<RegistrantMention> CREATOR = new Creator<RegistrantMention>() {
            @Override
            public RegistrantMention createFromParcel(Parcel source) {
                DataRecord record = new DataRecord();
                source.readMap(record.values, RegistrantMention.class.getClassLoader());
                return new RegistrantMention(record);
            }

            @Override
            public RegistrantMention[] newArray(int size) {
                return new RegistrantMention[size];
            }
        };
    }

    // ---- picture and location

    void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
            return;
        }
        File file = new File(getContext().getCacheDir(), "post_" + System.currentTimeMillis() + ".jpg");
        imagePath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    void requestGalleryPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_GALLERY);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_CAMERA) {
                requestCameraPermission();
            } else if (requestCode == REQUEST_GALLERY) {
                requestGalleryPermission();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                imagePath = null;
            }
            return;
        }
        if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            imagePath = copyPicture(data.getData());
        } else if (requestCode == REQUEST_LOCATION && data != null && "KEY_LOCATION_SUCCESS".equals(data.getStringExtra("type"))) {
            location = data.getStringExtra("KEY_EXTRA_DATA");
            locationText.setText(location);
            locationText.setVisibility(StringUtils.isBlank(location) ? View.GONE : View.VISIBLE);
        }
        if ((requestCode == REQUEST_GALLERY || requestCode == REQUEST_CAMERA) && imagePath != null) {
            pictureView.setImageURI(Uri.fromFile(new File(imagePath)));
            pictureView.setVisibility(View.VISIBLE);
        }
    }

    /** The chosen picture copied into the app's cache, or null when it can't be read. */
    private String copyPicture(Uri uri) {
        File file = new File(getContext().getCacheDir(), "post_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContext().getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            StreamUtils.copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
