package com.melvovio.app.modules.speakers;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's speakers as a list; embedded in the ask-a-question picker (arguments eventid,
 * coming_from_askAQuestion, moduletypeid), where only speakers open to questions are listed.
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
        String sql = "SELECT firstname, name FROM speakers WHERE eventid = ?";
        if (args.getBoolean("coming_from_askAQuestion", false) && !"106".equals(args.getString("moduletypeid"))) {
            sql += " AND allowQandA = '1'";
        }
        List<String> names = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(sql + " ORDER BY firstname, name", new String[]{args.getString("eventid", "")});
        while (cursor.moveToNext()) {
            names.add((cursor.getString(0) == null ? "" : cursor.getString(0) + " ") + (cursor.getString(1) == null ? "" : cursor.getString(1)));
        }
        cursor.close();
        ListView list = view.findViewById(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, names));
        list.setEmptyView(view.findViewById(R.id.emptycontainer));
        return view;
    }
}
