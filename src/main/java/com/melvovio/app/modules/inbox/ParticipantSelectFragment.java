/*
 * Picks participants for a new group chat on top of ParticipantListFragment. The inherited
 * selectedIds list drives a Next menu item that is visible only while at least one id is selected.
 * Next sends the ids as an int array to the PARTICIPANT_SELECT screen with request code 2. A
 * successful reply carrying a conversationid is passed back to this fragment's caller, and the
 * fragment closes.
 */
package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.ActionBarHelper;

public class ParticipantSelectFragment extends ParticipantListFragment {

    /**
     * Item id for Next, matched in onOptionsItemSelected.
     */
    private final int nextMenuId = 1;

    private MenuItem nextItem;
    private ActionBarHelper searchHelper;

    /**
     * Requires nextItem, which onCreateOptionsMenu sets only when a context is available.
     */
    private void updateNextVisibility() {
        if (selectedIds.size() > 0) {
            nextItem.setVisible(true);
        } else {
            nextItem.setVisible(false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchHelper = new ActionBarHelper(getContext(), this);
        searchHelper.inflateMenu(menu, inflater);

        Context context = this.getContext();
        if (context != null) {
            nextItem = menu.add(Menu.NONE, nextMenuId, Menu.NONE, Localization.translateDeprecated(context, "inbox_action_next"));
            nextItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Starts hidden because nothing is selected when the menu is built.
            nextItem.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == nextMenuId) {
            // Intent extras take a primitive int array, so the selected ids are copied one by one.
            int[] selectedIdsArray = new int[selectedIds.size()];
            for (int i = 0; i < selectedIdsArray.length; ++i) {
                selectedIdsArray[i] = selectedIds.get(i);
            }

            Intent intent = new Intent();
            intent.putExtra("participants", selectedIdsArray);

            FragmentActivity activity = this.getActivity();
            if (activity != null) {
                Navigator.startForResult(activity, intent, Navigator.PARTICIPANT_SELECT, Localization.translateDeprecated(activity, "inbox_title_new_groupchat"), 2);
            }
        }

        // Every item is reported as handled, including ones other than Next.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data.hasExtra("conversationid")) {
            Intent result = new Intent();
            result.putExtra("conversationid", data.getStringExtra("conversationid"));
            // Only the conversation id is forwarded, as RESULT_OK, to whoever started this
            // fragment.
            deliverActivityResult(Activity.RESULT_OK, result);

            Navigator.closeFragment(this);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);

        // Runs after the superclass click handling, so Next reflects selectedIds as they stand
        // after the click.
        updateNextVisibility();
    }
}
