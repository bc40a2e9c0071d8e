/*
 * Turns a location fix into a "city, country" label in the add-location input by reverse geocoding
 * with the default locale, asking for one match only.
 */
package com.melvovio.app.modules.activityFeed1;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.melvovio.app.utils.StringUtils;

import java.util.List;
import java.util.Locale;

class LocationAddressCallback
        implements com.google.android.gms.tasks.OnSuccessListener<Location> {
    final AddLocationFragment owner;

    LocationAddressCallback(AddLocationFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onSuccess(Location location) {
        // Geocoder I/O failures, and a null location that throws on getLatitude, are caught and
        // only logged, so the input keeps its previous text.
        try {
            final Geocoder geocoder = new Geocoder(owner.getContext(), Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // An empty result list also leaves the input unchanged.
            if (addresses.size() > 0) {
                String city = addresses.get(0).getLocality();
                String country = addresses.get(0).getCountryName();
                String address = StringUtils.join(", ", city, country);
                owner.locationInput.setText(address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
