/*
 * Refreshes the attendee list screen when it receives a message. A message whose what is 1 reloads
 * data and stops there. Any other message reapplies the current search query, rebinds the adapter,
 * switches between the list and an empty-state message, dismisses the loading dialog and may warn
 * that an online search found nothing. It also reads and clears the fragment's titleNeedsRefresh
 * flag, so the no-results alert is skipped on the pass made while a title refresh is pending.
 */
package com.melvovio.app.modules.attendees;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

class UiHandler extends Handler {

    final AttendeeListFragment fragment;

    UiHandler(AttendeeListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // A sortMode of 1 calls reloadAttendees, and every other value calls
            // reloadAttendeeList.
            if (1 == fragment.sortMode) {
                fragment.reloadAttendees();
            } else {
                fragment.reloadAttendeeList();
            }
            if (fragment.loadingDialog2 != null && fragment.loadingDialog2.isShowing())
                fragment.loadingDialog2.dismiss();
            return;
        }

        if (fragment.searchHelper != null) {
            SearchView sv = fragment.searchHelper.getSearchView();
            if (sv != null) {
                CharSequence s = sv.getQuery();
                // An empty query leaves the adapter unfiltered.
                if (s.length() > 0) {
                    fragment.adapter.getFilter().filter(s);
                }
            }
        }

        fragment.setListAdapter(fragment.adapter);

        if (fragment.adapter.getCount() == 0) {
            fragment.getView().findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
            fragment.getView().findViewById(R.id.emptyimg).setVisibility(View.GONE);

            // For events with online attendees, an empty list means nothing has been searched yet,
            // so it prompts the user to start typing, in larger text, instead of saying there are
            // no items.
            if (ModuleNames.usesOnlineAttendees(fragment.eventId)) {
                ((TextView) fragment.getView().findViewById(R.id.empty)).setText(
                        Localization.translateDeprecated(fragment.getActivity(), "attendees_label_start_typing"));
                ((TextView) fragment.getView().findViewById(R.id.empty)).setTextSize(30.0f);
            } else {
                ((TextView) fragment.getView().findViewById(R.id.empty)).setText(
                        Localization.translateDeprecated(fragment.getActivity(), "attendee_label_no_items"));
            }
        } else {
            fragment.getView().findViewById(R.id.emptycontainer).setVisibility(View.GONE);
        }

        if (fragment.loadingDialog2 != null) {
            fragment.loadingDialog2.dismiss();
        }

        // The alert fires only when the local attendees table has no rows at all and no title
        // refresh is pending.
        if (ModuleNames.usesOnlineAttendees(fragment.eventId)
                && !fragment.titleNeedsRefresh && DatabaseHelper.countRows("attendees") == 0) {
            AlertDialogs.show(fragment.getActivity(), false, "",
                    Localization.translateDeprecated(fragment.getActivity(), "attendees_label_no_results"));
        }

        if (fragment.titleNeedsRefresh) {
            fragment.titleNeedsRefresh = false;
        }
    }
}
