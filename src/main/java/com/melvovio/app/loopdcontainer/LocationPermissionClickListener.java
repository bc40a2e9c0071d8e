/*
 * Location-permission button in the wizard pages. When clicked, it asks for coarse and fine
 * location together. The answer arrives in the wizard activity's permission callback under its
 * permissionRequestCode.
 */
package com.melvovio.app.loopdcontainer;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class LocationPermissionClickListener implements View.OnClickListener {
    final LoopdWizardActivity.ViewpagerAdapater adapter;

    LocationPermissionClickListener(LoopdWizardActivity.ViewpagerAdapater adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // A request is made if either permission is missing; when both are already granted the
        // click does nothing.
        if (ContextCompat.checkSelfPermission(adapter.wizardActivity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(adapter.wizardActivity.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(adapter.wizardActivity,
                    new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION },
                    adapter.wizardActivity.permissionRequestCode);
        }
    }
}
