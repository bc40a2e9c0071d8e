package com.melvovio.app.modules.favorites;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.modules.formleads.FormTest;
import com.melvovio.app.modules.groups.GroupItemsTest;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.Cell;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/**
 * The conference bag of "Melvovio Summit 2027" (launcher "Favorites", 2012) for Anna Berg: the
 * session detail's "Add to Favorites" cell, the sync with the API stand-in (which keeps each
 * address's favorites and serves them back with the event) and the bag's list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FavoritesTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** The row of the screen showing this text. */
    public static Cell cell(View view, String text) {
        View shown = FormTest.shown(view, text);
        while (shown != null && !(shown instanceof Cell)) {
            shown = shown.getParent() instanceof View ? (View) shown.getParent() : null;
        }
        return (Cell) shown;
    }

    /** The bag's list after the local favorites were dropped and the event was loaded again from the stand-in. */
    private ListView bagFromServer(Activity from) {
        DatabaseHelper.deleteWhere("favoritesv2", "table_value", "sessions");
        EventData.open((TCActivity) from, "1001");
        EventLauncher.open(from, "2012");
        assertTrue(host.runUntil(a -> a != from && content(a) instanceof FavoritesFragment && list(a) != null, 30000));
        return list(host.top());
    }

    @Test
    public void aFavoritedSessionIsInTheBagAndAtTheServerAndRemovingItRemovesItThere() {
        Activity agenda = AgendaTest.openAgenda(host, true);
        AgendaTest.row(agenda, "Opening keynote").performClick();
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof SessionDetailFragment
                && content(a).getView() != null && cell(content(a).getView(), "Add to Favorites") != null, 30000));
        Activity detail = host.top();

        // the bag goes to Anna's own address (the email prompt is for users without one)
        cell(content(detail).getView(), "Add to Favorites").performClick();
        Dialog added = ShadowDialog.getLatestDialog();
        assertTrue(added instanceof AlertDialog2 && !(added instanceof EmailDialog) && added.isShowing());
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("favorites/sync") && FavoritesStore.selectUnsynced().isEmpty(), 30000));
        assertTrue(cell(content(detail).getView(), "Remove from Favorites") != null);

        assertEquals(Collections.singletonList("Opening keynote"), GroupItemsTest.titles(bagFromServer(detail)));
        host.top().finish();
        assertTrue(host.runUntil(a -> a == detail, 30000));

        cell(content(detail).getView(), "Remove from Favorites").performClick();
        assertTrue(host.runUntil(a -> DatabaseHelper.count("favoritesv2", "table_value", "sessions") == 0, 30000));
        assertTrue(cell(content(detail).getView(), "Add to Favorites") != null);
        assertFalse(GroupItemsTest.titles(bagFromServer(detail)).contains("Opening keynote"));
    }
}
