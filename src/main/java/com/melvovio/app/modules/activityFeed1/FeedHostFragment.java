package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of the feed, a page at a time as it is scrolled down: the posts with a hashtag ("type"
 * KEY_SOURCE_HASHTAG, the tag in KEY_EXTRA_DATA), else the users who like the post KEY_EXTRA_DATA.
 */
public class FeedHostFragment extends BaseFragment {

    int firstVisibleItem;
    int totalItemCount;
    int visibleItemCount;
    boolean canLoadMore = true;

    private String data;
    private boolean hashtag;
    private final List<DataRecord> rows = new ArrayList<>();
    private boolean lastPage;
    private LoadPageTask loadTask;
    private RowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            hashtag = "KEY_SOURCE_HASHTAG".equals(String.valueOf(getArguments().get("type")));
            data = getArguments().getString("KEY_EXTRA_DATA", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_feed_host, container, false);
        RecyclerView list = view.findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new RowAdapter(this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new ScrollLoadListener(this, layoutManager));
        Localization.setTextById(view, R.id.no_content_text, "ask_a_question_label_content_unavailable");
        ViewStyler.applyStyles((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rows.isEmpty()) {
            load(0);
        }
    }

    /** The next page, unless the last one has come. */
    void loadMore() {
        if (!lastPage && loadTask == null) {
            load(rows.size());
        }
    }

    private void load(int offset) {
        loadTask = new LoadPageTask(this, offset);
        loadTask.execute();
    }

    private void showPage(int offset, List<DataRecord> page) {
        loadTask = null;
        if (getView() == null || page == null) {
            return;
        }
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
        if (offset == 0) {
            rows.clear();
        }
        rows.addAll(page);
        lastPage = page.size() < ResponseLoader.PAGE_SIZE;
        getView().findViewById(R.id.view_no_content).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    private void openRow(DataRecord row) {
        Intent intent = new Intent();
        if (hashtag) {
            intent.putExtra("KEY_EXTRA_DATA", row.getText("PostId"));
            Navigator.open(getActivity(), intent, PostDetailFragment.class.getName(),
                    Localization.translateDeprecated(getActivity(), "activityfeed_title_post"));
        } else if (!StringUtils.isBlank(row.getText("RegistrantId"))) {
            intent.putExtra("id", row.getText("RegistrantId"));
            Navigator.open(getActivity(), intent, Navigator.ATTENDEE_DETAIL,
                    Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
        }
    }

    private static class LoadPageTask extends AsyncTask<Void, Void, List<DataRecord>> {
        private final WeakReference<FeedHostFragment> owner;
        private final Context context;
        private final boolean hashtag;
        private final String data;
        private final int offset;

        LoadPageTask(FeedHostFragment fragment, int offset) {
            this.owner = new WeakReference<>(fragment);
            this.context = fragment.getContext().getApplicationContext();
            this.hashtag = fragment.hashtag;
            this.data = fragment.data;
            this.offset = offset;
        }

        @Override
        protected List<DataRecord> doInBackground(Void... params) {
            return hashtag ? new ResponseLoader().loadPosts(context, "recent", data, offset)
                    : new ResponseLoader().loadLikes(context, data, offset);
        }

        @Override
        protected void onPostExecute(List<DataRecord> page) {
            if (owner.get() != null) {
                owner.get().showPage(offset, page);
            }
        }
    }

    /** A post or a user: picture or initials, name, and the post's text. */
    private static class RowAdapter extends RecyclerView.Adapter<RowHolder> implements View.OnClickListener {
        private final WeakReference<FeedHostFragment> owner;

        RowAdapter(FeedHostFragment fragment) {
            this.owner = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            return owner.get() == null ? 0 : owner.get().rows.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_post_comment_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            FeedHostFragment fragment = owner.get();
            if (fragment == null) {
                return;
            }
            DataRecord row = fragment.rows.get(position);
            String firstName = row.getText("FirstName");
            String lastName = row.getText("name");
            String pictureUrl = row.getText("imageurl");
            holder.picture.setVisibility(StringUtils.isBlank(pictureUrl) ? View.GONE : View.VISIBLE);
            holder.initials.setVisibility(StringUtils.isBlank(pictureUrl) ? View.VISIBLE : View.GONE);
            if (StringUtils.isBlank(pictureUrl)) {
                holder.initials.setText(StringUtils.initials(firstName, lastName));
            } else {
                ImageUtil.loadImageWithSize(fragment.getContext(), holder.picture, pictureUrl, R.drawable.icon_exhibitors);
            }
            holder.name.setText(StringUtils.joinWithSpaces(firstName, lastName));
            String text = row.getTextOrDefault("PostText", "");
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception ignored) {
            }
            holder.text.setText(text);
            holder.text.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);
            holder.time.setVisibility(View.GONE);
            holder.itemView.setTag(row);
            holder.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (owner.get() != null) {
                owner.get().openRow((DataRecord) v.getTag());
            }
        }
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final RoundedImageView picture;
        final TextView initials;
        final TextView name;
        final TextView text;
        final TextView time;

        RowHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_comment_user_profile_picture);
            initials = view.findViewById(R.id.tv_comment_user_initial);
            name = view.findViewById(R.id.tv_comment_user_name);
            text = view.findViewById(R.id.tv_comment);
            time = view.findViewById(R.id.tv_comment_time);
        }
    }
}
