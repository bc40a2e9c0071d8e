/*
 * Styles the list of the fragment owned by a LoadList task. The divider takes the theme's
 * cellSeparator color, and its height is set to 1 dp in pixels only while the fragment has an
 * activity.
 */
package com.melvovio.app.modules.places;

import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;

import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.TextFormatter;

class SetListDividerTask implements Runnable {
    final SortableListFragment.LoadList loadList;

    SetListDividerTask(SortableListFragment.LoadList loadList) {
        this.loadList = loadList;
    }

    @Override // java.lang.Runnable
    public void run() {
        ListView listView = (ListView) this.loadList.fragment.rootView.findViewById(android.R.id.list);
        listView.setDivider(new ColorDrawable(ThemeColors.getColor("cellSeparator")));
        if (this.loadList.fragment.getActivity() != null) {
            listView.setDividerHeight(TextFormatter.dpToPx(1.0f, this.loadList.fragment.getActivity()));
        }
    }
}
