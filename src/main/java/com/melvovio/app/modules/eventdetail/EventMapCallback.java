package com.melvovio.app.modules.eventdetail;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.melvovio.app.utils.MapIconProvider;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.questsoftwareevents300001293.R;

import svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg_2;
import svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.skjfnskeroirteq_2;
import svvbndkjvnslavs.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.begkelgelgbkewg.sviapqwqwpteorp_2.OnExtendedMapReadyCallback;

/**
 * Sets up the event map when it is ready: a marker with the screen's icon, a default camera, then
 * the event's location if both coordinates parse.
 */
class EventMapCallback extends OnExtendedMapReadyCallback {

    final EventDetailScreen screen;

    EventMapCallback(EventDetailScreen screen) {
        this.screen = screen;
    }

    @Override
    public void begkelgelgbkewg(skjfnskeroirteq_2 googleMap) {

        // A null map means the map is not available, so nothing is configured.
        if (googleMap != null) {
            googleMap.begkelgelgbkewg(true);

            begkelgelgbkewg_2 markerOptions = new begkelgelgbkewg_2();
            markerOptions.wergeegkjgrgern(180.0);
            markerOptions.a(true);
            markerOptions.begkelgelgbkewg(new MapIconProvider(screen.b()));
            googleMap.begkelgelgbkewg(markerOptions);
            googleMap.a().a(true);
            //Show belgium for default zoom ;-)
            googleMap.wergergesddfbwq(CameraUpdateFactory.newLatLngZoom(new LatLng(50.7225468336323, 4.5263671875), 10));
            // Both "lat" and "lon" must be present. With only one of them the map keeps its
            // default view.
            if (screen.params.has("lat") && screen.params.has("lon")) {
                try {
                    LatLng latLng = new LatLng(Double.parseDouble(screen.params.getText("lat")), Double.parseDouble(screen.params.getText("lon")));
                    screen.showLocation(latLng);
                } catch (Exception e) {
                    ViewStyler.hideView(R.id.map, screen.config);
                }
            }
        }
    }
}
