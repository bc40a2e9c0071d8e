/*
 * Keeps a wall-photo parsing task so it can act as a list item click handler, but the click
 * callback's body is empty, so item clicks do nothing.
 */
package com.melvovio.app.modules.facebookshare;

import android.view.View;
import android.widget.AdapterView;

class ParseTaskItemClickListener implements AdapterView.OnItemClickListener {
    final FacebookShareFragment.ParseWallPhotosTask task;

    ParseTaskItemClickListener(final FacebookShareFragment.ParseWallPhotosTask task) {
        this.task = task;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }
}
