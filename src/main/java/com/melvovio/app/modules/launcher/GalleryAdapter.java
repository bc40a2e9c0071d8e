package com.melvovio.app.modules.launcher;

import android.view.View;

/**
 * The update button of the module list opens the app's page in the store.
 */
class GalleryAdapter implements View.OnClickListener {
    final LauncherListFragment fragment;

    GalleryAdapter(LauncherListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            UpdateClickListener.openStore(fragment.getActivity());
        }
    }
}
