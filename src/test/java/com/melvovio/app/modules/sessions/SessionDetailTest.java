package com.melvovio.app.modules.sessions;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.agenda.AgendaFilters;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.modules.favorites.FavoritesTest;
import com.melvovio.app.modules.meetings.MeetingDeclineFragment;
import com.melvovio.app.modules.notes.NotesFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ConfBagListFragment;
import com.melvovio.app.utils.WebFragment;
import com.melvovio.app.modules.attendees.AttendeeDetailFragment;
import com.melvovio.app.modules.formleads.FormTest;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The session detail of "Melvovio Summit 2027", opened from a row of its agenda: 3001 Opening
 * keynote (Main hall, Carla Rossi, a poll), 3003 Closing panel, 3002 Building offline-first apps
 * (registration required, places left) with its full subsession 3005 Offline-first lab.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SessionDetailTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
        AgendaManager.getInstance().setFilterType(AgendaFilters.FILTER_VIEW_TYPE.Day);
    }

    private SessionDetailFragment open(Activity agenda, String session) {
        AgendaTest.row(agenda, session).performClick();
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof SessionDetailFragment && content(a).getView() != null
                && !((SessionDetailFragment) content(a)).session.get("name", "").isEmpty(), 30000));
        host.run(500);
        return (SessionDetailFragment) content(host.top());
    }

    /** Taps the cell that shows the text. */
    private static void tap(View view, String text) {
        View shown = shown(view, text);
        while (!shown.hasOnClickListeners()) {
            shown = (View) shown.getParent();
        }
        shown.performClick();
    }

    private static View shown(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theWebsiteCellShowsTheSessionsPage() {
        open(AgendaTest.openAgenda(host, false), "Opening keynote");
        tap(host.top().getWindow().getDecorView(), Localization.translate("session_action_website"));
        assertTrue(host.runUntil(a -> content(a) instanceof WebFragment && content(a).getView() != null, 30000));
        WebView page = (WebView) content(host.top()).getView();
        assertEquals("http://127.0.0.1:8089/stream/opening_keynote.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void aSessionOpenedFromTheAgendaIsLightAndHasTheNotesCell() {
        SessionDetailFragment detail = open(AgendaTest.openAgenda(host, false), "Opening keynote");
        // the bar's colour as a light tint behind the detail's dark text
        int background = ((ColorDrawable) detail.rootView.getBackground()).getColor();
        assertTrue(Integer.toHexString(background), Color.red(background) > 230 && Color.green(background) > 230 && Color.blue(background) > 230);
        Activity screen = host.top();
        FavoritesTest.cell(detail.getView(), "Notes").performClick();
        assertTrue(host.runUntil(a -> a != screen && content(a) instanceof NotesFragment && AppHost.texts(a).contains("Opening keynote"), 30000));
    }

    @Test
    public void aSessionPutInTheConferenceBagIsListedInTheBag() {
        open(AgendaTest.openAgenda(host, true), "Opening keynote");
        tap(host.top().getWindow().getDecorView(), Localization.translate("confbag_action_add"));
        Dialog added = ShadowDialog.getLatestDialog();
        tap(added.getWindow().getDecorView(), Localization.translate("confbag_title_page"));
        assertTrue(host.runUntil(a -> content(a) instanceof ConfBagListFragment && list(a) != null, 30000));
        ListView bag = list(host.top());
        assertEquals(1, bag.getCount());
        assertEquals("Opening keynote", ((Attendee) bag.getItemAtPosition(0)).getTitle());
    }

    @Test
    public void aSessionOpenedFromTheAgendaShowsItsNameTimePlaceSpeakersAndPoll() {
        SessionDetailFragment detail = open(AgendaTest.openAgenda(host, false), "Opening keynote");
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("Opening keynote"));
        assertTrue(texts.toString(), texts.contains("09:00 - 10:00"));
        assertTrue(texts.toString(), texts.contains("Main hall"));
        assertTrue(texts.toString(), texts.contains("Carla Rossi"));
        assertEquals(1, detail.pollAdapter.getItemCount());
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("voting/get"), 30000));
    }

    @Test
    public void theSpeakersCellOpensTheSpeaker() {
        open(AgendaTest.openAgenda(host, false), "Opening keynote");
        Activity detail = host.top();
        View cell = FormTest.shown(detail.getWindow().getDecorView(), "Carla Rossi");
        while (!cell.hasOnClickListeners()) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        assertTrue(host.runUntil(a -> a != detail && content(a) instanceof AttendeeDetailFragment && content(a).getView() != null, 30000));
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("Carla Rossi") && texts.contains("CTO") && texts.contains("Fabrikam"));
    }

    @Test
    public void theStarPutsTheSessionIntoMyAgendaAtTheServer() {
        Activity agenda = AgendaTest.openAgenda(host, true);
        open(agenda, "Closing panel").getView().findViewById(R.id.iv_agenda).performClick();
        // once the stand-in has it the screen hands on its refresh flag and closes; the device keeps
        // the session and my agenda shows it without a pull
        assertTrue(host.runUntil(a -> a == agenda && ApiServer.requests().contains("myagenda/add")
                && DatabaseHelper.count("myagenda", "sessionid", "3003") == 1
                && AgendaTest.rows(a, 1).equals(Arrays.asList("11/03/2027", "Closing panel")) && AgendaTest.loaded(a), 60000));
    }

    @Test
    public void removingASessionAsksFirstAndTheScreenStaysUntilTheAnswer() {
        Activity agenda = AgendaTest.openAgenda(host, true);
        AgendaTest.row(agenda, "Closing panel").findViewById(R.id.image_view_star_my_agenda).performClick();
        assertTrue(host.runUntil(a -> AgendaTest.rows(a, 1).contains("Closing panel"), 60000));
        open(agenda, "Closing panel").getView().findViewById(R.id.iv_agenda).performClick();
        Activity detail = host.top();
        host.run(500);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog2 && ask.isShowing());
        assertSame(detail, host.top());
        assertFalse(detail.isFinishing());

        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> a == agenda && ApiServer.requests().contains("myagenda/remove")
                && DatabaseHelper.count("myagenda", "sessionid", "3003") == 0 && AgendaTest.loaded(a), 60000));
    }

    @Test
    public void registeringForASessionWithPlacesLeftMarksItRegisteredAndItsFullSubsessionShowsFull() {
        Activity agenda = AgendaTest.openAgenda(host, true);
        SessionDetailFragment detail = open(agenda, "Building offline-first apps");
        assertEquals(Localization.translate("session_label_registrationrequired"), ((TextView) detail.tagContainer.getChildAt(0)).getText().toString());
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("Offline-first lab"));
        assertTrue(texts.toString(), texts.contains(Localization.translate("session_label_full")));

        detail.getView().findViewById(R.id.session_register_button).performClick();
        assertTrue(host.runUntil(a -> a == agenda && ApiServer.requests().contains("myagenda/add")
                && DatabaseHelper.count("myagenda", "sessionid", "3002") == 1
                && AgendaTest.rows(a, 1).contains("Building offline-first apps") && AgendaTest.loaded(a), 60000));
        detail = open(agenda, "Building offline-first apps");
        assertEquals(View.VISIBLE, detail.getView().findViewById(R.id.session_unregister_button).getVisibility());
        assertEquals(Localization.translate("session_label_registered"), ((TextView) detail.tagContainer.getChildAt(0)).getText().toString());
    }

    /** Carla's invitation "Product sync", which waits for Anna's answer among the pending meetings of her agenda. */
    private SessionDetailFragment openMeeting() {
        Activity agenda = AgendaTest.openAgenda(host, true);
        assertTrue(host.runUntil(a -> AgendaTest.page(a, 1).getView().findViewById(R.id.rel_pending_meetings).getVisibility() == View.VISIBLE, 60000));
        AgendaTest.page(agenda, 1).getView().findViewById(R.id.rel_pending_meetings).performClick();
        assertTrue(host.runUntil(a -> a != agenda && AppHost.texts(a).toString().contains("Product sync"), 30000));
        Activity meetings = host.top();
        RecyclerView list = meetings.findViewById(R.id.recycle_view_pending_meetings);
        list.getChildAt(0).performClick();
        assertTrue(host.runUntil(a -> a != meetings && content(a) instanceof SessionDetailFragment && content(a).getView() != null, 30000));
        host.run(500);
        return (SessionDetailFragment) content(host.top());
    }

    @Test
    public void aMeetingInvitationAcceptedIsConfirmedAtTheServer() {
        SessionDetailFragment meeting = openMeeting();
        View buttons = meeting.getView().findViewById(R.id.confirmationbuttons);
        assertEquals(View.VISIBLE, buttons.getVisibility());

        meeting.getView().findViewById(R.id.accept).performClick();
        assertTrue(host.runUntil(a -> buttons.getVisibility() == View.GONE, 30000));
        assertTrue(ApiServer.requests().contains("meeting/respond"));
        assertEquals(1, DatabaseHelper.count("persprog", "meetingstatus = 'confirmed' AND attendeeid = '5001' AND sessionid", "9801"));
    }

    @Test
    public void aMeetingInvitationDeclinedOnItsDeclineScreenIsDeclinedAtTheServer() {
        SessionDetailFragment meeting = openMeeting();
        Activity detail = host.top();
        View buttons = meeting.getView().findViewById(R.id.confirmationbuttons);
        String when = ((TextView) detail.findViewById(R.id.date)).getText() + " " + ((TextView) detail.findViewById(R.id.time)).getText();
        meeting.getView().findViewById(R.id.decline).performClick();
        assertTrue(host.runUntil(a -> a != detail && content(a) instanceof MeetingDeclineFragment && content(a).getView() != null, 30000));
        List<String> texts = AppHost.texts(host.top());
        // the date and times as the detail shows them
        assertTrue(texts.toString(), texts.contains("Product sync") && texts.contains("Meeting room 2") && texts.contains(when));

        host.top().findViewById(R.id.decline).performClick();
        assertTrue(host.runUntil(a -> a == detail && buttons.getVisibility() == View.GONE, 30000));
        assertTrue(ApiServer.requests().contains("meeting/respond"));
        assertEquals(1, DatabaseHelper.count("persprog", "meetingstatus = 'declined' AND attendeeid = '5001' AND sessionid", "9801"));
    }

    @Test
    public void aNoteWrittenOnAMeetingIsKeptAtTheServerAndReadBack() {
        SessionDetailFragment meeting = openMeeting();
        Activity detail = host.top();
        FavoritesTest.cell(meeting.getView(), "Notes").performClick();
        assertTrue(host.runUntil(a -> a != detail && content(a) instanceof NotesFragment && content(a).getView() != null, 30000));
        Activity notes = host.top();
        assertTrue(AppHost.texts(notes).contains("Product sync"));
        ((EditText) notes.findViewById(R.id.editText)).setText("Bring the roadmap");
        shadowOf(notes).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == detail, 30000));
        assertTrue(ApiServer.requests().contains("notes/save"));

        // on another device only the stand-in has the note
        DatabaseHelper.delete("notes", "eventid", "1001");
        FavoritesTest.cell(meeting.getView(), "Notes").performClick();
        assertTrue(host.runUntil(a -> a != detail && content(a) instanceof NotesFragment
                && ((EditText) a.findViewById(R.id.editText)).getText().toString().equals("Bring the roadmap"), 30000));
    }
}
