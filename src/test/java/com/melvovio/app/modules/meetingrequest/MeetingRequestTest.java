package com.melvovio.app.modules.meetingrequest;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.agenda.AgendaFilters;
import com.melvovio.app.modules.agenda.AgendaFragment;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaManager2;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.modules.agenda.PendingMeetingsFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Anna Berg, logged in, requests a meeting from her agenda of "Melvovio Summit 2027" (which has a
 * meetings module): the form takes a title, a location, times and invitees picked from the
 * attendees, and the request goes to the API stand-in, which hands it back through meeting/get.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MeetingRequestTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
        // the agenda keeps its filter between screens: the day view, as the agenda tests leave it
        java.lang.reflect.Method filter = AgendaManager.class.getDeclaredMethod("setFilterType", AgendaFilters.FILTER_VIEW_TYPE.class);
        filter.setAccessible(true);
        filter.invoke(AgendaManager.getInstance(), AgendaFilters.FILTER_VIEW_TYPE.Day);
    }

    private Activity openAgenda(Activity launcher) {
        Activity agenda = host.openModule(launcher, "Agenda");
        assertTrue(content(agenda) instanceof AgendaFragment);
        assertTrue(host.runUntil(a -> !AgendaTest.rows(a, 0).isEmpty() && AgendaTest.page(a, 1) != null
                && AgendaTest.page(a, 1).getView() != null
                && AgendaTest.page(a, 1).getView().findViewById(R.id.image_view_add_meetings).getVisibility() == View.VISIBLE, 60000));
        return agenda;
    }

    /** The form, opened with the button of the my-agenda page, with a title and a location. */
    private MeetingRequestFragment openForm(Activity agenda) {
        AgendaTest.page(agenda, 1).getView().findViewById(R.id.image_view_add_meetings).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof MeetingRequestFragment && content(a).getView() != null, 30000));
        MeetingRequestFragment form = (MeetingRequestFragment) content(host.top());
        ((EditText) form.getView().findViewById(R.id.title)).setText("Partnership talk");
        ((EditText) form.getView().findViewById(R.id.location)).setText("Booth 12");
        return form;
    }

    private void pickInvitees(MeetingRequestFragment form, String... names) {
        form.getView().findViewById(R.id.invitees).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof InviteesFragment && AppHost.list(a) != null
                && AppHost.list(a).getCount() > 0, 30000));
        Activity picker = host.top();
        ListView list = AppHost.list(picker);
        for (String name : names) {
            for (int i = 0; i < list.getCount(); i++) {
                if (name.equals(((Attendee) list.getItemAtPosition(i)).getName())) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
            }
        }
        shadowOf(picker).clickMenuItem(584);
        assertTrue(host.runUntil(a -> a == form.getActivity(), 30000));
    }

    /** Sets the start or end through the date picker, then the time picker it opens. */
    public static void pickTime(AppHost host, MeetingRequestFragment form, int id, int year, int month, int day, int hour, int minute) {
        form.getView().findViewById(id).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
    }

    /** Who is asked to the meeting "Partnership talk", as stored from meeting/get. */
    private static List<String> invitees() {
        List<String> invitees = new ArrayList<>();
        for (DataRecord row : DatabaseHelper.query("SELECT attendeeid FROM persprog JOIN sessions ON sessions.id = persprog.sessionid"
                + " WHERE sessions.name = 'Partnership talk' AND meetingstatus = 'awaiting response' ORDER BY attendeeid")) {
            invitees.add(row.getText("attendeeid"));
        }
        return invitees;
    }

    @Test
    public void aRequestWithTwoInviteesIsSentAndComesBackInTheAgenda() {
        Activity launcher = host.toModules(true);
        Activity agenda = openAgenda(launcher);
        MeetingRequestFragment form = openForm(agenda);
        pickTime(host, form, R.id.start, 2027, 2, 10, 14, 0);
        pickTime(host, form, R.id.end, 2027, 2, 10, 14, 30);
        pickInvitees(form, "Ben Okafor", "Carla Rossi");
        assertEquals("2", ((TextView) form.getView().findViewById(R.id.inviteescount)).getText().toString());

        shadowOf(form.getActivity()).clickMenuItem(18987);
        assertTrue(host.runUntil(a -> a == agenda, 30000));
        assertTrue(ApiServer.requests().contains("meeting/add"));

        // the agenda opened again loads the meetings from the stand-in: both invitees are asked
        agenda.finish();
        host.step();
        Activity again = openAgenda(launcher);
        assertTrue(host.runUntil(a -> AgendaTest.rows(a, 1).contains("Partnership talk"), 60000));
        assertEquals(List.of("5002", "5003"), invitees());
        assertTrue(AgendaTest.rows(again, 1).toString(), AgendaTest.rows(again, 1).contains("10/03/2027"));
    }

    /** The names the invitees picker lists. */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Attendee) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    @Test
    public void anOnlineInviteeSearchListsThoseFoundBesideThosePicked() {
        Activity launcher = host.toModules(true);
        // the summit's attendees are searched at the server
        android.content.ContentValues online = new android.content.ContentValues();
        online.put("eventid", "1001");
        online.put("offlineattendees", "0");
        DatabaseHelper.insert("attendeessettings", online);
        MeetingRequestFragment form = openForm(openAgenda(launcher));
        form.getView().findViewById(R.id.invitees).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof InviteesFragment && AppHost.list(a) != null, 30000));
        Activity picker = host.top();
        androidx.appcompat.widget.SearchView search = null;
        for (int i = 0; i < shadowOf(picker).getOptionsMenu().size(); i++) {
            if (shadowOf(picker).getOptionsMenu().getItem(i).getActionView() instanceof androidx.appcompat.widget.SearchView) {
                search = (androidx.appcompat.widget.SearchView) shadowOf(picker).getOptionsMenu().getItem(i).getActionView();
            }
        }
        ListView list = AppHost.list(picker);
        search.setQuery("Okafor", true);
        assertTrue(host.runUntil(a -> names(list).equals(List.of("Ben Okafor")), 30000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        search.setQuery("Rossi", true);
        assertTrue(host.runUntil(a -> names(list).equals(List.of("Ben Okafor", "Carla Rossi")), 30000));
    }

    @Test
    public void aRequestWithoutLocationOrEndingBeforeItStartsIsRefused() {
        Activity agenda = openAgenda(host.toModules(true));
        MeetingRequestFragment form = openForm(agenda);
        pickInvitees(form, "Ben Okafor");
        ((EditText) form.getView().findViewById(R.id.location)).setText("");
        shadowOf(form.getActivity()).clickMenuItem(18987);
        host.step();
        assertEquals("Please fill in the title, the location and the invitees.", ShadowToast.getTextOfLatestToast());

        ((EditText) form.getView().findViewById(R.id.location)).setText("Booth 12");
        pickTime(host, form, R.id.start, 2027, 2, 10, 14, 0);
        pickTime(host, form, R.id.end, 2027, 2, 10, 13, 0);
        shadowOf(form.getActivity()).clickMenuItem(18987);
        host.step();
        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        assertFalse(ApiServer.requests().contains("meeting/add"));
        assertTrue(form.isResumed());
    }

    @Test
    public void aRequestAwaitingTheUsersAnswerIsListedByMeetingsAndMyProgrammeWithoutTheAgenda() {
        Activity launcher = host.toModules(true);
        // the event opened for a logged-in user syncs the meetings (GetMeetings); the user taps on
        // once that has ended
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("meeting/get") && Thread.getAllStackTraces().keySet()
                .stream().noneMatch(t -> t instanceof AgendaManager2.GetMeetings), 30000));
        Activity meetings = host.openModule(launcher, "Meetings");
        assertTrue(content(meetings) instanceof PendingMeetingsFragment);
        assertTrue(AppHost.texts(meetings).toString(), AppHost.texts(meetings).toString().contains("Product sync"));

        meetings.finish();
        host.step();
        Activity program = host.openModule(launcher, "My programme");
        assertTrue(host.runUntil(a -> a == program && AppHost.texts(a).contains("Pending requests")
                && AppHost.texts(a).contains("Product sync"), 30000));
    }

    @Test
    public void aRequestAwaitingTheUsersAnswerIsCountedListedAndOpens() {
        Activity agenda = openAgenda(host.toModules(true));
        // Carla's request to Anna comes with the meetings the my-agenda page loads
        assertTrue(host.runUntil(a -> AgendaTest.page(a, 1).getView().findViewById(R.id.rel_pending_meetings).getVisibility() == View.VISIBLE, 60000));
        TextView count = AgendaTest.page(agenda, 1).getView().findViewById(R.id.text_view_pending_meeting_count);
        assertTrue(count.getText().toString(), count.getText().toString().endsWith("[1]"));

        AgendaTest.page(agenda, 1).getView().findViewById(R.id.rel_pending_meetings).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof PendingMeetingsFragment
                && AppHost.texts(a).toString().contains("Product sync"), 30000));
        RecyclerView list = host.top().findViewById(R.id.recycle_view_pending_meetings);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(host.top()).peekNextStartedActivity();
        assertEquals(Navigator.SESSION_DETAIL, opened.getStringExtra("clazz"));
        assertEquals("9801", opened.getStringExtra("id"));
    }
}
