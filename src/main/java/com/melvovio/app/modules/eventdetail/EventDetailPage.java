package com.melvovio.app.modules.eventdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

/**
 * The event's header page: the cover photo (or the big logo) sized to the header, and the website link.
 */
public class EventDetailPage extends Fragment {
    View rootView;
    DataRecord config;
    String screenName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_event_detail, container, false);
        String eventId = getArguments() != null ? getArguments().getString("eventid") : null;
        config = DatabaseHelper.getRecord("events", "id", eventId);
        if (config == null) {
            config = new DataRecord();
        }
        screenName = config.getText("name");
        if (config.has("eventcoverphoto")) {
            rootView.post(new HeaderImageResizer(this));
        } else {
            rootView.post(new HeaderImageLoader(this, new ArrayList()));
        }
        if (config.has("website")) {
            rootView.findViewById(R.id.website_button).setOnClickListener(new WebsiteClickListener(this));
        } else {
            rootView.findViewById(R.id.website_button).setVisibility(View.GONE);
        }
        return rootView;
    }
}
