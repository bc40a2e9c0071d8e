package com.melvovio.app.modules.floorplan;

import com.melvovio.app.modules.floorplan.components.Marker;

import java.util.List;

/**
 * Takes the markers MapDataLoader read for the map: they become the ones a tap selects from, and
 * the group markers among them get the counts of the chosen categories.
 */
public class MapDataCallback {

    final FloorplanFragment fragment;

    MapDataCallback(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    public void onMarkersLoaded(List<Marker> markers) {
        fragment.markers.clear();
        fragment.markers.addAll(markers);
        fragment.updateGroupMarkers(fragment.selectedGroupIds);
    }
}
