package com.melvovio.app.modules.floorplan.components;

import android.content.Intent;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;

import java.util.ArrayList;

/**
 * Where a routing path leads from the shown map to another one (stairs, a lift): the point (x, y)
 * on the shown map, for the other map (mapid, title). Selected, it opens that map with the chosen
 * category groups.
 */
public class GroupMarker extends Marker {

    public final String mapId;
    private final String eventId;

    public GroupMarker(FloorplanFragment fragment, DataRecord exit, String eventId, float scale) {
        super(fragment, exit, "x", "y", "title", scale);
        this.mapId = exit.getText("mapid");
        this.eventId = eventId;
    }

    public void selectGroups(ArrayList<String> groupIds) {
        Intent intent = new Intent();
        intent.putExtra("mapid", mapId);
        intent.putExtra("eventid", eventId);
        intent.putExtra("doNotRemoveSelection", true);
        if (groupIds != null) {
            intent.putStringArrayListExtra("groupid", groupIds);
        }
        Navigator.open(fragment.getActivity(), intent, Navigator.FLOORPLAN_MAP, name);
    }
}
