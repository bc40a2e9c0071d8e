/*
 * Location callback for LocationFinder that takes the first fix it receives, hands it to the
 * owner, then stops location updates. It unregisters both itself and the owner's other listener,
 * so a fix from either source ends the search.
 */
package com.melvovio.app.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

class LocationUpdateListener implements LocationListener {

    final LocationFinder owner;

    LocationUpdateListener(LocationFinder owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stops the owner's timer before handling the fix.
        this.owner.timer.cancel();

        this.owner.handleLocation(location);
        // Removing both listeners means no later fix reaches the owner through this listener or
        // the other one.
        this.owner.locationManager.removeUpdates(this);
        this.owner.locationManager.removeUpdates(this.owner.otherLocationListener);
    }

    /**
     * Provider and status changes are ignored; only an actual fix ends the wait.
     */
    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }
}
