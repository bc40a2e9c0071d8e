package com.melvovio.app.modules.places;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * A tap on the place's marker in its detail map (whose map toolbar is off) offers the directions,
 * as the map button does.
 */
class MarkerClickListener implements GoogleMap.OnMarkerClickListener {
    final AddMarkerMapCallback callback;

    MarkerClickListener(AddMarkerMapCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        new ViewMapClickListener(callback.fragment).onClick(null);
        return true;
    }
}
