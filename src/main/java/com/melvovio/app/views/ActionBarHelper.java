package com.melvovio.app.views;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Filterable;
import android.widget.ListAdapter;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * Puts the search action into a screen's menu. Made for a list screen, typing filters the
 * screen's list when its adapter can filter; made with a TextChangedListener, the typed and the
 * submitted text go to that listener instead.
 */
public class ActionBarHelper implements SearchView.OnQueryTextListener {

    private final Context context;
    private Fragment fragment;
    private TextChangedListener listener;
    private SearchView searchView;

    public ActionBarHelper(Fragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
    }

    public ActionBarHelper(Context context, TextChangedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void inflateMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.search);
        item.setTitle(Localization.translateDeprecated(context, "general_label_search"));
        searchView = (SearchView) item.getActionView();
        searchView.setQueryHint(Localization.translateDeprecated(context, "general_label_search"));
        searchView.setOnQueryTextListener(this);
    }

    public void setupMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    public void setupSearch(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    public void populateMenu(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    public void addMenuItems(Menu menu, MenuInflater inflater) {
        inflateMenu(menu, inflater);
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (listener != null) {
            listener.onQueryTextSubmit(query);
        }
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (listener != null) {
            listener.onTextChanged(newText, newText.length());
        } else if (fragment instanceof AbstractListFragment) {
            ListAdapter adapter = ((AbstractListFragment) fragment).getListAdapter();
            if (adapter instanceof Filterable) {
                ((Filterable) adapter).getFilter().filter(newText);
            }
        }
        return true;
    }

    /**
     * Hears the search text: each change with the text's length, and each submit.
     */
    public interface TextChangedListener {
        void onTextChanged(CharSequence text, int length);

        void onQueryTextSubmit(String query);
    }
}
