/*
 * Base for fragments that show a RecyclerView with the recyclerView id, plus an optional
 * NoContentView. The recycler is looked up in the current view and is null when there is no view.
 * hideContent sets the NoContentView to GONE and showContent sets it to VISIBLE.
 */
package com.melvovio.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.views.NoContentView;
import com.melvovio.questsoftwareevents300001293.R;

public abstract class AbstractRecyclerFragment extends BaseFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public RecyclerView getRecyclerView() {
        if (getView() == null) return null;
        return (RecyclerView) getView().findViewById(R.id.recyclerView);
    }

    /**
     * Subclasses supply the view; returning null is allowed and turns hideContent and showContent
     * into no-ops.
     */
    public abstract NoContentView getNoContentView();

    protected void hideContent() {
        ViewGroup noContentViewGroup = getNoContentView();
        if (noContentViewGroup != null) {
            noContentViewGroup.setVisibility(View.GONE);
        }
    }

    protected void showContent() {
        ViewGroup noContentViewGroup = getNoContentView();
        if (noContentViewGroup != null) {
            noContentViewGroup.setVisibility(View.VISIBLE);
        }
    }
}
