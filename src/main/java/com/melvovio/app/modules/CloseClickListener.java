package com.melvovio.app.modules;

import android.view.View;

/**
 * The gallery's close button: leaves the gallery.
 */
class CloseClickListener implements View.OnClickListener {
    final Gallery gallery;

    CloseClickListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onClick(View v) {
        gallery.finish();
    }
}
