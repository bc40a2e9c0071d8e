package com.melvovio.app.modules.groups;

import java.util.ArrayList;

/**
 * The "groupid" extra the floor plan reads as a string list: the one group shown.
 */
class GroupIdExtra extends ArrayList<String> {

    GroupIdExtra(GroupItemsFragment fragment) {
        add(fragment.itemId);
    }
}
