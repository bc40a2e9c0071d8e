package com.melvovio.app.modules.eventdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.impl.ExtendedMapFactory;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The event's detail: the header page (cover photo, website) with its image, email, Facebook and
 * Twitter links and its location on a map.
 */
public class EventDetailScreen extends EventDetailPage {
    DataRecord event;
    DataRecord params;
    // The view holding the map, hidden when the event's location can't be read
    View config;
    SupportMapFragment mapFragment;
    /**
     * The map-extension library's map over the Maps SDK's one. The library's own SupportMapFragment
     * is built on the pre-androidx support library (it needs Jetifier, which this build does not
     * run), so the host is the Maps SDK's fragment and the map comes from the library's factory.
     */
    GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        event = super.config;
        params = event;
        config = rootView;
        rootView.post(new ImageLoadTask(this));
        if (params.has("email")) {
            rootView.findViewById(R.id.email_button).setOnClickListener(new EmailClickListener(this));
        } else {
            rootView.findViewById(R.id.email_button).setVisibility(View.GONE);
        }
        rootView.findViewById(R.id.facebook_button).setOnClickListener(new FacebookClickListener(this));
        rootView.findViewById(R.id.twitter_button).setOnClickListener(new TwitterClickListener(this));
        mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap googleMap) {
                map = ExtendedMapFactory.create(googleMap, getActivity());
                new EventMapCallback(EventDetailScreen.this).onMapReady(map);
            }
        });
        return rootView;
    }

    void showLocation(LatLng latLng) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        map.addMarker(new MarkerOptions().position(latLng).title(event.getText("name")));
    }
}
