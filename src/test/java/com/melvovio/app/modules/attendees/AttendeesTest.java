package com.melvovio.app.modules.attendees;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;


import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.groups.CategoryListFragment;
import com.melvovio.app.modules.meetingrequest.MeetingRequestFragment;
import com.melvovio.app.modules.meetingrequest.MeetingRequestTest;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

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
 * The attendee list and detail of "Melvovio Summit 2027", opened as its launcher opens them, with the API
 * stand-in serving its attendees: Anna Berg (Melvovio, category Staff, Facebook and LinkedIn),
 * Ben Okafor (Northwind, Staff) and Carla Rossi (Fabrikam, Speakers, a document link).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AttendeesTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private static int find(ListView list, String key, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String text = item instanceof DataRecord ? ((DataRecord) item).getText(key)
                    : item instanceof Attendee ? ((Attendee) item).getFirstName() : null;
            if (value.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void click(ListView list, int position) {
        assertTrue(position >= 0);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A screen of the app with the event open and its data loaded from the stand-in. */
    private Activity startToLauncher() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        return activity;
    }

    /** The attendee module, opened as the launcher opens it (its row, launcher 2003). */
    private Activity openAttendees(Activity launcher) {
        EventLauncher.open(launcher, "2003");
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeListFragment && list(a) != null && list(a).getCount() > 0, 30000));
        return host.top();
    }

    /** The rows shown: a section's title, or an attendee's first and last name. */
    private static List<String> rows(Activity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            rows.add(item instanceof Attendee ? ((Attendee) item).getFirstName() + " " + ((Attendee) item).getLastName() : item.toString());
        }
        return rows;
    }

    @Test
    public void theListFromTheLauncherShowsTheAttendeesUnderTheirLetters() {
        Activity screen = openAttendees(startToLauncher());
        assertEquals(Arrays.asList("B", "Anna Berg", "O", "Ben Okafor", "R", "Carla Rossi"), rows(screen));
        View row = list(screen).getAdapter().getView(1, null, list(screen));
        assertEquals("Melvovio", ((android.widget.TextView) row.findViewById(R.id.sub2)).getText().toString());
    }

    @Test
    public void theSortMenuOrdersByFirstNameThenByCompany() {
        Activity screen = openAttendees(startToLauncher());
        AttendeeListFragment fragment = (AttendeeListFragment) content(screen);
        shadowOf(screen).clickMenuItem(fragment.MENU_SORT_FIRSTNAME);
        assertTrue(host.runUntil(a -> rows(a).contains("C"), 30000));
        assertEquals(Arrays.asList("A", "Anna Berg", "B", "Ben Okafor", "C", "Carla Rossi"), rows(host.top()));

        shadowOf(screen).clickMenuItem(fragment.MENU_SORT_COMPANY);
        assertTrue(host.runUntil(a -> rows(a).contains("Fabrikam"), 30000));
        assertEquals(Arrays.asList("Fabrikam", "Carla Rossi", "Melvovio", "Anna Berg", "Northwind", "Ben Okafor"), rows(host.top()));
    }

    @Test
    public void aCategoryChosenNarrowsTheListUntilTheFiltersAreCleared() {
        Activity list = openAttendees(startToLauncher());
        shadowOf(list).clickMenuItem(((AttendeeListFragment) content(list)).MENU_CATEGORIES);
        assertTrue(host.runUntil(a -> content(a) instanceof CategoryListFragment && list(a) != null && list(a).getCount() == 2, 30000));
        Activity categories = host.top();
        click(list(categories), find(list(categories), null, "Speakers"));
        shadowOf(categories).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a != list && content(a) instanceof AttendeeListFragment && list(a) != null && list(a).getCount() > 0, 30000));
        Activity screen = host.top();
        assertEquals("Speakers", ((TCActivity) screen).getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("R", "Carla Rossi"), rows(screen));

        shadowOf(screen).clickMenuItem(2);
        assertTrue(host.runUntil(a -> list(a) != null && list(a).getCount() == 6, 30000));
        assertEquals("", screen.getSharedPreferences("multiplechoice", Context.MODE_PRIVATE).getString("selecteditems", null));
    }

    @Test
    public void typingANameFindsThatAttendee() {
        Activity screen = openAttendees(startToLauncher());
        AttendeeListFragment fragment = (AttendeeListFragment) content(screen);
        fragment.searchHelper.getSearchView().setQuery("carl", false);
        assertTrue(host.runUntil(a -> list(a).getCount() == 2, 30000));
        assertEquals(Arrays.asList("R", "Carla Rossi"), rows(screen));
    }

    @Test
    public void anOnlineListAsksTheServerForTheNameSubmitted() {
        startToLauncher();
        ContentValues online = new ContentValues();
        online.put("eventid", "1001");
        online.put("offlineattendees", "0");
        DatabaseHelper.insert("attendeessettings", online);
        Activity screen = openAttendees(host.top());
        assertTrue(ApiServer.requests().contains("attendees/search"));
        // the list opens with a search for all; its rows are in before another search is sent
        assertTrue(host.runUntil(a -> rows(a).size() == 6, 30000));

        AttendeeListFragment fragment = (AttendeeListFragment) content(screen);
        fragment.searchHelper.getSearchView().setQuery("Okafor", true);
        // the list's own filter shows the row at once; the server's answer then takes the stored rows' place
        assertTrue(host.runUntil(a -> rows(a).equals(Arrays.asList("O", "Ben Okafor")) && DatabaseHelper.countRows("attendees") == 1, 30000));
    }

    @Test
    public void anAttendeeTappedShowsTheDetailWithCompanyAndLinks() {
        Activity screen = openAttendees(startToLauncher());
        click(list(screen), find(list(screen), null, "Anna"));
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeDetailFragment && content(a).getView() != null, 30000));
        Activity detail = host.top();
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Anna Berg", "Product lead", "Melvovio")));
        View linkedin = detail.findViewById(R.id.linkedin);
        assertEquals(View.VISIBLE, linkedin.getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.facebook).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.document).getVisibility());

        linkedin.performClick();
        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(shared);
        assertTrue(String.valueOf(shared.getExtras()), String.valueOf(shared.getExtras()).contains("linkedin.com/in/anna-berg-example")
                || String.valueOf(shared.getData()).contains("linkedin.com/in/anna-berg-example"));
    }

    @Test
    public void theMeetingsLinkOfAnAttendeeStartsARequestInvitingThem() {
        // Anna, logged in, from the launcher
        Activity screen = host.openModule(host.toModules(true), "Attendees");
        click(list(screen), find(list(screen), null, "Ben"));
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeDetailFragment && content(a).getView() != null, 30000));
        TextView meetings = host.top().findViewById(R.id.meetingrequest);
        assertEquals("Meetings", meetings.getText().toString());
        meetings.performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof MeetingRequestFragment && content(a).getView() != null, 30000));
        assertEquals("1", ((TextView) host.top().findViewById(R.id.inviteescount)).getText().toString());

        // the request names the open event: the stand-in takes it and the form closes on its answer
        MeetingRequestFragment form = (MeetingRequestFragment) content(host.top());
        ((EditText) form.getView().findViewById(R.id.title)).setText("Booth visit");
        ((EditText) form.getView().findViewById(R.id.location)).setText("Booth 12");
        MeetingRequestTest.pickTime(host, form, R.id.start, 2027, 2, 10, 15, 0);
        MeetingRequestTest.pickTime(host, form, R.id.end, 2027, 2, 10, 15, 30);
        shadowOf(form.getActivity()).clickMenuItem(18987);
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeDetailFragment, 30000));
        assertTrue(ApiServer.requests().contains("meeting/add"));
    }

    @Test
    public void anAttendeeNotOnTheDeviceIsFetchedForTheDetail() {
        Activity launcher = startToLauncher();
        DatabaseHelper.getDatabase().delete("attendees", "id = ?", new String[]{"5003"});
        Intent intent = new Intent();
        intent.putExtra("id", "5003");
        Navigator.open(launcher, intent, Navigator.ATTENDEE_DETAIL, "Carla");
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeDetailFragment
                && AppHost.texts(a).contains("Fabrikam"), 30000));
        assertTrue(ApiServer.requests().contains("attendees/get"));
        assertEquals(View.VISIBLE, host.top().findViewById(R.id.document).getVisibility());
    }
}
