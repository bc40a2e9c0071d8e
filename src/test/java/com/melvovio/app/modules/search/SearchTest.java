package com.melvovio.app.modules.search;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.places.PlaceDetailFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The search of "Melvovio Summit 2027", opened from the search action of the event's launcher: it
 * lists the event's sessions, speakers, exhibitors, attendees and places, and a row opens its item.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    @Test
    public void theLaunchersSearchListsTheEventsItemsAndAPlaceRowOpensThePlace() {
        Activity modules = host.toModules(false);
        shadowOf(modules).clickMenuItem(R.id.launcher_search);
        assertTrue(host.runUntil(a -> content(a) instanceof SearchFragment && list(a) != null && list(a).getCount() > 0, 30000));
        ListView rows = list(host.top());
        int place = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof Attendee && ((Attendee) row).getTitle().equals("Canal Museum")) {
                place = i;
            }
        }
        assertTrue(place >= 0);
        rows.performItemClick(rows.getAdapter().getView(place, null, rows), place, place);
        assertTrue(host.runUntil(a -> content(a) instanceof PlaceDetailFragment && AppHost.texts(a).contains("Herengracht 386, Amsterdam"), 30000));
    }
}
