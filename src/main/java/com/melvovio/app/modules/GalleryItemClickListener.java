/*
 * Passes the id of the chosen share dialog item to the gallery's share action switch and ignores
 * the item name.
 */
package com.melvovio.app.modules;

import com.melvovio.app.views.AlertDialogs;

class GalleryItemClickListener implements AlertDialogs.ListItemClickListener {
    final Gallery gallery;

    GalleryItemClickListener(Gallery gallery) {
        this.gallery = gallery;
    }

    @Override
    public void onItemClick(int id, String name) {
        gallery.performShareAction(id);
    }
}
