package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The activity feed: a box to write a post, then the event's posts, newest or most liked first,
 * a page at a time as the list is scrolled to its end. A post opens its detail; its like and
 * comment controls act in place.
 */
public class ActivityFeedFragment extends BaseFragment {

    private static final int MENU_SORT = 12;

    String itemId;
    private String sort = "recent";
    private final List<DataRecord> posts = new ArrayList<>();
    private boolean lastPage;
    private LoadPostsTask loadTask;
    private ActivityFeedAdapter adapter;
    private RecyclerView feedList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            itemId = getArguments().getString("launcherid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_activity_feed, container, false);
        feedList = view.findViewById(R.id.rv_feed);
        feedList.setLayoutManager(new NonScrollingLayoutManager(this, getContext()));
        feedList.setNestedScrollingEnabled(false);
        adapter = new ActivityFeedAdapter(this);
        feedList.setAdapter(adapter);
        ((NestedScrollView) view.findViewById(R.id.sv_feed)).setOnScrollChangeListener(new BottomReachedListener(this));
        view.findViewById(R.id.view_post).setOnClickListener(new PostButtonClickListener(this));
        ((TextView) view.findViewById(R.id.tv_text)).setText(Localization.translateDeprecated(getContext(), "activityfeed_label_whats_on_your_mind"));
        Localization.setTextById(view, R.id.no_content_text, "activityfeed_label_no_posts");
        ViewStyler.applyStyles((ViewGroup) view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (posts.isEmpty()) {
            load(0);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, MENU_SORT, Menu.NONE, Localization.translateDeprecated(getActivity(), "general_action_sort"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SORT) {
            List<IdNamePair> choices = Arrays.asList(
                    new IdNamePair(0, Localization.translateDeprecated(getContext(), "activityfeed_label_sort_recent")),
                    new IdNamePair(1, Localization.translateDeprecated(getContext(), "activityfeed_label_sort_popular")));
            AlertDialogs.showListDialog(getActivity(), Localization.translateDeprecated(getContext(), "general_action_sort"),
                    choices, new ListItemClickHandler(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** 0 shows the newest posts first, 1 the most liked. */
    void handleSortChoice(int position) {
        sort = position == 1 ? "popular" : "recent";
        load(0);
    }

    void loadNextPage() {
        if (!lastPage && loadTask == null) {
            load(posts.size());
        }
    }

    private void load(int offset) {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadPostsTask(this, offset);
        loadTask.execute(sort);
    }

    private void showPosts(int offset, List<DataRecord> page) {
        loadTask = null;
        if (getView() == null || page == null) {
            return;
        }
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);
        if (offset == 0) {
            posts.clear();
        }
        posts.addAll(page);
        lastPage = page.size() < ResponseLoader.PAGE_SIZE;
        getView().findViewById(R.id.view_no_content).setVisibility(posts.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataChanged();
    }

    boolean isLoggedIn() {
        return UserUtils.PreferenceHelper.isLoggedIn(getContext());
    }

    void navigateToLogin() {
        Intent intent = Login.createIntent(getActivity());
        intent.putExtra("homebutton", true);
        getActivity().startActivityForResult(intent, 0);
    }

    /** The post editor: screen type 2 writes a post, 1 a comment on the post id. */
    void openScreen(int screenType, String title, String id) {
        Intent intent = new Intent();
        intent.putExtra("KEY_SCREEN_TYPE", screenType);
        intent.putExtra("KEY_EXTRA_DATA", id);
        Navigator.startForResult(getActivity(), intent, Navigator.newPost, title, 0);
    }

    private void openPost(DataRecord post) {
        Intent intent = new Intent();
        intent.putExtra("KEY_EXTRA_DATA", post.getText("PostId"));
        intent.putExtra("shareEnabled", true);
        Navigator.startForResult(getActivity(), intent, PostDetailFragment.class.getName(),
                Localization.translateDeprecated(getActivity(), "activityfeed_title_post"), 0);
    }

    private void likePost(final DataRecord post) {
        if (!isLoggedIn()) {
            navigateToLogin();
            return;
        }
        new Thread(new PostLoadTask(null, getContext().getApplicationContext(), post, new LikeUpdateCallback(adapter))).start();
    }

    /** A post written, or one whose likes or comments changed in its detail: the feed is read again. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null
                && ("KEY_POST_SUCCESS".equals(data.getStringExtra("type")) || "KEY_UPDATE_POST".equals(data.getStringExtra("type")))) {
            load(0);
        }
    }

    private static class LoadPostsTask extends AsyncTask<String, Void, List<DataRecord>> {
        private final WeakReference<ActivityFeedFragment> owner;
        private final Context context;
        private final int offset;

        LoadPostsTask(ActivityFeedFragment fragment, int offset) {
            this.owner = new WeakReference<>(fragment);
            this.context = fragment.getContext().getApplicationContext();
            this.offset = offset;
        }

        @Override
        protected List<DataRecord> doInBackground(String... sort) {
            return new ResponseLoader().loadPosts(context, sort[0], null, offset);
        }

        @Override
        protected void onPostExecute(List<DataRecord> page) {
            if (owner.get() != null) {
                owner.get().showPosts(offset, page);
            }
        }
    }

    static class ActivityFeedAdapter extends RecyclerView.Adapter<PostViewHolder> implements View.OnClickListener {
        private final WeakReference<ActivityFeedFragment> owner;
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

        ActivityFeedAdapter(ActivityFeedFragment fragment) {
            this.owner = new WeakReference<>(fragment);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        void notifyDataChanged() {
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return owner.get() == null ? 0 : owner.get().posts.size();
        }

        @Override
        public PostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_feed_item, parent, false);
            return new PostViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PostViewHolder holder, int position) {
            ActivityFeedFragment fragment = owner.get();
            if (fragment == null) {
                return;
            }
            DataRecord post = fragment.posts.get(position);
            String firstName = post.getText("FirstName");
            String lastName = post.getText("name");
            String pictureUrl = post.getText("imageurl");
            if (StringUtils.isBlank(pictureUrl)) {
                holder.picture.setVisibility(View.GONE);
                holder.initials.setVisibility(View.VISIBLE);
                holder.initials.setText(StringUtils.initials(firstName, lastName));
            } else {
                holder.picture.setVisibility(View.VISIBLE);
                holder.initials.setVisibility(View.GONE);
                ImageUtil.loadImageWithSize(fragment.getContext(), holder.picture, pictureUrl, R.drawable.icon_exhibitors);
            }
            String name = StringUtils.joinWithSpaces(firstName, lastName);
            holder.name.setText(StringUtils.isBlank(name) ? post.getTextOrDefault("UserName", "") : name);

            String text = post.getTextOrDefault("PostText", "");
            try {
                text = URLDecoder.decode(text, "UTF-8");
            } catch (Exception ignored) {
            }
            holder.text.setText(text);
            holder.text.setVisibility(StringUtils.isBlank(text) ? View.GONE : View.VISIBLE);

            String imageUrl = "picture".equals(post.getText("Type")) ? post.getText("PostImage") : null;
            holder.image.setVisibility(StringUtils.isBlank(imageUrl) ? View.GONE : View.VISIBLE);
            if (!StringUtils.isBlank(imageUrl)) {
                ImageUtil.loadImageSimple(fragment.getContext(), holder.image, imageUrl);
            }
            String location = post.getTextOrDefault("Location", "");
            holder.location.setText(location);
            holder.location.setVisibility(StringUtils.isBlank(location) ? View.GONE : View.VISIBLE);

            try {
                holder.time.setText(AppDateFormatter.formatElapsedShort(fragment.getContext(),
                        dateFormat.parse(post.getText("TimeStampCreated")).getTime()));
            } catch (Exception e) {
                holder.time.setText("");
            }

            holder.likeCount.setText(post.getTextOrDefault("LikeCount", "0"));
            holder.likeIcon.setAlpha("1".equals(post.getText("Like")) ? 1f : 0.2f);
            holder.replyCount.setText(post.getTextOrDefault("ReplyCount", "0"));

            holder.itemView.setTag(post);
            holder.itemView.setOnClickListener(this);
            holder.likeView.setTag(post);
            holder.likeView.setOnClickListener(this);
            holder.replyView.setTag(post);
            holder.replyView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            ActivityFeedFragment fragment = owner.get();
            if (fragment == null || !(v.getTag() instanceof DataRecord)) {
                return;
            }
            DataRecord post = (DataRecord) v.getTag();
            if (v.getId() == R.id.view_like) {
                fragment.likePost(post);
            } else if (v.getId() == R.id.view_reply) {
                if (fragment.isLoggedIn()) {
                    fragment.openScreen(1, Localization.translateDeprecated(fragment.getActivity(), "activityfeed_action_comment"),
                            post.getText("PostId"));
                } else {
                    fragment.navigateToLogin();
                }
            } else {
                fragment.openPost(post);
            }
        }
    }

    static class PostViewHolder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView initials;
        final TextView name;
        final TextView time;
        final TextView text;
        final ImageView image;
        final TextView location;
        final View likeView;
        final ImageView likeIcon;
        final TextView likeCount;
        final View replyView;
        final TextView replyCount;

        PostViewHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.iv_profile_picture);
            initials = view.findViewById(R.id.tv_initial);
            name = view.findViewById(R.id.tv_name);
            time = view.findViewById(R.id.tv_post_time);
            text = view.findViewById(R.id.tv_post_text);
            image = view.findViewById(R.id.iv_post_image);
            location = view.findViewById(R.id.tv_location);
            likeView = view.findViewById(R.id.view_like);
            likeIcon = view.findViewById(R.id.iv_like);
            likeCount = view.findViewById(R.id.tv_like);
            replyView = view.findViewById(R.id.view_reply);
            replyCount = view.findViewById(R.id.tv_reply);
            ViewStyler.applyStyles((ViewGroup) view);
        }
    }
}
