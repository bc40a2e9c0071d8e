/*
 * Shows rows loaded from a query in its arguments and hands the tapped row's id back as an
 * activity result. The fragment is retained, so after a configuration change onCreateView reuses
 * contentView and sets isLoaded. onActivityCreated then skips loading the list again.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;

public class ListPickerFragment extends AbstractListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.listview, container, false);


        } else {
            // Reuse the retained view; detach it from its previous parent, if any, first
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null)
                parent.removeView(contentView);
            isLoaded = true;
        }

        return contentView;

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Object object = l.getItemAtPosition(position);
        // Taps on anything other than a ListAdapters item are ignored.
        if (object instanceof ListAdapters) {
            ListAdapters item = (ListAdapters) object;
            final Intent result = new Intent();
            result.putExtra("id", item.getId());
            // The result is delivered before the back press removes this screen; it carries
            // RESULT_OK and the row's id as "id".
            deliverActivityResult(Activity.RESULT_OK, result);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The view reuse in onCreateView depends on this, since only a retained instance keeps its
        // fields across recreation.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isLoaded)
            return;
        // Requires a "query" string in the arguments, its values in "queryargs". Rows are shown by their "name" field.
        ArrayList<Object> res = ListHelper.load(getArguments().getString("query"), getArguments().getStringArray("queryargs"), new ListHelper.TCListHelperObject("name", null, null));
        setListAdapter(new ListAdapters.TCListObjectAdapter(getActivity(), res));

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu comes from ActionBarHelper before the default handling runs.
        final ActionBarHelper actionBarHelper = new ActionBarHelper(this);
        actionBarHelper.inflateMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

}
