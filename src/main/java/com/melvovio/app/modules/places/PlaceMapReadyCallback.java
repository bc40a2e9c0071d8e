/*
 * Sets up the clustered places map once it is ready. It stores the map on PlacesMapFragment and
 * enables the my-location layer if a location permission is granted. It then configures
 * clustering, zoom controls, a fixed starting camera and the info window listener. Finally it
 * starts the fragment's LoadMap task.
 */
package com.melvovio.app.modules.places;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapLocationSource;

class PlaceMapReadyCallback implements com.androidmapsextensions.OnMapReadyCallback {
    final PlacesMapFragment fragment;

    PlaceMapReadyCallback(PlacesMapFragment placesMapFragment) {
        this.fragment = placesMapFragment;
    }

    @Override // com.androidmapsextensions.OnMapReadyCallback
    public void onMapReady(com.androidmapsextensions.GoogleMap googleMap) {
        if (googleMap != null) {
            this.fragment.googleMap = googleMap;
            // 0 is PackageManager.PERMISSION_GRANTED; either coarse or fine access is enough.
            if (androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_COARSE_LOCATION") == 0 || androidx.core.content.ContextCompat.checkSelfPermission(this.fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
                googleMap.setMyLocationEnabled(true);
            }
            com.androidmapsextensions.ClusteringSettings locationOptions = new com.androidmapsextensions.ClusteringSettings();
            // Sets a cluster size of 180 and adds markers dynamically, with MapLocationSource
            // supplying the cluster options.
            locationOptions.clusterSize(180.0d);
            locationOptions.addMarkersDynamically(true);
            locationOptions.clusterOptionsProvider(new MapLocationSource(this.fragment.getActivity()));
            googleMap.setClustering(locationOptions);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323d, 4.5263671875d), 7.0f));
            googleMap.setOnInfoWindowClickListener(this.fragment);
            PlacesMapFragment placesMapFragment = this.fragment;
            // LoadMap is an inner class bound to the fragment, and it starts only after the
            // googleMap field has been set.
            placesMapFragment.loadTask = placesMapFragment.new LoadMap();
            this.fragment.loadTask.execute(new Void[0]);
        }
    }
}
