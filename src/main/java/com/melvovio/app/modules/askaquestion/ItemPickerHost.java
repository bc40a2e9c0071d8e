package com.melvovio.app.modules.askaquestion;

/** A screen that takes the index picked in a list dialog (the question screen). */
interface ItemPickerHost {
    void onItemPicked(int index);
}
