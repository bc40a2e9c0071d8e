package com.melvovio.app.modules.places;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ListAdapters;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The event's places as a flat list ordered by their number (the distance from the device), then by title.
 * A row opens the place.
 */
public class SortableListFragment extends Fragment {
    View rootView;

    /** Reads the rows off the main thread, sorts them and shows them. */
    class LoadList extends AsyncTask<Void, Void, List> {
        final SortableListFragment fragment = SortableListFragment.this;

        @Override
        protected List doInBackground(Void... voids) {
            Context context = fragment.getContext();
            if (context == null) {
                return null;
            }
            String eventId = fragment.getArguments() != null && fragment.getArguments().getString("eventid") != null
                    ? fragment.getArguments().getString("eventid") : EventManager.getInstance().getEventId();
            List<DataRecord> records = DatabaseHelper.selectRecords("places", "eventid", eventId, "title ASC");
            android.location.Location here = PlacesListFragment.lastLocation(context);
            DistanceUnit unit = DistanceUnit.fromLocale(Locale.getDefault());
            List rows = new ArrayList();
            for (DataRecord record : records) {
                rows.add(new ListAdapters(record.getText("id"), record.getTextOrDefault("title", ""),
                        PlacesListFragment.distance(context, here, record, unit)));
            }
            Collections.sort(rows, new ItemNumberComparator(fragment));
            return rows;
        }

        @Override
        protected void onPostExecute(List rows) {
            if (rows == null || fragment.getActivity() == null) {
                return;
            }
            ((ListView) fragment.rootView.findViewById(android.R.id.list))
                    .setAdapter(new ListAdapters.TCListObjectAdapter(fragment.getActivity(), rows));
            fragment.rootView.post(new SetListDividerTask(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview, container, false);
        ((ListView) rootView.findViewById(android.R.id.list)).setOnItemClickListener(new PlacesListFragment.PlaceClickListener());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        new LoadList().execute();
    }
}
