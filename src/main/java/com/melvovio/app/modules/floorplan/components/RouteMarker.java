package com.melvovio.app.modules.floorplan.components;

import android.content.Intent;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;

/**
 * Where a route leaves the shown map (an arrow at the last point on it); tapped, it opens the map
 * the route goes on to, which draws the same route (startId, endId).
 */
public class RouteMarker extends Marker {

    private final String targetMapId;
    private final String eventId;
    private final String startId;
    private final String endId;

    public RouteMarker(FloorplanFragment fragment, String x, String y, float scale, String targetMapId,
                       String eventId, String startId, String endId) {
        super(fragment, new DataRecord(), number(x) / scale, number(y) / scale, null);
        this.targetMapId = targetMapId;
        this.eventId = eventId;
        this.startId = startId;
        this.endId = endId;
    }

    @Override
    protected void open() {
        Intent intent = new Intent();
        intent.putExtra("mapid", targetMapId);
        intent.putExtra("eventid", eventId);
        intent.putExtra("startId", startId);
        intent.putExtra("endId", endId);
        Navigator.open(fragment.getActivity(), intent, Navigator.FLOORPLAN_MAP, "");
    }
}
