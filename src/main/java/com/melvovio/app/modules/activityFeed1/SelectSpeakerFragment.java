/*
 * Shows the speaker records from AppConstants.getSpeakers in a two-column grid, each with a follow
 * or unfollow button, plus a Next action that moves on to topic selection or to the activity feed.
 * LoadSpeakerTask loads the records and caches the translated button labels off the main thread,
 * then showSpeakers builds a SpeakerAdapter or shows the no-content view. Tapping a button starts
 * a thread with that speaker's record and the adapter as callback. On a true response the adapter
 * flips the record's Following value between "1" and "0" and rebinds the rows. The load is
 * cancelled in onPause and started again when a new view is created.
 */
package com.melvovio.app.modules.activityFeed1;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.GridSpacingItemDecoration;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class SelectSpeakerFragment extends BaseFragment
{
    /**
     * The load currently running. onPause cancels it and sets it to null, and onViewCreated uses
     * null as the signal to start a new load.
     */
    private LoadSpeakerTask loadTask;
    /**
     * Set in onCreateView and cleared in onDestroyView, so the retained fragment does not keep a
     * view tree that has been destroyed.
     */
    private RecyclerView recyclerView;

    /**
     * Filled in by LoadSpeakerTask. While they are null, the adapter translates the labels on
     * every bind instead.
     */
    private String unfollowLabel;
    private String followLabel;

    /**
     * Read in onViewCreated and passed to each SpeakerAdapter, which passes it on to every view
     * holder.
     */
    private int textColor;

    /**
     * Read from the arguments and used only for the analytics event sent in onCreate.
     */
    private String launcherId;


    /**
     * Runs on the main thread when the load either finishes or is cancelled. It returns without
     * doing anything when the fragment has no view at that moment.
     */
    private void showSpeakers(List<DataRecord> records)
    {
        if (getView() == null)
        {
            return;
        }

        // The spinner is hidden whatever the outcome.
        getView().findViewById(R.id.pb_loading).setVisibility(View.GONE);

        // A null list and an empty list both lead to the no-content view.
        if (records != null && !records.isEmpty())
        {
            getView().findViewById(R.id.view_no_content).setVisibility(View.GONE);
            getView().findViewById(R.id.view_data).setVisibility(View.VISIBLE);

            // Two columns. The adapter is built fresh from the loaded records on every call.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            recyclerView.setLayoutManager(layoutManager);
            SpeakerAdapter adapter = new SpeakerAdapter(this, records, textColor);
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 24));
            recyclerView.setAdapter(adapter);
        }
        else
        {
            getView().findViewById(R.id.view_no_content).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.view_data).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // cancel(true) may interrupt the worker thread. The task's result then goes to onCancelled
        // instead of onPostExecute.
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        recyclerView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Next opens the following screen, and the call still falls through to the superclass,
            // whose result is returned.
            case nextMenuId:
                openActivityFeed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The Next item is an options menu item; the fragment is kept across configuration changes.
        setHasOptionsMenu(true);
        setRetainInstance(true);

        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Starting here lets the load run while the view is still being built. onViewCreated then
        // finds a task already set and does not start a second one.
        loadTask = new LoadSpeakerTask(this);
        loadTask.execute();


        if (getArguments() != null)
        {
            // When the "launcherid" argument is absent, launcherId is null and the event is still
            // tracked with that null id.
            launcherId = getArguments().getString("launcherid", null);

            Analytics.tracker.trackEvent(
                    "launcher",
                    launcherId,
                    "followspeaker"
            );
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Records a content event with code "103" and type "list" once the activity exists.
        ContentTracker.track(
                this,
                ContentTracker.createEvent(
                        "103",
                        "list",
                        null
                )
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The title is set only when the host is a TCActivity. Any other host keeps its own title.
        if (getActivity() instanceof TCActivity)
        {
            TCActivity tca = (TCActivity) getActivity();
            tca.getSupportActionBar().setTitle(Localization.translateDeprecated(getContext(), "activityfeed_title_selectspeakers"));
        }

        final TextView messageTextView = (TextView) view.findViewById(R.id.tv_message);
        messageTextView.setText(Localization.translateDeprecated(getContext(), "activityfeed_label_speakers_instruction_text"));


        ViewStyler.applyStyle((ViewGroup) view);
        // Stored so showSpeakers can pass it to the adapter. It is set after applyStyle, so it
        // overrides whatever the style pass gave the message view.
        textColor = ThemeColors.getColor("textcolor");
        messageTextView.setTextColor(textColor);

        // Label shown in the no-content view when the list comes back null or empty.
        Localization.setTextById(view, R.id.no_content_text, "ask_a_question_label_content_unavailable");

        // A view built again for the retained fragment (a rotation) loads the speakers again:
        // onPause ended the load of the view before it.
        if (loadTask == null)
        {
            loadTask = new LoadSpeakerTask(this);
            loadTask.execute();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
    {
        // The Next item uses nextMenuId as its id, which onOptionsItemSelected matches on. It is
        // always shown in the action bar.
        MenuItem item = menu.add(
                Menu.NONE,
                nextMenuId,
                Menu.NONE,
                Localization.translateDeprecated(getActivity(), "form_action_next"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View nrView = inflater.inflate(R.layout.layout_select_speaker, container, false);
        // Looked up here so showSpeakers can give it a layout manager and an adapter once the data
        // arrives.
        recyclerView = (RecyclerView) nrView.findViewById(R.id.rv_speaker);

        return nrView;
    }

    /**
     * Runs getSpeakers in the background and delivers the list to showSpeakers on the main thread,
     * both on normal completion and after cancellation.
     */
    private static class LoadSpeakerTask extends AsyncTask<Void, Void, List<DataRecord>>
    {
        /**
         * Weak, so a pending task does not keep a destroyed fragment alive. Every callback checks
         * it for null before use.
         */
        private WeakReference<SelectSpeakerFragment> fragmentRef;

        public LoadSpeakerTask(SelectSpeakerFragment fragment)
        {
            this.fragmentRef = new WeakReference<SelectSpeakerFragment>(fragment);
        }

        @Override
        protected void onCancelled(List<DataRecord> records)
        {
            // After cancel(true) the records from doInBackground are still shown. These are null
            // if it returned early, and showSpeakers turns null into the no-content view.
            super.onCancelled(records);
            if (fragmentRef.get() == null)
            {
                return;
            }
            fragmentRef.get().showSpeakers(records);
        }

        @Override
        protected List<DataRecord> doInBackground(Void... params)
        {
            // Once the fragment has been collected, no work is done and null is returned.
            if (fragmentRef.get() == null)
            {
                return null;
            }

            // Caching the labels on the fragment saves the adapter from translating them on every
            // bind.
            fragmentRef.get().unfollowLabel = Localization.translateDeprecated(fragmentRef.get().getContext(),
                    "activityfeed_action_unfollow");
            fragmentRef.get().followLabel = Localization.translateDeprecated(fragmentRef.get().getContext(),
                    "activityfeed_action_follow");

            return new AppConstants().getSpeakers(fragmentRef.get().getContext());
        }

        @Override
        protected void onPostExecute(List<DataRecord> records)
        {
            super.onPostExecute(records);
            if (fragmentRef.get() == null)
            {
                return;
            }
            fragmentRef.get().showSpeakers(records);
        }
    }

    /**
     * Binds speaker records to grid cells and listens for taps on each cell's status button. It
     * also receives the outcome of each follow toggle as the callback, and holds the fragment only
     * weakly.
     */
    static class SpeakerAdapter extends RecyclerView.Adapter<SpeakerViewHolder> implements View.OnClickListener, AppConstants.IResponseCallBack
    {
        private int textColor;
        private String imageDescription;
        private List<DataRecord> speakers;
        private WeakReference<SelectSpeakerFragment> fragmentRef;

        public SpeakerAdapter(SelectSpeakerFragment fragment, List<DataRecord> records, int textColor)
        {
            // Translated once and used as the content description of every loaded picture.
            this.imageDescription = Localization.translate("general_label_image");
            this.speakers = records;
            this.fragmentRef = new WeakReference<SelectSpeakerFragment>(fragment);
            this.textColor = textColor;
        }

        @Override
        public int getItemCount()
        {
            // A null list counts as zero rows.
            if (speakers == null)
            {
                return 0;
            }

            return speakers.size();
        }

        @Override
        public void onBindViewHolder(SpeakerViewHolder holder, int position)
        {
            DataRecord speaker = speakers.get(position);

            // The display name is the first name and surname joined with spaces. It feeds both the
            // initials and the title line.
            String speakerName = StringUtils.joinWithSpaces(speaker.getText("firstname"), speaker.getText("name"));

            String imageURL = speaker.values.get("imageurl");
            // Both visibilities are set in each branch because holders are reused between rows,
            // and a row without a picture must not keep the previous row's image.
            if (StringUtils.isBlank(imageURL))
            {
                holder.imageView.setVisibility(View.GONE);
                holder.initialsView.setVisibility(View.VISIBLE);
                holder.initialsView.setText(StringUtils.initials(speakerName));
            }
            else
            {
                holder.imageView.setVisibility(View.VISIBLE);
                holder.initialsView.setVisibility(View.GONE);

                // The image is loaded only while the fragment still exists.
                if (fragmentRef.get() != null)
                {
                    ImageUtil.loadImageWithSize(fragmentRef.get().getContext(), holder.imageView, imageURL, R.drawable.icon_exhibitors);
                }

                holder.imageView.setContentDescription(imageDescription);
            }


            // The name is set even when it is blank, which clears any text left from the row this
            // holder showed before.
            StringBuilder titleBuilder = new StringBuilder();
            if (!StringUtils.isBlank(speakerName))
            {
                titleBuilder.append(speakerName);
            }
            // Android N added the fromHtml overload that takes flags. Older versions use the
            // one-argument form.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                holder.nameView.setText(Html.fromHtml(titleBuilder.toString()));
            }
            else
            {
                holder.nameView.setText(Html.fromHtml(titleBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
            }

            // The position line is Function and Company, with ", " between them only when both are
            // non-blank. For example, Function "Chair" with Company "Board" gives "Chair, Board",
            // and Company "Board" alone gives "Board". When both are blank the line is hidden.
            StringBuilder bodyBuilder = new StringBuilder();
            String zjobtitles = speaker.values.get("Function");
            if (!StringUtils.isBlank(zjobtitles))
            {
                bodyBuilder.append(zjobtitles);
            }
            String zcompany = speaker.values.get("Company");
            if (!StringUtils.isBlank(zcompany))
            {
                if (!StringUtils.isBlank(bodyBuilder.toString()))
                {
                    bodyBuilder.append(", ");
                }
                bodyBuilder.append(zcompany);
            }

            if (StringUtils.isBlank(bodyBuilder.toString()))
            {
                holder.positionView.setVisibility(View.GONE);
            }
            else
            {
                holder.positionView.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                {
                    holder.positionView.setText(Html.fromHtml(bodyBuilder.toString()));
                }
                else
                {
                    holder.positionView.setText(Html.fromHtml(bodyBuilder.toString(), Html.FROM_HTML_MODE_LEGACY));
                }
            }


            // Style the status button according to the follow state
            Drawable bg = holder.statusView.getBackground();

            // Button text and colours are set only when the background is a GradientDrawable.
            // Otherwise the button keeps the text colour given in the holder's constructor.
            if (bg instanceof GradientDrawable)
            {
                // A Following value of "1" gives the unfollow label on a button filled with
                // buttonBackgroundColor and text in textcolorButtons. Any other value, including
                // blank or missing, gives the follow label on white with a 2-pixel border and text
                // in buttonBackgroundColor.
                String f = speaker.values.get("Following");

                boolean follow = true;
                if (!StringUtils.isBlank(f))
                {
                    if ("1".equals(f))
                    {
                        follow = false;
                    }
                }

                if (follow)
                {
                    if (fragmentRef.get() != null)
                    {
                        // The label cached by LoadSpeakerTask is used when present. Otherwise it
                        // is translated here.
                        if (fragmentRef.get().followLabel != null)
                        {
                            holder.statusView.setText(fragmentRef.get().followLabel);
                        }
                        else
                        {
                            holder.statusView.setText(Localization.translateDeprecated(fragmentRef.get().getContext(),
                                    "activityfeed_action_follow"));
                        }
                    }
                    GradientDrawable gbg = (GradientDrawable) bg;
                    gbg.setColor(Color.WHITE);
                    gbg.setStroke(2, ThemeColors.getColor("buttonBackgroundColor"));
                    holder.statusView.setTextColor(ThemeColors.getColor("buttonBackgroundColor"));

                }
                else
                {
                    if ("1".equals(f))
                    {
                        if (fragmentRef.get() != null)
                        {
                            if (fragmentRef.get().unfollowLabel != null)
                            {
                                holder.statusView.setText(fragmentRef.get().unfollowLabel);
                            }
                            else
                            {
                                holder.statusView.setText(Localization.translateDeprecated(fragmentRef.get().getContext(),
                                        "activityfeed_action_unfollow"));
                            }
                        }
                        GradientDrawable gbg = (GradientDrawable) bg;
                        gbg.setColor(ThemeColors.getColor("buttonBackgroundColor"));
                        gbg.setStroke(2, ThemeColors.getColor("buttonBackgroundColor"));
                        holder.statusView.setTextColor(ThemeColors.getColor("textcolorButtons"));
                    }
                }

            }


            // The listener and tag are set again on every bind because holders are reused. The tag
            // carries the record of the row now shown into onClick.
            holder.statusView.setOnClickListener(this);
            holder.statusView.setTag(speaker);
        }

        @Override
        public void onClick(View v)
        {
            // Only taps on status buttons are handled.
            if (v.getId() == R.id.tv_status)
            {
                if (fragmentRef.get() != null)
                {
                    if (v.getTag() instanceof DataRecord)
                    {
                        // The application context is passed instead of the fragment's own context,
                        // so the worker thread holds no reference to the activity.
                        followSpeaker(fragmentRef.get().getContext().getApplicationContext(), (DataRecord) v.getTag(), this);
                    }
                }
            }
        }

        @Override
        public SpeakerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.layout_speaker_list_item, parent, false);
            // Each holder gets the theme text colour captured when the adapter was built.
            return new SpeakerViewHolder(view, textColor);
        }

        @Override
        public void onResponse(Object request, Object response)
        {
            // Expects the speaker record as the request and a Boolean as the response. A null
            // response, a non-Boolean response or false leaves everything unchanged. On true, a
            // record with Following "1" becomes "0", and a blank or other value becomes "1". The
            // change is made directly in the record in the adapter's list, and
            // notifyDataSetChanged rebinds the rows so the buttons show the new state.
            if (request != null)
            {
                if (response != null)
                {
                    DataRecord record = null;
                    if (request instanceof DataRecord)
                    {
                        record = (DataRecord) request;
                    }

                    boolean success = false;
                    if (response instanceof Boolean)
                    {
                        success = (boolean) response;
                    }

                    if (success)
                    {
                        String f = record.values.get("Following");
                        boolean follow;

                        if (!StringUtils.isBlank(f))
                        {
                            if ("1".equals(f))
                            {
                                follow = false;
                            }
                            else
                            {
                                follow = true;
                            }
                        }
                        else
                        {
                            follow = true;
                        }
                        if (follow)
                        {
                            record.values.put("Following", "1");
                        }
                        else
                        {
                            record.values.put("Following", "0");
                        }

                        notifyDataSetChanged();
                    }

                }

            }
        }

        /**
         * Starts a new thread running SpeakerLoadTask with this adapter, the context, the record
         * and the callback. Repeated taps each start their own thread.
         */
        private void followSpeaker(Context context, DataRecord speaker, AppConstants.IResponseCallBack callBack)
        {
            Thread speakerLoadThread = new Thread(new SpeakerLoadTask(this, context, speaker, callBack));
            speakerLoadThread.start();
        }
    }

    /**
     * Looks up the cell's views once. It applies the shared style, then gives all four text views
     * the theme text colour, which onBindViewHolder later replaces on the status button when its
     * background is a GradientDrawable.
     */
    private static class SpeakerViewHolder extends RecyclerView.ViewHolder
    {
        private RoundedImageView imageView;
        private TextView initialsView;
        private TextView nameView;
        private TextView positionView;
        private TextView statusView;

        public SpeakerViewHolder(View itemView, int textColor)
        {
            super(itemView);
            imageView = (RoundedImageView) itemView.findViewById(R.id.iv_profile_picture);
            initialsView = (TextView) itemView.findViewById(R.id.tv_initial);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            positionView = (TextView) itemView.findViewById(R.id.tv_position);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);

            ViewStyler.applyStyle((ViewGroup) itemView);

            initialsView.setTextColor(textColor);
            nameView.setTextColor(textColor);
            positionView.setTextColor(textColor);
            statusView.setTextColor(textColor);
        }
    }

    /**
     * Goes to topic selection unless getTopicCount is zero or less, in which case it opens the
     * activity feed directly with the feed's title.
     */
    private void openActivityFeed()
    {
        String target = Navigator.TARGET_SELECT_TOPICS;
        String title = "activityfeed_title_selecttopics";
        AppConstants appConstants = new AppConstants();
        if (appConstants.getTopicCount() <= 0)
        {
            target = Navigator.TARGET_ACTIVITY_FEED;
            title = "activityfeed_label_activity_feed";
        }
        // Reads "launcherview" from the current event's row, defaulting to "". Swiping is turned
        // off only for "slidein", so "" or any other value leaves it on.
        String animation = DatabaseHelper
                .getFirstRow("events", "id",
                        EventManager.getInstance().getEventId())
                .getValue("launcherview", "");
        boolean swipe = !animation.equals("slidein");
        Intent intent = new Intent();
        Navigator.open(
                getActivity(),
                intent,
                target,
                Localization.translateDeprecated(getActivity(), title), Navigator.OpenType.ActivityChild, true, swipe
        );
    }

    /**
     * Final with a constant initializer, so it can serve as a case label in onOptionsItemSelected.
     */
    private final int nextMenuId = 111;
}
