/*
 * Runs after being posted to the map view's queue, then requests the detail map asynchronously.
 * ZoomMapReadyCallback later reads this task's position to center the camera.
 */
package com.melvovio.app.modules.places;

import com.google.android.gms.maps.model.LatLng;
import com.melvovio.questsoftwareevents300001293.R;

class CenterMapTask implements Runnable {
    final LatLng position;
    final PlaceDetailFragment fragment;

    CenterMapTask(PlaceDetailFragment placeDetailFragment, LatLng latLng) {
        this.fragment = placeDetailFragment;
        this.position = latLng;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.fragment.rootView.findViewById(R.id.map);
        this.fragment.mapFragment.getMapAsync(new ZoomMapReadyCallback(this));
    }
}
