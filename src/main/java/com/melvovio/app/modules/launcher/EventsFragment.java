package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.NotificationListFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

/**
 * The events of the app ("type" appid, "typeid" the app). An event chosen becomes the current
 * one and is loaded (LoadEventFragment), which then opens its modules.
 */
public class EventsFragment extends NotificationListFragment implements LauncherFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.listview, container, false);
        } else {
            isLoaded = true;
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }
        contentView.findViewById(R.id.linear_update_box).setVisibility(View.GONE);
        handleNotificationClick();
        return contentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        List<DataRecord> events = DatabaseHelper.queryList("events",
                getArguments().getString("type"), getArguments().getString("typeid"), "name");
        setListAdapter(new EventAdapter(getActivity(), events));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        DataRecord event = (DataRecord) l.getItemAtPosition(position);
        String eventId = event.getText("id");
        EventManager.getInstance().selectEvent(getActivity(), eventId);
        Intent intent = new Intent();
        intent.putExtra("eventid", eventId);
        Navigator.open(getActivity(), intent, Navigator.REQUEST_CODE_FORWARD, event.getText("name"));
    }

    private static class EventAdapter extends ArrayAdapter<DataRecord> {
        private final LayoutInflater inflater;

        EventAdapter(Context context, List<DataRecord> events) {
            super(context, 0, events);
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View rowView, ViewGroup parent) {
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.cell_listlauncher, parent, false);
            }
            DataRecord event = getItem(position);
            TextView title = (TextView) rowView.findViewById(R.id.text);
            title.setText(event.getText("name"));
            title.setTextColor(ThemeColors.getColor("launcherTextColor"));
            rowView.findViewById(R.id.icon).setVisibility(View.GONE);
            rowView.findViewById(R.id.numberLT).setVisibility(View.GONE);
            return rowView;
        }
    }
}
