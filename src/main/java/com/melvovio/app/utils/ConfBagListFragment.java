package com.melvovio.app.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference bag: the items put in it (personal rows) for the event or the venue (arguments
 * type "eventid" or "venueid", typeid), by name.
 */
public class ConfBagListFragment extends AbstractListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.listview, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String column = "venueid".equals(getArguments().getString("type")) ? "venueid" : "eventid";
        List<Object> rows = new ArrayList<>();
        for (DataRecord item : DatabaseHelper.rawQuery("SELECT table_value, tableid FROM personal WHERE " + column + " = ?",
                new String[]{getArguments().getString("typeid")})) {
            DataRecord record = DatabaseHelper.selectFirst(item.getText("table_value"), "id", item.getText("tableid"));
            rows.add(new Attendee(item.getText("tableid"), StringUtils.fullName(record.getText("firstname"), record.getText("name")), null, null, null));
        }
        setListAdapter(new Attendee.TCListObjectAdapter(getActivity(), rows));
    }
}
