/*
 * Forwards a selection from an AlertDialogs list to the fragment, passing only the clicked index
 * and ignoring the item text.
 */
package com.melvovio.app.modules.facebookshare;

import com.melvovio.app.views.AlertDialogs;

class ThumbItemClickListener implements AlertDialogs.ListItemClickListener {
    final FacebookShareFragment fragment1;

    ThumbItemClickListener(final FacebookShareFragment fragment) {
        fragment1 = fragment;
    }

    @Override
    public void onItemClick(int index, String item) {
        fragment1.thumbItemClicked(index);
    }

}
