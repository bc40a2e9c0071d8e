/*
 * Once the detail map is ready, this callback turns off the map toolbar and adds one marker at the
 * stored position with the stored icon. It then installs a marker click listener that receives
 * this callback.
 */
package com.melvovio.app.modules.places;

import android.graphics.Bitmap;
import android.text.Html;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

class AddMarkerMapCallback implements OnMapReadyCallback {
    final Bitmap markerIcon;
    final LatLng position;
    final String title;
    final PlaceDetailFragment fragment;

    AddMarkerMapCallback(PlaceDetailFragment placeDetailFragment, LatLng latLng, String str, Bitmap bitmap) {
        this.fragment = placeDetailFragment;
        this.position = latLng;
        this.title = str;
        this.markerIcon = bitmap;
    }

    @Override // com.google.android.gms.maps.OnMapReadyCallback
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Html.fromHtml turns the place title into plain text, so markup is dropped and entities
        // are decoded before the title shows in the marker's info window.
        googleMap.addMarker(new MarkerOptions().position(this.position).title(Html.fromHtml(this.title).toString()).icon(BitmapDescriptorFactory.fromBitmap(this.markerIcon)));
        googleMap.setOnMarkerClickListener(new MarkerClickListener(this));
    }
}
