package com.melvovio.app.modules.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * The conference bag: the event's favorites as FavoritesStore lists them (a title per kind, then
 * its items); a tap opens the item.
 */
public class FavoritesFragment extends AbstractListFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.listview, container, false);
        } else {
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            isLoaded = true;
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on each return, so an item removed from the bag meanwhile is gone.
        String eventId = getArguments() == null ? null : getArguments().getString("eventid");
        if (eventId == null) {
            eventId = EventManager.getInstance().getEventId();
        }
        setListAdapter(new Attendee.TCListObjectAdapter(getActivity(), FavoritesStore.buildFavoritesList(getActivity(), eventId)));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object o = l.getItemAtPosition(position);
        if (!(o instanceof Attendee)) {
            return;
        }
        // Keys are "table:id" (FavoritesStore.buildFavoritesList).
        String[] key = ((Attendee) o).getKey().split(":");
        if (key.length < 2) {
            return;
        }
        Intent i = new Intent();
        i.putExtra("id", key[1]);
        if (key[0].equals(ModuleNames.sessions)) {
            Navigator.open(getActivity(), i, Navigator.SESSION_DETAIL, Localization.translateDeprecated(getActivity(), "session_title_detail"));
        } else if (key[0].equals(ModuleNames.exhibitors)) {
            Navigator.open(getActivity(), i, Navigator.EXHIBITOR, Localization.translateDeprecated(getActivity(), "exhibitor_title_detail"));
        } else if (key[0].equals(ModuleNames.catalog)) {
            Navigator.open(getActivity(), i, Navigator.CATALOG, Localization.translateDeprecated(getActivity(), "catalog_title_detail"));
        } else if (key[0].equals(ModuleNames.attendees)) {
            Navigator.open(getActivity(), i, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
        }
    }
}
