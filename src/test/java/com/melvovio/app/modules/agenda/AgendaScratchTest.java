package com.melvovio.app.modules.agenda;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.AppHost;
import com.melvovio.app.BaseActivity;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.EventManager;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AgendaScratchTest {
    @Test
    public void scratch() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        TCActivity activity = Robolectric.buildActivity(TCActivity.class).create().get();
        com.melvovio.app.utils.PreferenceHelper.setLogin(activity, "anna@melvovio.test", ApiServer.sha1("anna-pass"));
        EventManager.getInstance().setCurrentEvent(activity, "1001");
        java.lang.reflect.Constructor<?> c = Class.forName("com.melvovio.app.AppDataLoader").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((Runnable) c.newInstance(activity)).run();
        AppHost host = new AppHost();
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("clazz", "com.melvovio.app.modules.agenda.AgendaFragment");
        intent.putExtra("eventid", "1001");
        intent.putExtra("launcherid", "2001");
        intent.putExtra("title", "Agenda");
        host.start(intent);
        boolean ok = host.runUntil(a -> rows(a, 0).size() > 0, 30000);
        Activity a = host.top();
        System.out.println("SCRATCH ok=" + ok + " rows0=" + rows(a, 0) + " rows1=" + rows(a, 1) + " requests=" + ApiServer.requests());
        System.out.println("SCRATCH texts=" + AppHost.texts(a));
        System.out.println("SCRATCH settings enabled=" + AgendaManager.getSettings().isRegistrationEnabled() + " guest=" + AgendaManager.getSettings().isGuest() + " req=" + AgendaManager2.hasRegistrationRequiredSessions() + " net=" + com.melvovio.app.utils.DeviceUtils.isNetworkAvailable(a) + " row=" + com.melvovio.app.utils.metadata.DatabaseHelper.findRecord("agendasettings", "eventid", "1001").values);
        Intent pi = new Intent(activity, BaseActivity.class);
        pi.putExtra("clazz", "com.melvovio.app.modules.personalprogram.PersonalProgramFragment");
        pi.putExtra("eventid", "1001");
        pi.putExtra("launcherid", "2009");
        pi.putExtra("title", "My programme");
        host.start(pi);
        host.run(3000);
        System.out.println("SCRATCH program texts=" + AppHost.texts(host.top()));
        host.top().finish();
        host.step();
        AgendaFragment2 p0 = page(a, 0);
        star(p0, "Opening keynote").performClick();
        ok = host.runUntil(x -> rows(x, 1).contains("Opening keynote"), 30000);
        System.out.println("SCRATCH add ok=" + ok + " rows1=" + rows(host.top(), 1) + " requests=" + ApiServer.requests());
        star(page(host.top(), 0), "Product roadmap").performClick();
        host.step();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("SCRATCH dialog=" + d + " showing=" + (d != null && d.isShowing()));
        d.findViewById(android.R.id.button1).performClick();
        ok = host.runUntil(x -> rows(x, 1).contains("Product roadmap"), 30000);
        System.out.println("SCRATCH replace ok=" + ok + " rows1=" + rows(host.top(), 1) + " rows0=" + rows(host.top(), 0) + " requests=" + ApiServer.requests());
        // topic
        a = host.top();
        a.findViewById(R.id.text_view_filter_type).performClick();
        android.app.AlertDialog types = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        org.robolectric.Shadows.shadowOf(types).clickOnItem(3);
        host.step();
        a.findViewById(R.id.text_view_filter_value).performClick();
        host.step();
        androidx.recyclerview.widget.RecyclerView topics = a.findViewById(R.id.recycler_view_filter);
        System.out.println("SCRATCH topics children=" + topics.getChildCount());
        for (int i = 0; i < topics.getChildCount(); i++) {
            android.view.View row = topics.getChildAt(i);
            if ("Workshops".contentEquals(((android.widget.TextView) row.findViewById(R.id.text_view_topic_name)).getText())) row.findViewById(R.id.switch_topic).performClick();
        }
        ok = host.runUntil(x -> rows(x, 0).size() == 4, 30000);
        System.out.println("SCRATCH topic ok=" + ok + " rows0=" + rows(host.top(), 0));
        // search
        org.robolectric.Shadows.shadowOf(a).clickMenuItem(R.id.search);
        final Activity agenda = a;
        ok = host.runUntil(x -> x != agenda, 30000);
        System.out.println("SCRATCH search opened=" + ok + " top=" + host.top());
        host.run(2000);
        Fragment sf = ((FragmentActivity) host.top()).getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        java.lang.reflect.Field item = AgendaFragment2.class.getDeclaredField("searchItem");
        item.setAccessible(true);
        System.out.println("SCRATCH search frag=" + sf + " item=" + item.get(sf) + " rows=" + rows((AgendaFragment2) sf));
        androidx.appcompat.widget.SearchView sv = (androidx.appcompat.widget.SearchView) ((android.view.MenuItem) item.get(sf)).getActionView();
        sv.setQuery("Lindqvist", true);
        host.run(3000);
        System.out.println("SCRATCH search rows=" + rows((AgendaFragment2) sf));
    }

    static AgendaFragment2 page(Activity a, int i) {
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        return (AgendaFragment2) ((AgendaFragment.AgendaPagerAdapter) ((AgendaFragment) f).pager.getAdapter()).pageAt(i);
    }

    static android.view.View star(AgendaFragment2 page, String s) {
        int pos = rows(page).indexOf(s);
        return page.recyclerView.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.image_view_star_my_agenda);
    }

    static List<String> rows(AgendaFragment2 p) {
        List<String> rows = new ArrayList<>();
        if (p == null || p.recyclerView == null || !(p.recyclerView.getAdapter() instanceof AgendaAdapter2)) return rows;
        AgendaAdapter2 ad = (AgendaAdapter2) p.recyclerView.getAdapter();
        for (int k = 0; k < ad.getItemCount(); k++) rows.add(ad.getBubbleText(k));
        return rows;
    }

    static List<String> rows(Activity a, int i) {
        List<String> rows = new ArrayList<>();
        Fragment f = ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(R.id.contentbox1);
        if (!(f instanceof AgendaFragment) || ((AgendaFragment) f).pager == null) return rows;
        AgendaFragment2 p = (AgendaFragment2) ((AgendaFragment.AgendaPagerAdapter) ((AgendaFragment) f).pager.getAdapter()).pageAt(i);
        if (p == null || p.recyclerView == null || !(p.recyclerView.getAdapter() instanceof AgendaAdapter2)) return rows;
        AgendaAdapter2 ad = (AgendaAdapter2) p.recyclerView.getAdapter();
        for (int k = 0; k < ad.getItemCount(); k++) rows.add(ad.getBubbleText(k));
        return rows;
    }
}
