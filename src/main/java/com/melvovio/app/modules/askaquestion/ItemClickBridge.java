/*
 * Forwards a list dialog item click to host as its index only, discarding the item text.
 */
package com.melvovio.app.modules.askaquestion;

class ItemClickBridge implements com.melvovio.app.views.AlertDialogs.ListItemClickListener {
    final ItemPickerHost host;
    @Override
    public void onItemClick(int index, String item) {
       host.onItemPicked(index);
    }



    ItemClickBridge(ItemPickerHost itemPickerHost) {
       host = itemPickerHost;
    }
}
