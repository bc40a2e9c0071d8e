package com.melvovio.app.modules.personalprogram;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;

/**
 * One page of the personal program: the list of the attendee's sessions, exhibitors or attendees.
 */
public class PersonalListFragment extends AbstractListFragment {

    public enum Type {
        Session, Exhibitor, Attendee
    }

    public enum BagType {
        Personal
    }

    private Attendee.TCListObjectAdapter adapter;

    /**
     * The list shows what the adapter holds; the type and bag name the kind of list.
     */
    public static Fragment newInstance(Attendee.TCListObjectAdapter adapter, Type type, BagType bagType) {
        PersonalListFragment fragment = new PersonalListFragment();
        fragment.adapter = adapter;
        // the page sits inside the personal program screen, which owns the title
        fragment.lockTitle();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (adapter != null) {
            setListAdapter(adapter);
        }
    }
}
