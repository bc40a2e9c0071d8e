package com.melvovio.app.loopdcontainer;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The events of the container's apps as a timeline of cards (a card opens the event's splash);
 * the search action lists the events whose name holds the query.
 */
public class LoopdEventTimelineActivity extends TCActivity {

    List<ConfigRecord> events;
    final List<Object> filteredEvents = new ArrayList<Object>();
    SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loopd_event_timeline);
        setTitle(Localization.translateDeprecated(this, "homescreen_title_events"));
        events = DatabaseHelper.queryRecords("SELECT * FROM events ORDER BY datefrom");

        RecyclerView timeline = (RecyclerView) findViewById(R.id.event_timeline);
        timeline.setLayoutManager(new LinearLayoutManager(this));
        timeline.setAdapter(new EventCardTimelineAdapter(this, events));

        ListView results = (ListView) findViewById(R.id.event_timeline_search_results);
        searchAdapter = new SearchAdapter();
        results.setAdapter(searchAdapter);
        results.setOnItemClickListener(new EventTimelineItemClickListener(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setOnActionExpandListener(new SearchActionExpandListener(this));
        SearchView searchView = (SearchView) item.getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        return true;
    }

    /** The search results: the events whose name holds the query. */
    class SearchAdapter extends BaseAdapter {

        void filter(String query) {
            filteredEvents.clear();
            if (!StringUtils.isBlank(query)) {
                String needle = query.toLowerCase(Locale.getDefault());
                for (ConfigRecord event : events) {
                    if (event.getTextOrDefault("name", "").toLowerCase(Locale.getDefault()).contains(needle)) {
                        filteredEvents.add(event);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredEvents.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredEvents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) (convertView != null ? convertView
                    : getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false));
            view.setText(((ConfigRecord) filteredEvents.get(position)).getText("name"));
            return view;
        }
    }
}
