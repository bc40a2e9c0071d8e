/*
 * Once the map requested by CenterMapTask is ready, moves the camera straight to that task's
 * position at zoom level 12, without animation.
 */
package com.melvovio.app.modules.places;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

class ZoomMapReadyCallback implements OnMapReadyCallback {
    final CenterMapTask centerTask;

    ZoomMapReadyCallback(CenterMapTask centerMapTask) {
        this.centerTask = centerMapTask;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public void onMapReady(GoogleMap googleMap) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(this.centerTask.position, 12.0f));
    }
}
