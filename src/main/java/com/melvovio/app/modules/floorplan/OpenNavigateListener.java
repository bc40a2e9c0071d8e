package com.melvovio.app.modules.floorplan;

import android.view.View;

/** The navigate action button: shows or hides the route picker (from, to). */
class OpenNavigateListener implements View.OnClickListener {

    final FloorplanFragment fragment;

    OpenNavigateListener(FloorplanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.toggleRoutePicker();
    }
}
