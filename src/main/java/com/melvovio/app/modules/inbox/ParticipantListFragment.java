package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picks registrants of the event for a conversation (argument "participants": the ids chosen
 * before). A tap checks or unchecks one, the search narrows the list by name, Done hands the
 * chosen ids back ("participants").
 */
public class ParticipantListFragment extends AbstractListFragment implements ActionBarHelper.TextChangedListener {

    List<Integer> selectedIds = new ArrayList<Integer>();
    private ActionBarHelper searchHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        int[] chosen = getArguments() == null ? null : getArguments().getIntArray("participants");
        if (chosen != null) {
            for (int id : chosen) {
                selectedIds.add(id);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.listview, container, false);
        } else {
            isLoaded = true;
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadParticipants("");
    }

    /** The event's registrants but the user, whose name holds the text, by name. */
    void loadParticipants(String text) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        String like = "%" + text + "%";
        List<DataRecord> registrants = DatabaseHelper.queryList("registrant",
                "eventid = ? AND id != ? AND (IFNULL(firstname, '') || ' ' || IFNULL(name, '')) LIKE ?",
                new String[]{EventManager.getEventManager().getEventId(), String.valueOf(PreferenceHelper.getUserId(context)), like});
        List<Attendee> people = new ArrayList<Attendee>();
        for (DataRecord registrant : registrants) {
            people.add(new Attendee(registrant.getText("id"), ConversationDetailFragment.nameOf(registrant.getText("id")),
                    registrant.getText("company"), null, registrant.getText("imageurl")));
        }
        Collections.sort(people, new Comparator<Attendee>() {
            @Override
            public int compare(Attendee a, Attendee b) {
                return a.getTitle().compareToIgnoreCase(b.getTitle());
            }
        });
        Attendee.TCListObjectAdapter adapter = new ParticipantAdapter(context, people);
        adapter.setRowLayout(R.layout.cell_tcobject_checkbox);
        setListAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        searchHelper = new ActionBarHelper(getContext(), this);
        searchHelper.inflateMenu(menu, inflater);
        MenuItem done = menu.add(Menu.NONE, 1, Menu.NONE, Localization.translateDeprecated(getContext(), "general_action_done"));
        done.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            int[] chosen = new int[selectedIds.size()];
            for (int i = 0; i < chosen.length; i++) {
                chosen[i] = selectedIds.get(i);
            }
            Intent result = new Intent();
            result.putExtra("participants", chosen);
            deliverActivityResult(Activity.RESULT_OK, result);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        Object item = listView.getItemAtPosition(position);
        if (item instanceof Attendee) {
            Integer registrantId = Integer.valueOf(((Attendee) item).getId());
            if (!selectedIds.remove(registrantId)) {
                selectedIds.add(registrantId);
            }
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            if (checkBox != null) {
                checkBox.setChecked(selectedIds.contains(registrantId));
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int length) {
        loadParticipants(text.toString());
    }

    @Override
    public void onQueryTextSubmit(String query) {
        loadParticipants(query);
    }

    /** Checks the rows of the chosen registrants. */
    class ParticipantAdapter extends Attendee.TCListObjectAdapter {

        ParticipantAdapter(Context context, List<Attendee> people) {
            super(context, people);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            CheckBox checkBox = view.findViewById(R.id.checkbox);
            Object item = getItem(position);
            if (checkBox != null && item instanceof Attendee) {
                checkBox.setChecked(selectedIds.contains(Integer.valueOf(((Attendee) item).getId())));
            }
            return view;
        }
    }
}
