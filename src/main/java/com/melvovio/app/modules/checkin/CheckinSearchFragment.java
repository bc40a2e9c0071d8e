/*
 * Lists an event's registrants from the local database, narrows the list as the user types in the
 * search action view, and lets each row check the registrant in or out, or open a detail page.
 * onCreate reads the arguments, onCreateView binds the views and reads the check-out setting, and
 * onViewCreated registers the count receiver, fills the counters and loads the list. A row tap
 * travels as a TagObject from the adapter to BackgroundTaskUtil, where doInBackground runs the
 * scan and writes "result" and "error" onto the row's own record. onPostExecute then picks the
 * feedback from that result, and rebinding the row shows the matching status.
 */
package com.melvovio.app.modules.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.scancode.CheckinCountTask;
import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.Logger;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own background-task callback, so the checkInTag and checkOutTag calls route their
 * work back into doInBackground and onPostExecute on this same instance.
 */
public class CheckinSearchFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {
    protected MenuItem searchMenuItem;
    protected RegistrantAdapter adapter;
    protected RecyclerView recyclerView;
    protected View rootView;
    private View emptyView;
    private TextView emptyTitle, emptyDescription;
    protected SearchView searchView;
    private TextView totalCountView;
    private TextView checkedInCountView;
    private TextView checkedOutCountView;
    private View errorView;
    private DataRecord currentRegistrant;
    protected String parentType, parentId;
    /**
     * showCounter comes from the "intent_extra_open_search" argument. It both shows the counter
     * strip and expands the search view when the menu is built. checkoutDisabled is set in
     * initViews and read by the adapter on every bind.
     */
    private boolean showCounter, checkoutDisabled = false;
    /**
     * Replaced in onCreate by the "checkInType" argument, which can be null if that key is absent.
     * Each comparison puts the literal first, so a null value simply means not
     * "scanwithdetailpages".
     */
    private String checkInType = "fastscan";
    /**
     * Read only in onCreateOptionsMenu. When false, the sync item with id 777 is never added.
     */
    protected boolean showSyncOption = true;
    /**
     * Read only by filterRegistrants, and only when the query text is empty.
     */
    protected boolean showAllRegistrants = true;

    /**
     * Ties one row's record, view holder and adapter position together. It is set as the tag on
     * the row's buttons and detail area, carried through the background task as the operation
     * object, and returned as its result.
     */
    private static class TagObject {
        private DataRecord registrant;
        private String operation;
        private RegistrantAdapter.RegistrantViewHolder holder;
        private int position;

        public TagObject(DataRecord registrant, RegistrantAdapter.RegistrantViewHolder holder, int position) {
            this.registrant = registrant;
            this.holder = holder;
            this.position = position;
        }

        public String getOperation() {
            return operation;
        }

        public int getPosition() {
            return position;
        }

        public DataRecord getRegistrant() {
            return registrant;
        }

        public void setOperation(String operation) {
            this.operation = operation;
        }
    }

    /**
     * Registered in onViewCreated for the package name plus ".checkin_count_updated" and
     * unregistered in onDestroy, so both must stay paired.
     */
    private BroadcastReceiver checkinReceiver = new CheckinReceiver(this);

    /**
     * Maps the two exact messages sent by onPostExecute to their own translations, and any other
     * text falls back to the generic one. For example, "Invalid registrant" shows the
     * "checkin_label_invalid_code" text, while an empty error string shows
     * "general_alert_message_something_wrong".
     */
    private void showError(String message) {
        String errorMsg = Localization.translateDeprecated(getHostContext(), "general_alert_message_something_wrong");

        if ("Invalid registrant".equals(message)) {
            errorMsg = Localization.translateDeprecated(getHostContext(), "checkin_label_invalid_code");
        } else if (message.equalsIgnoreCase("Permission denied! Session is restricted for this registrant.")) {
            errorMsg = Localization.translateDeprecated(getHostContext(), "checkin_label_access_denied");
        }
        // Focusing the error view and making it clickable keeps taps from going through it to the
        // list underneath while it is shown.
        errorView.setVisibility(View.VISIBLE);
        TextView errorMessage = (TextView) errorView.findViewById(R.id.error_msg);
        errorMessage.setText(errorMsg);
        errorView.requestFocus();
        errorView.setClickable(true);
    }

    /**
     * Runs from onCreateView, so every view field it assigns is already bound when onViewCreated
     * calls updateCounters. It also sets checkoutDisabled before loadRegistrants creates the
     * adapter that reads it.
     */
    private void initViews(View layout) {
        recyclerView = (RecyclerView) layout.findViewById(R.id.recycle_view_search_registrant);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
        GradientDrawable dividerGradientDrawable = new GradientDrawable();
        // Only the drawable's height sets the divider thickness for this vertical list, here 2 px
        // filled with the theme's "cellSeparator" color.
        dividerGradientDrawable.setSize(2, 2);
        dividerGradientDrawable.setShape(GradientDrawable.RECTANGLE);
        dividerGradientDrawable.setColor(ThemeColors.getColor("cellSeparator"));
        divider.setDrawable(dividerGradientDrawable);
        recyclerView.addItemDecoration(divider);

        emptyView = layout.findViewById(R.id.ll_msg_view);
        emptyView
                .findViewById(R.id.iv_message)
                .setContentDescription(Localization.translate("general_label_image"));
        emptyTitle = (TextView) emptyView.findViewById(R.id.tv_msg_title);
        emptyDescription = (TextView) emptyView.findViewById(R.id.tv_msg_desc);
        emptyTitle.setText(Localization.translateDeprecated(getHostContext(), "checkin_action_search"));
        emptyDescription.setText(Localization.translateDeprecated(getHostContext(), "checkin_label_search_for_attendees"));

        this.totalCountView = (TextView) layout.findViewById(R.id.checkins_total);
        this.checkedInCountView = (TextView) layout.findViewById(R.id.checkins_in);
        this.checkedOutCountView = (TextView) layout.findViewById(R.id.checkins_out);

        this.errorView = layout.findViewById(R.id.view_error);
        if (showCounter) {
            layout.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.VISIBLE);
        } else {
            layout.findViewById(R.id.checkins_counter_wrapper).setVisibility(View.GONE);
        }
        layout.findViewById(R.id.checkins_counter_wrapper).setBackgroundColor(ThemeColors.getColor("actionbarBackgroundColor"));
        layout.findViewById(R.id.checkins_counter_border_1).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));
        layout.findViewById(R.id.checkins_counter_border_2).setBackgroundColor(ThemeColors.getColor("actionbarContentColor"));

        ((TextView) layout.findViewById(R.id.checkins_in_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) layout.findViewById(R.id.checkins_total_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        ((TextView) layout.findViewById(R.id.checkins_out_lbl)).setTextColor(ThemeColors.getColor("actionbarContentColor"));
        checkedInCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        totalCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));
        checkedOutCountView.setTextColor(ThemeColors.getColor("actionbarContentColor"));

        ((TextView) layout.findViewById(R.id.checkins_total_lbl)).setText(Localization.translateDeprecated(getHostContext(), "checkin_label_checked_in"));
        ((TextView) layout.findViewById(R.id.checkins_in_lbl)).setText(Localization.translateDeprecated(getHostContext(), "checkin_label_currently_in"));
        ((TextView) layout.findViewById(R.id.checkins_out_lbl)).setText(Localization.translateDeprecated(getHostContext(), "checkin_label_checked_out"));

        layout.findViewById(R.id.checkins_total_ll).setOnClickListener(new CheckedInClickListener(this));

        // The settings row for the current event. A missing or non-"1" "disablecheckout" value
        // keeps check-out enabled.
        DataRecord settings = DatabaseHelper.findRecord("checkinsettings", "eventid", EventManager.getInstance().getEventId());

        View checkinOutLl = layout.findViewById(R.id.checkins_out_ll);
        View border2 = layout.findViewById(R.id.checkins_counter_border_2);
        View checkinInLl = layout.findViewById(R.id.checkins_in_ll);
        View border1 = layout.findViewById(R.id.checkins_counter_border_1);
        checkoutDisabled = settings.getTextOrDefault("disablecheckout", "0").equals("1");

        // With check-out disabled, both the "checked out" and "currently in" cells and both
        // borders are hidden, leaving only the total. Their click listeners are attached only in
        // the other branch.
        if (checkoutDisabled) {
            checkinOutLl.setVisibility(View.GONE);
            border2.setVisibility(View.GONE);
            checkinInLl.setVisibility(View.GONE);
            border1.setVisibility(View.GONE);
        } else {
            checkinOutLl.setVisibility(View.VISIBLE);
            border2.setVisibility(View.VISIBLE);
            checkinOutLl.setOnClickListener(new CheckedOutClickListener(this));
            checkinInLl.setVisibility(View.VISIBLE);
            border1.setVisibility(View.VISIBLE);
            checkinInLl.setOnClickListener(new CurrentlyInClickListener2(this));
        }
    }

    /**
     * Called from onBindViewHolder when the record's result is a check-in success. It paints the
     * status green and disables the button. After 1500 ms it posts CheckInStatusRunnable on a
     * Handler tied to the calling thread's looper, which here is the main thread.
     */
    private void showCheckedIn(RegistrantAdapter.RegistrantViewHolder holder) {
        holder.getStatusText().setVisibility(View.VISIBLE);
        holder.getStatusText().setTextColor(Color.parseColor("#7ED321"));
        holder.getStatusText().setText(Localization.translateDeprecated(getHostContext(), "checkin_label_checked_in").toUpperCase());
        holder.getCheckInButton().setImageResource(R.drawable.ic_fill_checkin);
        holder.getCheckInButton().setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new CheckInStatusRunnable(this, holder), 1500);
    }

    /**
     * Swaps the empty view for the list. It leaves the empty view's texts as they were.
     */
    private void showResults() {
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a CheckinCountTask each time it is called. onPostExecute calls it after every
     * check-in or check-out outcome, and the sync menu item calls it too.
     */
    private void syncCheckins() {
        CheckinCountTask checkinCountTask = new CheckinCountTask(getHostContext());
        checkinCountTask.execute();
    }

    /**
     * Update the counters. Uses a CheckinScanner object to query the total,
     * out and checked in checkins.
     */
    final void updateCounters() {
        // A fresh CheckinScanner is scoped to parentType and parentId, so the three counts apply
        // to that parent. They are read synchronously on the calling thread.
        CheckinScanner cc = new CheckinScanner(getActivity(), parentType, parentId);
        int total = cc.getTotalCount();
        int out = cc.getOutCount();
        int in = cc.getInCount();
        // Appending "" turns each count into a String. setText(int) would instead treat the number
        // as a string resource id.
        totalCountView.setText(total + "");
        checkedInCountView.setText(in + "");
        checkedOutCountView.setText(out + "");
    }

    /**
     * Show the empty view.
     */
    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Replaces the initial search prompt set in initViews with the "nothing found" texts and
        // image.
        emptyTitle.setText(Localization.translateDeprecated(getHostContext(), "empty_label_oops"));
        emptyDescription.setText(Localization.translateDeprecated(getHostContext(), "empty_label_nothing_found"));
        ((ImageView) emptyView.findViewById(R.id.iv_message)).setImageResource(R.drawable.ic_search_no_result);
    }

    /**
     * Mirrors showCheckedIn for the check-out button: it paints the status red, disables the
     * button, and posts CheckedOutResetRunnable after 1500 ms.
     */
    private void showCheckedOut(RegistrantAdapter.RegistrantViewHolder holder) {
        holder.getStatusText().setVisibility(View.VISIBLE);
        holder.getStatusText().setTextColor(Color.parseColor("#EC1C19"));
        holder.getStatusText().setText(Localization.translateDeprecated(getHostContext(), "checkin_label_checked_out").toUpperCase());
        holder.getCheckOutButton().setImageResource(R.drawable.ic_fill_checkout);
        holder.getCheckOutButton().setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new CheckedOutResetRunnable(this, holder), 1500);
    }

    /**
     * Unlike the other status methods, this one only sets the status text and color. It leaves the
     * check-out button enabled and posts nothing.
     */
    private void showAlreadyCheckedOut(RegistrantAdapter.RegistrantViewHolder holder) {
        holder.getStatusText().setVisibility(View.VISIBLE);
        holder.getStatusText().setTextColor(Color.parseColor("#F5A623"));
        holder.getStatusText().setText(Localization.translateDeprecated(getHostContext(), "ALREADY_CHECKED_OUT"));
    }

    /**
     * Shows the amber already-checked-in status, disables the check-in button, and posts
     * CheckInStatusRunnable2 after 1500 ms.
     */
    private void showAlreadyCheckedIn(RegistrantAdapter.RegistrantViewHolder holder) {
        holder.getStatusText().setVisibility(View.VISIBLE);
        holder.getStatusText().setTextColor(Color.parseColor("#F5A623"));
        holder.getStatusText().setText(Localization.translateDeprecated(getHostContext(), "checkin_label_already_checked_in").toUpperCase());
        holder.getCheckInButton().setImageResource(R.drawable.ic_fill_already_checkin);
        holder.getCheckInButton().setEnabled(false);
        Handler handler = new Handler();
        handler.postDelayed(new CheckInStatusRunnable2(this, holder), 1500);
    }

    /**
     * Keeps the full loaded list in items and the shown subset in filteredItems. The two start as
     * the same list object until filterRegistrants assigns a new one. The fragment is held weakly,
     * so every callback returns early once it has been collected.
     */
    public static class RegistrantAdapter extends RecyclerView.Adapter<RegistrantAdapter.RegistrantViewHolder> implements View.OnClickListener {
        private List<DataRecord> items;
        private List<DataRecord> filteredItems;
        private WeakReference<CheckinSearchFragment> hostRef;
        private String checkInLabel, checkOutLabel, imageLabel;

        public RegistrantAdapter(List<DataRecord> items, CheckinSearchFragment checkinSearchFragment) {
            checkInLabel = Localization.translate("checkin_action_check_in");
            checkOutLabel = Localization.translate("checkin_action_check_out");
            imageLabel = Localization.translate("general_label_image");
            this.items = items;
            this.filteredItems = items;
            hostRef = new WeakReference<>(checkinSearchFragment);
        }

        @Override
        public int getItemCount() {
            return filteredItems.size();
        }

        @Override
        public void onClick(View view) {
            // Each tag was set in onBindViewHolder. The operation strings set below are the same
            // ones doInBackground switches on.
            if (hostRef.get() == null) return;
            TagObject tagObject = (TagObject) view.getTag();
            switch (view.getId()) {
                case R.id.iv_check_in:
                    tagObject.setOperation("OPERATION_CHECK_IN");
                    hostRef.get().checkInTag(tagObject);
                    break;

                case R.id.iv_check_out:
                    tagObject.setOperation("OPERATION_CHECK_OUT");
                    hostRef.get().checkOutTag(tagObject);
                    break;

                case R.id.ll_detail:
                    // Passing true marks the tap as coming from the list, so openDetailPage leaves
                    // out the "result" extra.
                    hostRef.get().openDetailPage(tagObject.getRegistrant(), tagObject.getPosition(), true);
                    break;
            }

        }

        @Override
        public void onBindViewHolder(RegistrantViewHolder holder, int position) {
            if (hostRef.get() == null) return;
            // Both the binding and the TagObject position use filteredItems, so positions refer to
            // the current filtered list, not to items.
            DataRecord record = filteredItems.get(position);
            TagObject tagObject = new TagObject(record, holder, position);

            // The name comes from buildQuery as first name, a space, then last name.
            String username = record.getText("name");

            String surname = "";
            String lastname = username;
            // Only the first two space-separated words feed the initials. "Ana Lopez Diaz" gives
            // "Ana" and "Lopez". A single word "Ana" leaves surname "" and lastname "Ana". A
            // missing first name gives " Lopez", which splits into "" and "Lopez".
            String[] split = username.split(" ");
            if (split != null && split.length >= 2) {
                surname = split[0];
                lastname = split[1];
            }

            String imageUrl = record.getText("imageurl");
            if (StringUtils.isBlank(imageUrl)){
                holder.avatarImage.setVisibility(View.GONE);
                holder.initialsText.setVisibility(View.VISIBLE);
                holder.initialsText.setText(StringUtils.initials(surname, lastname));
            } else {
                holder.avatarImage.setVisibility(View.VISIBLE);
                holder.initialsText.setVisibility(View.GONE);
                ImageUtil.loadImageWithSize(holder.itemView.getContext().getApplicationContext(), holder.avatarImage, imageUrl, R.drawable.icon_exhibitors);
                holder.avatarImage.setContentDescription(imageLabel);
            }

            holder.nameText.setText(username);

            if (filteredItems.get(position).hasValue("company")) {
                holder.companyText.setVisibility(View.VISIBLE);
                holder.companyText.setText(filteredItems.get(position).getText("company"));
            } else {
                holder.companyText.setVisibility(View.GONE);
            }

            // Holders are recycled, so each bind resets the button image, tag, listener and
            // enabled state that an earlier status display may have changed.
            holder.checkInButton.setImageResource(R.drawable.ic_checkin);
            holder.checkInButton.setTag(tagObject);
            holder.checkInButton.setOnClickListener(this);
            holder.checkInButton.setEnabled(true);
            holder.checkInButton.setContentDescription(checkInLabel + " " + username);

            // Reads the fragment's checkoutDisabled directly, so the setting from initViews
            // applies to every row.
            if (hostRef.get().checkoutDisabled) {
                holder.checkOutButton.setVisibility(View.GONE);
            } else {
                holder.checkOutButton.setVisibility(View.VISIBLE);
                holder.checkOutButton.setEnabled(true);
                holder.checkOutButton.setImageResource(R.drawable.ic_checkout);
                holder.checkOutButton.setTag(tagObject);
                holder.checkOutButton.setOnClickListener(this);
                holder.checkOutButton.setContentDescription(checkOutLabel + " " + username);
            }

            holder.itemView.findViewById(R.id.ll_detail).setTag(tagObject);
            holder.itemView.findViewById(R.id.ll_detail).setOnClickListener(this);

            holder.forwardIcon.setVisibility(View.VISIBLE);

            // The "result" key is written onto this same record by scan. As long as that value
            // stays on the record, each rebind of the row shows its last outcome again. A record
            // with no result hides the status line.
            String result = record.getTextOrDefault("result", "RESULT_FAILED");
            switch (result) {
                case "RESULT_CHECK_IN_SUCCESS":
                    hostRef.get().showCheckedIn(holder);
                    break;

                case "RESULT_ALREADY_CHECK_IN":
                    hostRef.get().showAlreadyCheckedIn(holder);
                    break;

                case "RESULT_CHECK_OUT_SUCCESS":
                    hostRef.get().showCheckedOut(holder);
                    break;

                case "RESULT_ALREADY_CHECK_OUT":
                    hostRef.get().showAlreadyCheckedOut(holder);
                    break;

                default:
                    holder.statusText.setVisibility(View.GONE);
                    break;
            }
        }

        @Override
        public RegistrantViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v =
                    LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_checkin_registrant_search_item, viewGroup, false);

            return new RegistrantViewHolder(v);
        }

        /**
         * Looks up each row's views once, so binding does no repeated findViewById calls except
         * for the detail area.
         */
        class RegistrantViewHolder extends RecyclerView.ViewHolder {
            private TextView initialsText;
            private ImageView avatarImage;
            private TextView nameText;
            private TextView companyText;
            private TextView statusText;
            private ImageView checkInButton;
            private ImageView checkOutButton;
            private ImageView forwardIcon;

            public RegistrantViewHolder(View itemView) {
                super(itemView);
                initialsText = (TextView) itemView.findViewById(R.id.tv_profile_initial);
                avatarImage = (ImageView) itemView.findViewById(R.id.rounded_image_registrant_item);
                nameText = (TextView) itemView.findViewById(R.id.tv_registrant_name);
                companyText = (TextView) itemView.findViewById(R.id.tv_registrant_company_name);
                statusText = (TextView) itemView.findViewById(R.id.tv_registrant_checkin_status);
                checkInButton = (ImageView) itemView.findViewById(R.id.iv_check_in);
                checkOutButton = (ImageView) itemView.findViewById(R.id.iv_check_out);
                forwardIcon = (ImageView) itemView.findViewById(R.id.iv_forward);
                ViewStyler.applyStyle(nameText);
                ViewStyler.applyStyle(companyText);
            }

            public ImageView getCheckInButton() {
                return checkInButton;
            }

            public ImageView getCheckOutButton() {
                return checkOutButton;
            }

            public TextView getStatusText() {
                return statusText;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final Context context = getHostContext();
        if (context != null) {
            context.unregisterReceiver(checkinReceiver);
        }
    }

    protected void filterRegistrants(String textFilter) {
        // Locked on the fragment, so concurrent calls cannot interleave their updates to
        // filteredItems.
        synchronized (this) {
            textFilter = textFilter.toLowerCase();
            List<DataRecord> tempRegistrantList = new ArrayList();

            // Returns before any list is built, which is the case when called before
            // loadRegistrants has created the adapter.
            if (adapter == null || adapter.items == null) return;

            if (textFilter.equals("")) {
                // With showAllRegistrants set, an empty query shows an empty list
                if (showAllRegistrants)
                    adapter.filteredItems = tempRegistrantList;
                else
                    adapter.filteredItems = adapter.items;

                if (adapter.filteredItems.size() == 0) {
                    showEmpty();
                } else {
                    showResults();
                }
            } else {
                // Matching is a case-insensitive substring test on the name and company. For
                // example, "lop" matches "Ana Lopez" and also a company named "Global Options".
                for (Object obj : adapter.items) {
                    if (obj instanceof DataRecord) {
                        DataRecord loopRegistrant = (DataRecord) obj;

                        if (loopRegistrant.getTextOrDefault("firstname", "").toLowerCase().contains(textFilter) || loopRegistrant.getTextOrDefault("name", "").toLowerCase().contains(textFilter) || loopRegistrant.getTextOrDefault("company", "").toLowerCase().contains(textFilter))
                            tempRegistrantList.add(loopRegistrant);
                    }
                }
                adapter.filteredItems = tempRegistrantList;

                if (tempRegistrantList.size() == 0) {
                    showEmpty();
                } else {
                    showResults();
                }
            }

            // A full refresh is needed because the whole filtered list object was replaced, not
            // edited in place.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads from "registrant" when the event is in offline check-in use, and otherwise from
     * "tmp_registrant". IFNULL keeps a missing first or last name from making the whole
     * concatenated name NULL. The event id fills the %1$s placeholder.
     */
    protected String buildQuery() {
        return String.format("SELECT id, IFNULL(firstname, '') || ' ' || IFNULL(name, '') AS name,company, imageurl, scancode FROM " + (PrefsHelper.OfflineCheckIn.isOfflineUsage(getHostContext(), EventManager.getInstance().getEventId()) ? "registrant" : "tmp_registrant") + " WHERE eventid == '%1$s' AND (isdeleted = 0 OR isdeleted IS NULL) ORDER BY firstname, name;", EventManager.getInstance().getEventId());
    }

    /**
     * Runs the query on the calling thread, which is the main thread when called from
     * onViewCreated. Before any search, every loaded record is listed because filteredItems starts
     * as the full list.
     */
    protected void loadRegistrants() {
        List<DataRecord> registrantList = DatabaseHelper.queryList(buildQuery());

        // Detaches the previous adapter before a new one is built over the fresh query result.
        recyclerView.setAdapter(null);
        adapter = new RegistrantAdapter(registrantList, CheckinSearchFragment.this);

        recyclerView.setAdapter(adapter);

        if (registrantList != null && !registrantList.isEmpty()) {
            showResults();
        } else {
            showEmpty();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // 777 is the item id given to the sync item in onCreateOptionsMenu. Any other item
            // goes straight to the superclass.
            case 777:
                syncCheckins();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu would not be invoked, and the search view and its
        // listener would never be set up.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            parentType = getArguments().getString("parenttype");
            parentId = getArguments().getString("parentid");
            checkInType = getArguments().getString("checkInType");
            showCounter = getArguments().getBoolean("intent_extra_open_search", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle presetValues) {
        super.onActivityCreated(presetValues);

        ContentTracker.track(this, ContentTracker.buildEvent("93", "list", null));
    }

    @Override
    public void onViewCreated(View v, Bundle bundle) {
        super.onViewCreated(v, bundle);
        final Context context = getHostContext();
        if (context != null) {
            context.registerReceiver(checkinReceiver, new IntentFilter(context.getPackageName() + ".checkin_count_updated"));
        }
        updateCounters();
        loadRegistrants();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_checkin_search, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setTitle(Localization.translateDeprecated(getHostContext(), "general_label_search"));
        searchMenuItem.setIcon(ViewStyler.tintIcon(searchMenuItem.getIcon(), ThemeColors.getColor("navigationColor")));
        // COLLAPSE_ACTION_VIEW lets the item expand into the SearchView. expandActionView below
        // opens it right away when showCounter is set.
        searchMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        searchView = (SearchView) searchMenuItem.getActionView();
        searchMenuItem.setVisible(true);

        MenuItem shpow = menu.findItem(R.id.search);

        if (showCounter) {
            shpow.expandActionView();
        }

        if (showSyncOption) {
            // The sync icon shows whether any "checkins" rows still have synced = "0". It is
            // picked once, each time the menu is created.
            if (DatabaseHelper.countWhere("checkins", "synced", "0") > 0) {
                MenuItem unSyncedItem = menu.add(0, 777, 0, Localization.translate("general_action_refresh_data"));
                unSyncedItem.setIcon(R.drawable.navbar_sync_unsynceditems);
                unSyncedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                MenuItem syncedItem = menu.add(0, 777, 0, Localization.translate("general_action_refresh_data"));
                syncedItem.setIcon(R.drawable.navbar_sync);
                syncedItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            }
        }

        // Every query change from the search view goes to SearchQueryListener, which is built with
        // this fragment.
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
    }

    @Override
    public Object doInBackground(String operation, Object operationObject) {
        TagObject tagObject = (TagObject) operationObject;
        if (!tagObject.getRegistrant().hasValue("scancode")) {
            DataRecord registrant = DatabaseHelper.findRecord("registrant", "id", tagObject.getRegistrant().getText("id"));
            if (!registrant.hasValue("scancode")) {
                return null;
            } else {
                // Writes the scancode onto the row's own record, so later taps on the same row
                // skip this lookup.
                tagObject.getRegistrant().put("scancode", registrant.getText("scancode"));
            }
        }

        switch (tagObject.getOperation()) {
            case "OPERATION_CHECK_IN":
                // The result and error are written onto the record held in the adapter's list, and
                // the TagObject is returned so onPostExecute can find the row.
                this.checkIn(parentType, parentId, tagObject.getRegistrant());
                return tagObject;

            case "OPERATION_CHECK_OUT":
                this.checkOut(parentType, parentId, tagObject.getRegistrant());
                return tagObject;

            default:
                return null;
        }
    }

    @Override
    public void onPreExecute(String operation) {
    }

    /** Runs the row's check-in off the main thread; onPostExecute shows the outcome. */
    private void checkInTag(TagObject tagObject) {
        BackgroundTaskUtil.execute(this, this, tagObject.getOperation(), tagObject);
    }

    /**
     * Same path as checkInTag, but the TagObject carries "OPERATION_CHECK_OUT".
     */
    private void checkOutTag(TagObject tagObject) {
        BackgroundTaskUtil.execute(this, this, tagObject.getOperation(), tagObject);
    }

    /** Checks the registrant in (on the calling thread) and puts the outcome on it: "result", and "error" for a refusal. */
    protected void checkIn(String parentType, String parentId, DataRecord registrant) {
        scan(parentType, parentId, registrant, "checkin");
    }

    /**
     * Same as checkIn, using the "checkout" action, on the calling thread.
     */
    protected void checkOut(String parentType, String parentId, DataRecord registrant) {
        scan(parentType, parentId, registrant, "checkout");
    }

    /**
     * Missing keys in the scanner's outcome fall back to "RESULT_FAILED" and "", so onPostExecute
     * always finds a known result and never a missing error.
     */
    private void scan(String parentType, String parentId, DataRecord registrant, String action) {
        DataRecord outcome = new CheckinScanner(getHostContext(), parentType, parentId).scan(registrant.getText("scancode"), action);
        registrant.put("result", outcome.getTextOrDefault("result", "RESULT_FAILED"));
        registrant.put("error", outcome.getTextOrDefault("error", ""));
    }

    /**
     * Opens the detail page with the scan result only in "scanwithdetailpages" mode. In any other
     * mode it just logs.
     */
    private void checkInFromScan(DataRecord registrant, int position) {
        if ("scanwithdetailpages".equals(checkInType)) {
            openDetailPage(registrant, position, false);
        } else {
            Logger.Dev.logWithTag("CheckIn Search", "Skipping checkIn Type as its not with detail");
        }
    }

    @Override
    public void onPostExecute(String operation, Object operationResult) {
        if (operationResult == null) {
            Toast.makeText(getHostContext(), Localization.translateDeprecated(getHostContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
        } else {
            TagObject tagObject = (TagObject) operationResult;

            switch (tagObject.getRegistrant().getTextOrDefault("result", "RESULT_FAILED")) {
                case "RESULT_CHECK_IN_SUCCESS":
                case "RESULT_ALREADY_CHECK_IN":
                case "RESULT_CHECK_OUT_SUCCESS":
                case "RESULT_ALREADY_CHECK_OUT":
                    // Rebinding the stored position makes onBindViewHolder show the status from
                    // the record's new "result".
                    if (adapter != null)
                        adapter.notifyItemChanged(tagObject.getPosition());

                    checkInFromScan(tagObject.getRegistrant(), tagObject.getPosition());

                    syncCheckins();
                    // Counters are refreshed here only when the device is offline or the event is
                    // in offline check-in use. In other cases they change only through calls made
                    // elsewhere.
                    if (!DeviceUtils.isOnline(getHostContext()) || PrefsHelper.OfflineCheckIn.isOfflineUsage(getHostContext(), EventManager.getInstance().getEventId()))
                        updateCounters();
                    break;

                // A queued scan shows no feedback at all.
                case "RESULT_ADDED_TO_QUEUE":
                    break;

                case "RESULT_INVALID_REGISTRANT":
                    showError("Invalid registrant");
                    break;

                case "RESULT_ACCESS_DENIED":
                    showError("Permission denied! Session is restricted for this registrant.");
                    break;

                case "RESULT_FAILED":
                    // Passes the scanner's error text on. showError maps it to a specific message
                    // only when it matches one of its two known strings.
                    showError(tagObject.getRegistrant().getTextOrDefault("error", ""));
                    break;

                default:
                    Toast.makeText(getHostContext(), Localization.translateDeprecated(getHostContext(), "general_alert_message_something_wrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * -1 until a detail page is opened, after which it holds that row's position.
     */
    private int selectedPosition = -1;

    /**
     * currentRegistrant and selectedPosition keep track of the row whose detail page was
     * requested. The page is opened with the request code Navigator.DETAIL_REQUEST.
     */
    private void openDetailPage(DataRecord registrant, int position, boolean isFromAdapter) {
        currentRegistrant = registrant;
        selectedPosition = position;
        Intent intent = new Intent();
        // The "result" extra is added only for an automatic open after a scan in
        // "scanwithdetailpages" mode, never for a tap on a row.
        if ("scanwithdetailpages".equals(checkInType) && !isFromAdapter) {
            intent.putExtra("result", registrant.getText("result") );
        }
        intent.putExtra("id", registrant.getText("id"));
        intent.putExtra("parenttype", parentType);
        intent.putExtra("parentid", parentId);
        intent.putExtra("error", registrant.getText("error"));

        Navigator.openPageForResult(getActivity(), intent, Navigator.DETAIL_REQUEST, Localization.translateDeprecated(getActivity(), "checkin_title_detail"));
    }

    @Override
    public void onProgressUpdate(String operation, Object operationResult) {

    }
}
