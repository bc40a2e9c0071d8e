package com.melvovio.app.modules.places;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapLocationSource;

/**
 * Sets up the places overview map once it is ready, then starts loading the places.
 */
class PlaceMapReadyCallback extends svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2.OnExtendedMapReadyCallback {
    final PlacesMapFragment fragment;

    PlaceMapReadyCallback(PlacesMapFragment placesMapFragment) {
        this.fragment = placesMapFragment;
    }

    @Override // svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2.OnExtendedMapReadyCallback
    public void begkelgelgbkewg(svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.skjfnskeroirteq_2 googleMap) {
        // A null map means none is available; nothing is set up and no load starts.
        if (googleMap != null) {
            this.fragment.googleMap = googleMap;
            // Either coarse or fine location permission granted (result 0) is enough to enable the
            // location layer.
            if (androidx.core.content.begkelgelgbkewg_2.kvnkasjvnaksdsj(this.fragment.b(), "android.permission.ACCESS_COARSE_LOCATION") == 0 || androidx.core.content.begkelgelgbkewg_2.kvnkasjvnaksdsj(this.fragment.b(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
                googleMap.begkelgelgbkewg(true);
            }
            svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg_2 locationOptions = new svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg_2();
            locationOptions.wergeegkjgrgern(180.0d);
            locationOptions.a(true);
            locationOptions.begkelgelgbkewg(new MapLocationSource(this.fragment.b()));
            googleMap.begkelgelgbkewg(locationOptions);
            googleMap.a().a(true);
            // Initial camera at a fixed coordinate with zoom 7, before any places are loaded.
            googleMap.wergergesddfbwq(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323d, 4.5263671875d), 7.0f));
            googleMap.begkelgelgbkewg(this.fragment);
            PlacesMapFragment placesMapFragment = this.fragment;
            // A new LoadMap is created each time, since an AsyncTask can run only once.
            placesMapFragment.loadTask = placesMapFragment.new LoadMap();
            this.fragment.loadTask.execute(new Void[0]);
        }
    }
}
