/*
 * Gives fragments whose layout holds a ListView with the platform list id a list-style API on top
 * of BaseFragment. The list is looked up in the current view on each call, so each accessor
 * returns null, or does nothing, when there is no view. Setting an adapter also sends item clicks
 * through ListItemClickListener to onListItemClick, and that listener is cleared again when the
 * view is destroyed.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

public abstract class AbstractListFragment extends BaseFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view may already be gone at this point, so the list is checked before its click
        // listener is cleared.
        if (getListView() != null) {
            getListView().setOnItemClickListener(null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Layouts without a search box are allowed; the hint is only localized when one is found.
        EditText editText = (EditText) view.findViewById(R.id.search_box);
        if (editText != null)
            Localization.setHintText(editText, "general_label_search");
    }

    public ListAdapter getListAdapter() {
        if (getListView() == null) return null;
        return getListView().getAdapter();

    }

    /**
     * Looked up again on every call instead of being cached, so it always follows the fragment's
     * current view.
     */
    public ListView getListView() {
        if (getView() == null) return null;
        return (ListView) getView().findViewById(android.R.id.list);
    }

    public void setListAdapter(ListAdapter adapter) {
        if (getListView() == null) return;
        getListView().setAdapter(adapter);
        // Each call installs a fresh listener bound to this fragment.
        getListView().setOnItemClickListener(new ListItemClickListener(this));
    }

    /**
     * Empty by default, so clicks do nothing unless a subclass overrides this.
     */
    public void onListItemClick(ListView listView, View v, int position, long id) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
