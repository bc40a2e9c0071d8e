package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * In-app links of chat messages as routes, and links handed to other apps.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkResolverTest {

    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatabaseHelper.initialize(activity);
        AttendeeParser.parse("launchers", new JSONArray("["
                + "{\"id\":\"501\",\"eventid\":\"1001\",\"moduletypeid\":\"10\",\"title\":\"Agenda\"},"
                + "{\"id\":\"502\",\"eventid\":\"1001\",\"moduletypeid\":\"1\",\"title\":\"News\"}]"));
    }

    @Test
    public void sessionLinkOpensTheSessionDetail() {
        Navigator.NavigationObject route = LinkResolver.resolve(activity, "path:launcherId:501/detailId:3001".replace("path:", ""));

        assertEquals(Navigator.SESSION_DETAIL, route.target);
        assertEquals("3001", route.arguments.getStringExtra("id"));
        assertEquals("1001", route.arguments.getStringExtra("eventid"));
        assertEquals("Agenda", route.options);
    }

    @Test
    public void otherLinksOpenTheirLauncherOrNothing() {
        Navigator.NavigationObject news = LinkResolver.resolve(activity, "launcherId:502/detailId:9");

        assertEquals(Navigator.LAUNCHER, news.target);
        assertEquals("502", news.arguments.getStringExtra("launcherid"));
        assertNull(LinkResolver.resolve(activity, "launcherId:999"));
        assertNull(LinkResolver.resolve(activity, "detailId:3001"));
        assertNull(LinkResolver.resolve(activity, ""));
        assertEquals("1001", LinkResolver.resolve("1001"));
    }

    @Test
    public void linksOpenInTheAppThatTakesThem() {
        ShareUtils.openLink(activity, "www.example.org");
        assertEquals(Uri.parse("https://www.example.org"), shadowOf(activity).getNextStartedActivity().getData());

        ShareUtils.sendEmail(activity, "ann@example.org");
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ann@example.org", mail.getDataString());

        ShareUtils.openLink(activity, " ");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharingOffersTheTextWithItsLink() {
        ShareHelper.share(activity, "Main hall", null, "Share place", "https://maps.example.org/x");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share place", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("text/plain", send.getType());
        assertEquals("Main hall\nhttps://maps.example.org/x", send.getStringExtra(Intent.EXTRA_TEXT));

        ShareHelper.share(activity, "Opening keynote", null, "Share session");
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Opening keynote", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
