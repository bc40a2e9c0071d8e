/*
 * Sets up the event detail map once it is ready. It turns on the my-location layer, configures
 * marker clustering and zoom controls, and moves the camera to a fixed default position. Then, if
 * the screen params carry both "lat" and "lon", it hands that point to the screen's showLocation.
 * A null map leaves everything untouched.
 */
package com.melvovio.app.modules.eventdetail;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapIconProvider;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;

class EventMapCallback implements OnMapReadyCallback {

    final EventDetailScreen screen;

    EventMapCallback(EventDetailScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        if (googleMap != null) {
            googleMap.setMyLocationEnabled(true);

            ClusteringSettings markerOptions = new ClusteringSettings();
            // Clustering uses size 180.0 and adds markers dynamically, and cluster icons come from
            // a MapIconProvider bound to the screen's activity.
            markerOptions.clusterSize(180.0);
            markerOptions.addMarkersDynamically(true);
            markerOptions.clusterOptionsProvider(new MapIconProvider(screen.getActivity()));
            googleMap.setClustering(markerOptions);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            //Show belgium for default zoom ;-)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323, 4.5263671875), 10));
            // Both keys must be present; with only one of them the map stays at the default camera
            // position.
            if (screen.params.has("lat") && screen.params.has("lon")) {
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(screen.params.getText("lat")), Double.parseDouble(screen.params.getText("lon")));
                    screen.showLocation(latLng);
                } catch (Exception e) {
                    // If either coordinate fails to parse as a double, or showLocation throws, the
                    // map view is hidden instead of staying on the default position.
                    ViewStyler.hideView(R.id.map, screen.config);
                }
            }
        }
    }
}
