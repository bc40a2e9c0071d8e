package com.melvovio.app.modules.voting;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ShareUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.VotingLabels;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The polls of a session as cards, each with its name and a "vote now" action that opens the poll.
 * With autoRefresh the cards are drawn again every minute while the screen shows them, until
 * stopUpdates.
 */
public class PollAdapter extends RecyclerView.Adapter<PollAdapter.ViewHolder> {

    static final long REFRESH_MILLIS = 60 * 1000L;

    List<PollObject> polls;
    FragmentActivity activity;
    final boolean autoRefresh;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public PollAdapter(List<PollObject> polls, FragmentActivity activity, FragmentActivity host, String moduleTypeId, boolean autoRefresh) {
        this.polls = new ArrayList<>(polls);
        this.activity = activity;
        this.autoRefresh = autoRefresh;
        if (autoRefresh) {
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    /** The list moved: the next timed refresh counts from now. */
    public void c() {
        if (autoRefresh) {
            handler.removeCallbacks(refresh);
            handler.postDelayed(refresh, REFRESH_MILLIS);
        }
    }

    public void stopUpdates() {
        handler.removeCallbacks(refresh);
    }

    public void release() {
        activity = null;
        polls = new ArrayList<>();
    }

    public void updatePolls(List<PollObject> polls) {
        this.polls = new ArrayList<>(polls);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_poll, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PollObject poll = polls.get(position);
        holder.name.setText(poll.name);
        holder.name.setTextColor(ThemeColors.get("textcolor"));
        holder.action.setText(Localization.translateDeprecated(holder.itemView.getContext(), VotingLabels.voteNow));
        holder.action.setTextColor(ThemeColors.get("actionImageOverlayColor"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    ShareUtils.openLink(activity, poll.url);
                    Analytics.tracker.trackEvent("vote", "poll", poll.id);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView action;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.text);
            action = view.findViewById(R.id.sub1);
        }
    }
}
