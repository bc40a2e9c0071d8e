package com.melvovio.app.modules.personalprogram;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;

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
    private Type type;

    /**
     * The list shows what the adapter holds; the type and bag name the kind of list.
     */
    public static Fragment newInstance(Attendee.TCListObjectAdapter adapter, Type type, BagType bagType) {
        PersonalListFragment fragment = new PersonalListFragment();
        fragment.adapter = adapter;
        fragment.type = type;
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

    /**
     * A session's row opens its detail.
     */
    @Override
    public void onListItemClick(ListView listView, View v, int position, long id) {
        Object item = listView.getItemAtPosition(position);
        if (type == Type.Session && item instanceof Attendee) {
            Intent intent = new Intent();
            intent.putExtra("id", ((Attendee) item).getKey());
            Navigator.open(getActivity(), intent, Navigator.SESSION_DETAIL, Localization.translateDeprecated(getActivity(), "session_title_detail"));
        }
    }
}
