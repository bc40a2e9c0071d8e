package com.melvovio.app.modules.groups;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.attendees.AttendeeDetailFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.EventLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The exhibitor groups of "Melvovio Summit 2027" (launcher "Exhibitors", 2004), served by the API
 * stand-in: the group "Partners" holds the group "Gold partners" and the exhibitors Northwind
 * Traders and Fabrikam Labs.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GroupItemsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** The titles of the list's items, headers left out. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Attendee) {
                titles.add(((Attendee) list.getAdapter().getItem(i)).getTitle());
            }
        }
        return titles;
    }

    public static void tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Attendee && title.equals(((Attendee) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void aGroupOpensItsChildGroupsThenItsItems() {
        Activity event = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) event, "1001");
        EventLauncher.open(event, "2004");
        assertTrue(host.runUntil(a -> content(a) instanceof GroupItemsFragment && list(a) != null && list(a).getCount() > 0, 30000));
        Activity groups = host.top();
        assertEquals(Arrays.asList("Partners"), titles(list(groups)));

        tap(list(groups), "Partners");
        assertTrue(host.runUntil(a -> a != groups && content(a) instanceof GroupItemsFragment && list(a) != null && list(a).getCount() > 0, 30000));
        assertEquals(Arrays.asList("Gold partners", "Fabrikam Labs", "Northwind Traders"), titles(list(host.top())));
    }

    @Test
    public void anExhibitorOfAGroupOpensItsDetail() {
        Activity groups = host.openModule(host.toModules(false), "Exhibitors");
        assertTrue(host.runUntil(a -> list(a) != null && list(a).getCount() > 0, 30000));
        tap(list(groups), "Partners");
        assertTrue(host.runUntil(a -> a != groups && list(a) != null && list(a).getCount() > 0, 30000));
        Activity partners = host.top();
        tap(list(partners), "Fabrikam Labs");
        assertTrue(host.runUntil(a -> a != partners && content(a) instanceof AttendeeDetailFragment && content(a).getView() != null, 30000));
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("Fabrikam Labs") && texts.contains("FL"));
    }
}
