package com.melvovio.app.modules.floorplan;

import android.os.Bundle;

import com.melvovio.app.utils.ListPickerFragment;

/**
 * Picks the start or the end of a route: the exhibitors of the event (argument eventid) that
 * stand on a map, by name. The one tapped goes back as the result "id".
 */
public class ExhibitorPickerFragment extends ListPickerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getArguments().putString("query", "SELECT id, name FROM exhibitors WHERE eventid = ? AND mapid != '0'"
                + " AND x1 != '0' AND y1 != '0' ORDER BY name COLLATE NOCASE");
        getArguments().putStringArray("queryargs", new String[]{getArguments().getString("eventid")});
        super.onCreate(savedInstanceState);
    }
}
