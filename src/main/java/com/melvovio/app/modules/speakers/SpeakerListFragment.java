package com.melvovio.app.modules.speakers;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.askaquestion.AskQuestionFragment;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's speakers as a list; embedded in the ask-a-question picker (arguments eventid,
 * coming_from_askAQuestion, moduletypeid), where only speakers open to questions are listed and a
 * speaker's row opens the questions to that speaker.
 */
public class SpeakerListFragment extends BaseFragment {

    boolean embedded;

    public void prepareEmbedded() {
        embedded = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String eventId = args.getString("eventid", "");
        String sql = "SELECT firstname, name, id FROM speakers WHERE eventid = ?";
        if (args.getBoolean("coming_from_askAQuestion", false) && !"106".equals(args.getString("moduletypeid"))) {
            sql += " AND allowQandA = '1'";
        }
        final List<String> names = new ArrayList<>();
        final List<String> ids = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql + " ORDER BY firstname, name", new String[]{eventId});
        while (cursor.moveToNext()) {
            names.add((cursor.getString(0) == null ? "" : cursor.getString(0) + " ") + (cursor.getString(1) == null ? "" : cursor.getString(1)));
            ids.add(cursor.getString(2));
        }
        cursor.close();
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("eventid", eventId);
                intent.putExtra("speakerid", ids.get(position));
                Navigator.open(getActivity(), intent, AskQuestionFragment.class, names.get(position));
            }
        });
        list.setEmptyView(view.findViewById(R.id.emptycontainer));
        return view;
    }
}
