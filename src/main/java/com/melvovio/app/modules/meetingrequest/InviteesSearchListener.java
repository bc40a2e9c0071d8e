/*
 * Drives the search view of the online invitee list. While the user types, all menu items are
 * hidden. On submit they reappear, the fragment leaves its initial state and shows its loading
 * dialog, every locally stored attendee that is not selected is deleted, and an AttendeeSearchTask
 * thread starts with the query. Both callbacks return false, leaving the SearchView's default
 * handling in place.
 */
package com.melvovio.app.modules.meetingrequest;

import android.database.DatabaseUtils;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.metadata.DatabaseHelper;

class InviteesSearchListener implements SearchView.OnQueryTextListener {
    final InviteesFragment fragment;
    final Menu menu;

    InviteesSearchListener(InviteesFragment fragment, Menu menu) {
        this.fragment = fragment;
        this.menu = menu;
    }

    public boolean onQueryTextChange(String newText) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
        return false;
    }

    public boolean onQueryTextSubmit(String query) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(true);
        }

        fragment.initialState = false;
        fragment.loadingDialog.show();

        // Keep only the attendees picked so far before the search results are stored; with none
        // picked, no earlier result stays
        String selectedRelationsStr = "";
        // Builds a comma-joined list of quoted literals. For example, ids 3 and 8 give '3','8'.
        for (String id : fragment.selectedIds) {
            if (!selectedRelationsStr.isEmpty()) {
                selectedRelationsStr = selectedRelationsStr + ",";
            }
            selectedRelationsStr += DatabaseUtils.sqlEscapeString(id);
        }
        DatabaseHelper.query("DELETE FROM attendees WHERE id NOT IN (" + selectedRelationsStr + ");");

        // The network call runs off the UI thread, and results come back through the fragment's
        // handler4.
        new Thread(new AttendeeSearchTask(this, query)).start();

        return false;
    }
}
