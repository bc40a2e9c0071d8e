package com.melvovio.app.modules.floorplan.components;

import android.os.Handler;
import android.os.Looper;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.modules.floorplan.MapDataCallback;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads, off the main thread, the markers of a map: its placed exhibitors and sessions, and a
 * group marker where a routing path leads to another map; the callback gets them on the main
 * thread.
 */
public class MapDataLoader extends Thread {

    private final FloorplanFragment fragment;
    private final MapDataCallback callback;
    private final String mapId;
    private final String eventId;
    private final float scale;

    public MapDataLoader(FloorplanFragment fragment, MapDataCallback callback, String mapId, String eventId, float scale) {
        this.fragment = fragment;
        this.callback = callback;
        this.mapId = mapId;
        this.eventId = eventId;
        this.scale = scale;
    }

    @Override
    public void run() {
        final List<Marker> markers = new ArrayList<>();
        for (DataRecord exhibitor : rows("SELECT * FROM exhibitors WHERE mapid = ? AND eventid = ? AND x1 != '0' AND y1 != '0'")) {
            markers.add(new ExhibitorMarker(fragment, exhibitor, "x1", "y1", scale));
        }
        for (DataRecord session : rows("SELECT * FROM sessions WHERE mapid = ? AND eventid = ? AND xpos != '0' AND ypos != '0'")) {
            markers.add(new SessionMarker(fragment, session, "xpos", "ypos", scale));
        }
        for (DataRecord exit : rows("SELECT DISTINCT here.x AS x, here.y AS y, there.mapid AS mapid, map.title AS title"
                + " FROM indoor_routing_paths path"
                + " JOIN indoor_routing_points here ON here.id IN (path.startpoint, path.endpoint)"
                + " JOIN indoor_routing_points there ON there.id IN (path.startpoint, path.endpoint) AND there.id != here.id"
                + " JOIN map ON map.id = there.mapid"
                + " WHERE here.mapid = ? AND map.eventid = ? AND there.mapid != here.mapid")) {
            markers.add(new GroupMarker(fragment, exit, eventId, scale));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMarkersLoaded(markers);
            }
        });
    }

    private List<DataRecord> rows(String sql) {
        return DatabaseHelper.rawQuery(sql, new String[]{mapId, eventId});
    }
}
