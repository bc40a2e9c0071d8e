package com.melvovio.app.modules.places;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ListAdapters;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The event's places as a list: a header per first letter, then the places in it by distance from
 * the device (when known) and by name. Its menu orders them by distance alone (SortableListFragment);
 * a place's row opens the place.
 */
public class PlacesListFragment extends Fragment {
    View rootView;
    // Menu item id of the order by distance
    private final int sortMenuId = 5783;
    Attendee.TCListObjectAdapter adapter;
    List places = new ArrayList();

    /** Reads the places and the device's last location off the main thread, then shows them. */
    class LocationTask extends AsyncTask<Void, Void, List> {
        final PlacesListFragment owner = PlacesListFragment.this;

        @Override
        protected List doInBackground(Void... voids) {
            Context context = owner.getContext();
            if (context == null) {
                return null;
            }
            String eventId = owner.getArguments() != null && owner.getArguments().getString("eventid") != null
                    ? owner.getArguments().getString("eventid") : EventManager.getInstance().getEventId();
            List<DataRecord> records = DatabaseHelper.selectRecords("places", "eventid", eventId, "title ASC");
            Location here = lastLocation(context);
            DistanceUnit unit = DistanceUnit.fromLocale(Locale.getDefault());
            List rows = new ArrayList();
            List<String> headers = new ArrayList<>();
            for (DataRecord record : records) {
                String title = record.getTextOrDefault("title", "");
                Attendee place = new Attendee(record.getText("id"), title, record.getText("addr"), null, record.getText("imageurl"));
                String header = title.length() > 0 ? title.substring(0, 1).toUpperCase(Locale.getDefault()) : "";
                place.setHeader(header);
                place.setDistance(distance(context, here, record, unit));
                if (!headers.contains(header)) {
                    headers.add(header);
                    rows.add(header);
                }
                rows.add(place);
            }
            Collections.sort(rows, new PlaceNameComparator(owner));
            return rows;
        }

        @Override
        protected void onPostExecute(List rows) {
            if (rows == null || owner.getActivity() == null) {
                return;
            }
            owner.places = rows;
            new AdapterSetupTask(this).run();
        }
    }

    static Location lastLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    /** The distance from here to the record's lat/lng in the unit's measure, e.g. "1.2 km"; "" when unknown. */
    static String distance(Context context, Location here, DataRecord record, DistanceUnit unit) {
        if (here == null) {
            return "";
        }
        try {
            float[] result = new float[1];
            Location.distanceBetween(here.getLatitude(), here.getLongitude(),
                    Double.parseDouble(record.getText("lat")), Double.parseDouble(record.getText("lng")), result);
            double value = result[0] / 1000.0;
            if (DistanceUnit.IMPERIAL.equals(unit.toString())) {
                value = value / 1.609344;
            }
            return String.format(Locale.US, "%.1f", value) + " " + unit.getShortName(context);
        } catch (Exception e) {
            return "";
        }
    }

    /** A place's row opens the place; a header does nothing. */
    static class PlaceClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof ListAdapters) {
                Activity activity = (Activity) parent.getContext();
                Intent intent = new Intent();
                intent.putExtra("id", ((ListAdapters) item).getId());
                Navigator.open(activity, intent, Navigator.PLACE_DETAIL, Strings.Localization.translateDeprecated(activity, "place_title_detail"));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.listview, container, false);
        ((ListView) rootView.findViewById(android.R.id.list)).setOnItemClickListener(new PlaceClickListener());
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (!places.isEmpty()) {
            menu.add(Menu.NONE, sortMenuId, Menu.NONE, Strings.Localization.translateDeprecated(getActivity(), "place_action_sort_distance"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == sortMenuId) {
            Navigator.open(getActivity(), new Intent().putExtras(getArguments()), SortableListFragment.class,
                    Strings.Localization.translateDeprecated(getActivity(), "place_action_sort_distance"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        rootView.post(new RefreshPlacesTask(this));
    }

    void applyAdapter(ListAdapter adapter) {
        ((ListView) rootView.findViewById(android.R.id.list)).setAdapter(adapter);
    }

    void reloadPlaces() {
        new LocationTask().execute();
    }
}
