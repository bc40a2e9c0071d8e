package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * Lets the user pick the topics (the event's tracks) to follow after the speakers; Next opens the
 * activity feed.
 */
public class SelectTopicsFragment extends BaseFragment {

    private final int nextMenuId = 111;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_select_speaker, container, false);
        ((TextView) view.findViewById(R.id.tv_message)).setText(Localization.translateDeprecated(getContext(), "activityfeed_label_topics_instruction_text"));
        List<DataRecord> topics = DatabaseHelper.queryList("tracks", "eventid", EventManager.getInstance().getEventId(), "sortorder + 0");
        for (DataRecord topic : topics) {
            topic.values.put("FollowType", "topic");
        }
        RecyclerView list = view.findViewById(R.id.rv_speaker);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new TopicAdapter(this, topics));
        view.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        view.findViewById(R.id.view_data).setVisibility(topics.isEmpty() ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.view_no_content).setVisibility(topics.isEmpty() ? View.VISIBLE : View.GONE);
        Localization.setTextById(view, R.id.no_content_text, "ask_a_question_label_content_unavailable");
        ViewStyler.applyStyles((ViewGroup) view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuItem item = menu.add(Menu.NONE, nextMenuId, Menu.NONE, Localization.translateDeprecated(getActivity(), "form_action_next"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == nextMenuId) {
            Navigator.open(getActivity(), new Intent(), Navigator.TARGET_ACTIVITY_FEED,
                    Localization.translateDeprecated(getActivity(), "activityfeed_label_activity_feed"), Navigator.OpenType.ActivityChild, true);
        }
        return super.onOptionsItemSelected(item);
    }

    /** The topics with a Follow / Unfollow button each; a tap sends the change and shows it once the server took it. */
    static class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicHolder> implements View.OnClickListener, AppConstants.IResponseCallBack {
        private final SelectTopicsFragment fragment;
        private final List<DataRecord> topics;

        TopicAdapter(SelectTopicsFragment owner, List<DataRecord> records) {
            this.fragment = owner;
            this.topics = records;
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TopicHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_speaker_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TopicHolder holder, int position) {
            DataRecord topic = topics.get(position);
            holder.name.setText(topic.getText("name"));
            holder.status.setText(Localization.translateDeprecated(fragment.getContext(),
                    "1".equals(topic.getText("Following")) ? "activityfeed_action_unfollow" : "activityfeed_action_follow"));
            holder.status.setTag(topic);
            holder.status.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Context context = fragment.getContext();
            if (context != null && v.getTag() instanceof DataRecord) {
                new Thread(new FollowSpeakerRunnable(this, context.getApplicationContext(), (DataRecord) v.getTag(), this)).start();
            }
        }

        @Override
        public void onResponse(Object request, Object response) {
            if (Boolean.TRUE.equals(response) && request instanceof DataRecord) {
                DataRecord topic = (DataRecord) request;
                topic.values.put("Following", "1".equals(topic.getText("Following")) ? "0" : "1");
                notifyDataSetChanged();
            }
        }

        static class TopicHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView status;

            TopicHolder(View view) {
                super(view);
                name = view.findViewById(R.id.tv_name);
                status = view.findViewById(R.id.tv_status);
                view.findViewById(R.id.iv_profile_picture).setVisibility(View.GONE);
                view.findViewById(R.id.tv_initial).setVisibility(View.GONE);
                view.findViewById(R.id.tv_position).setVisibility(View.GONE);
            }
        }
    }
}
