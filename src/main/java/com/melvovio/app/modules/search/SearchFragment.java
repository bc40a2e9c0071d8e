package com.melvovio.app.modules.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

/**
 * Search over the event's sessions, speakers, exhibitors, attendees and places: the search field
 * filters the list (FilterTextListener); the event's background shows until the first letter. A
 * tap opens the item.
 */
public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    View rootView;
    Attendee.TCListObjectAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        ((ImageView) rootView.findViewById(R.id.bg)).setImageDrawable(ThemeColors.getDrawable(getActivity(), "background"));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String eventId = getArguments() == null ? null : getArguments().getString("eventid");
        if (eventId == null) {
            eventId = EventManager.getInstance().getEventId();
        }
        ArrayList<Object> items = new ArrayList<Object>();
        add(items, "sessions", "name", null, eventId);
        add(items, "speakers", "name", "firstname", eventId);
        add(items, "exhibitors", "name", null, eventId);
        add(items, "attendees", "name", "firstname", eventId);
        add(items, "places", "title", null, eventId);
        adapter = new Attendee.TCListObjectAdapter(getActivity(), items);
        ListView list = (ListView) rootView.findViewById(android.R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
    }

    /** The table's rows of the event, keyed "table:id", titled "firstname name" where there is a first name. */
    private static void add(ArrayList<Object> items, String table, String name, String firstName, String eventId) {
        for (DataRecord record : DatabaseHelper.query(table, "eventid", eventId, name)) {
            String title = firstName == null ? record.getText(name) : (record.getTextOrDefault(firstName, "") + " " + record.getTextOrDefault(name, "")).trim();
            items.add(new Attendee(table + ":" + record.getText("id"), title, null, null, record.getText("imageurl")));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        new ActionBarHelper(getActivity(), new FilterTextListener(this)).populateMenu(menu, inflater);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object o = parent.getItemAtPosition(position);
        if (!(o instanceof Attendee)) {
            return;
        }
        String[] key = ((Attendee) o).getKey().split(":");
        Intent i = new Intent();
        i.putExtra("id", key[1]);
        if (key[0].equals("sessions")) {
            Navigator.open(getActivity(), i, Navigator.SESSION_DETAIL, Localization.translateDeprecated(getActivity(), "session_title_detail"));
        } else if (key[0].equals("speakers")) {
            Navigator.open(getActivity(), i, Navigator.SPEAKER, Localization.translateDeprecated(getActivity(), "speaker_title_detail"));
        } else if (key[0].equals("exhibitors")) {
            Navigator.open(getActivity(), i, Navigator.EXHIBITOR, Localization.translateDeprecated(getActivity(), "exhibitor_title_detail"));
        } else if (key[0].equals("attendees")) {
            Navigator.open(getActivity(), i, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
        } else if (key[0].equals("places")) {
            Navigator.open(getActivity(), i, Navigator.PLACE, Localization.translateDeprecated(getActivity(), "place_title_detail"));
        }
    }
}
