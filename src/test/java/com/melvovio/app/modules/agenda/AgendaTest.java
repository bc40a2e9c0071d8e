package com.melvovio.app.modules.agenda;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.personalprogram.PersonalProgramFragment;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The agenda and the personal program opened from the launcher of "Melvovio Summit 2027", with
 * the API stand-in serving its sessions: 3001 Opening keynote (10 March 9:00-10:00, Keynotes),
 * 3004 Product roadmap (9:30-10:30, Workshops, David Lindqvist), 3002 Building offline-first apps
 * (10:30-12:00, Workshops, Lindqvist), 3003 Closing panel (11 March, Keynotes, Rossi and
 * Lindqvist). The event keeps my agenda on the server and allows no parallel sessions.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AgendaTest {

    private static final List<String> ALL = Arrays.asList("10/03/2027", "Opening keynote", "Product roadmap",
            "Building offline-first apps", "11/03/2027", "Closing panel");

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
        AgendaManager.getInstance().setFilterType(AgendaFilters.FILTER_VIEW_TYPE.Day);
    }

    /** The agenda opened from the launcher of the summit (after Anna logged in, when asked), its sessions listed. */
    public static Activity openAgenda(AppHost host, boolean login) {
        Activity agenda = host.openModule(host.toModules(login), "Agenda");
        assertTrue(content(agenda) instanceof AgendaFragment);
        assertTrue(host.runUntil(a -> rows(a, 0).equals(ALL), 60000));
        return agenda;
    }

    public static AgendaFragment2 page(Activity activity, int index) {
        if (!(content(activity) instanceof AgendaFragment)) {
            return null;
        }
        AgendaFragment agenda = (AgendaFragment) content(activity);
        return (AgendaFragment2) ((AgendaFragment.AgendaPagerAdapter) agenda.pager.getAdapter()).pageAt(index);
    }

    /** What a list shows: the date of each header, the name of each session. */
    private static List<String> rows(AgendaFragment2 page) {
        List<String> rows = new ArrayList<>();
        if (page == null || page.recyclerView == null || !(page.recyclerView.getAdapter() instanceof AgendaAdapter2)) {
            return rows;
        }
        AgendaAdapter2 adapter = (AgendaAdapter2) page.recyclerView.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            rows.add(adapter.getBubbleText(i));
        }
        return rows;
    }

    public static List<String> rows(Activity activity, int index) {
        return rows(page(activity, index));
    }

    /** The row of the session in the agenda's first page. */
    public static View row(Activity agenda, String session) {
        AgendaFragment2 page = page(agenda, 0);
        int position = rows(page).indexOf(session);
        if (page.recyclerView.findViewHolderForAdapterPosition(position) == null) {
            // rows below the screen are laid out on a taller one
            page.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            page.recyclerView.layout(0, 0, 1080, 4000);
        }
        return page.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private View star(Activity agenda, String session) {
        return row(agenda, session).findViewById(R.id.image_view_star_my_agenda);
    }

    private static int count(List<String> requests, String path) {
        return Collections.frequency(requests, path);
    }

    @Test
    public void theAgendaOpenedFromTheLauncherListsTheSessionsUnderTheirDays() {
        Activity agenda = openAgenda(host, false);
        assertTrue(ApiServer.requests().contains("myagenda/get"));
        assertEquals(ALL, rows(agenda, 0));
        List<String> texts = AppHost.texts(agenda);
        assertTrue(texts.toString(), texts.contains("Opening keynote"));
        // nobody is logged in, so my agenda is empty
        assertEquals(Collections.emptyList(), rows(agenda, 1));
    }

    public static boolean loaded(Activity agenda) {
        return !((FragmentActivity) agenda).getSupportLoaderManager().hasRunningLoaders();
    }

    @Test
    public void aTopicFilterNarrowsTheAgenda() {
        Activity agenda = openAgenda(host, false);
        // the pages load through the activity's loaders: a page replaced while its load runs would get its result
        assertTrue(host.runUntil(AgendaTest::loaded, 30000));
        agenda.findViewById(R.id.text_view_filter_type).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(AgendaFilters.FILTER_VIEW_TYPE.Topic.ordinal());
        host.step();
        assertEquals(AgendaFilters.FILTER_VIEW_TYPE.Topic, ((AgendaFragment) content(agenda)).filterType);

        agenda.findViewById(R.id.text_view_filter_value).performClick();
        host.step();
        RecyclerView topics = agenda.findViewById(R.id.recycler_view_filter);
        View workshops = null;
        for (int i = 0; i < topics.getChildCount(); i++) {
            View row = topics.getChildAt(i);
            if ("Workshops".contentEquals(((TextView) row.findViewById(R.id.text_view_topic_name)).getText())) {
                workshops = row.findViewById(R.id.switch_topic);
            }
        }
        assertTrue(host.runUntil(AgendaTest::loaded, 30000));
        workshops.performClick();
        assertTrue(host.runUntil(a -> rows(a, 0).equals(Arrays.asList("10/03/2027", "Opening keynote", "11/03/2027", "Closing panel")), 60000));
    }

    @Test
    public void aSessionAddedGoesIntoMyAgendaOnTheServerAndAClashingOneAsksFirst() {
        Activity agenda = openAgenda(host, true);
        star(agenda, "Opening keynote").performClick();
        assertTrue(host.runUntil(a -> count(ApiServer.requests(), "myagenda/add") == 1
                && rows(a, 1).equals(Arrays.asList("10/03/2027", "Opening keynote")), 60000));
        // my agenda was read back from the stand-in after the add
        List<String> requests = ApiServer.requests();
        assertTrue(requests.lastIndexOf("myagenda/get") > requests.indexOf("myagenda/add"));

        star(agenda, "Product roadmap").performClick();
        host.step();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog2 && ask.isShowing());
        assertEquals(1, count(ApiServer.requests(), "myagenda/add"));

        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> count(ApiServer.requests(), "myagenda/remove") == 1
                && count(ApiServer.requests(), "myagenda/add") == 2
                && rows(a, 1).equals(Arrays.asList("10/03/2027", "Product roadmap")), 60000));
    }

    @Test
    public void searchFindsTheSessionsOfASpeaker() throws Exception {
        Activity agenda = openAgenda(host, false);
        shadowOf(agenda).clickMenuItem(R.id.search);
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof AgendaFragment2 && content(a).getView() != null, 30000));
        Activity search = host.top();
        Field item = AgendaFragment2.class.getDeclaredField("searchItem");
        item.setAccessible(true);
        assertTrue(host.runUntil(a -> {
            try {
                return item.get(content(a)) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 30000));
        // before a query it shows the sessions seen last
        assertTrue(host.runUntil(a -> rows((AgendaFragment2) content(a)).size() == 5, 30000));
        SearchView view = (SearchView) ((android.view.MenuItem) item.get(content(search))).getActionView();
        view.setQuery("Lindqvist", true);
        assertTrue(host.runUntil(a -> rows((AgendaFragment2) content(a)).size() == 4, 30000));
        List<String> found = rows((AgendaFragment2) content(search));
        assertTrue(found.toString(), found.containsAll(Arrays.asList("Product roadmap", "Building offline-first apps", "Closing panel")));
        assertFalse(found.contains("Opening keynote"));
    }

    /** The sessions My programme lists, shown or scrolled off (its pending requests come first). */
    private static List<String> programme(Activity program) {
        List<String> names = new ArrayList<>();
        ListView list = AppHost.find(program.getWindow().getDecorView(), ListView.class);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Attendee) {
                names.add(((Attendee) list.getItemAtPosition(i)).getName());
            }
        }
        return names;
    }

    @Test
    public void thePersonalProgramListsTheSessionsOfTheUser() {
        Activity program = host.openModule(host.toModules(true), "My programme");
        assertTrue(content(program) instanceof PersonalProgramFragment);
        assertTrue(host.runUntil(a -> programme(a).contains("Opening keynote"), 60000));
        List<String> names = programme(program);
        assertTrue(names.toString(), names.contains("Closing panel"));
        assertFalse(names.toString(), names.contains("Building offline-first apps"));
    }

    @Test
    public void aSessionOfThePersonalProgramOpensItsDetail() {
        Activity program = host.openModule(host.toModules(true), "My programme");
        assertTrue(host.runUntil(a -> programme(a).contains("Closing panel"), 60000));
        ListView list = AppHost.find(program.getWindow().getDecorView(), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Attendee && "Closing panel".equals(((Attendee) item).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(host.runUntil(a -> a != program && content(a) instanceof SessionDetailFragment
                && "3003".equals(content(a).getArguments().getString("id")) && AppHost.texts(a).contains("Questions from the floor."), 30000));
    }

    /** Partner Day's session comes without registration data: its star still adds it, its row still opens it. */
    @Test
    public void aSessionWithoutRegistrationDataOpensItsDetailFromTheProgramme() {
        Activity programme = host.openModule(host.toModules("anna@melvovio.test", "anna-pass", "Partner Day 2027"), "Programme");
        assertTrue(host.runUntil(a -> rows(a, 0).contains("Partner briefing"), 60000));
        row(programme, "Partner briefing").findViewById(R.id.image_view_star_my_agenda).performClick();
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("myagenda/add"), 30000));
        row(programme, "Partner briefing").performClick();
        assertTrue(host.runUntil(a -> a != programme && content(a) instanceof SessionDetailFragment
                && "3601".equals(content(a).getArguments().getString("id")), 30000));
    }
}
