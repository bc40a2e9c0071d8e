package com.melvovio.app.modules.eventdetail;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.places.MapRenderer;
import com.melvovio.app.modules.profile.ProfileTest;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
 * The detail of "Melvovio Summit 2027", opened from the event's launcher: its cover photo sized
 * to the header, its website, email, Facebook and Twitter links, and its venue on the map.
 *
 * Anna Berg's travel details for "Melvovio Summit 2027" (the summit's profile settings enable
 * them), opened from her profile; the API stand-in keeps them apart from the event's content and
 * answers traveldetail/get for her alone: the Harbour Hotel, her flight Oslo to Amsterdam (NA 1203)
 * and the shuttle information. Ben's hotel is not hers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TravelDetailsTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    @Test
    public void theProfilesTravelCellShowsTheUsersHotelFlightAndInformationFetchedFromTheServer() {
        Activity profile = ProfileTest.openProfile(host);
        ViewGroup travel = profile.findViewById(R.id.container_2);
        travel.getChildAt(0).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof TravelDetailsFragment
                && AppHost.texts(a).contains("Harbour Hotel"), 30000));
        assertTrue(ApiServer.requests().contains("traveldetail/get"));
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("NA 1203") && texts.contains("Nordic Air"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("Oslo ") && t.endsWith(" Amsterdam")));
        assertTrue(texts.toString(), texts.contains("A shuttle leaves the hotel for the venue every 20 minutes."));
        assertFalse(texts.contains("Canal Inn"));
    }

    /** The link the button opens, as the system is asked to open it. */
    private static String opened(Activity screen, int button) {
        screen.findViewById(button).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getDataString();
    }

    @Test
    public void theLaunchersEventDetailShowsTheEventsCoverLinksAndVenue() throws Exception {
        Activity modules = host.toModules(false);
        shadowOf(modules).clickMenuItem(R.id.header);
        assertTrue(host.runUntil(a -> content(a) instanceof EventDetailScreen && content(a).getView() != null, 30000));
        Activity screen = host.top();
        assertEquals("Melvovio Summit 2027", screen.getTitle().toString());
        int header = screen.findViewById(R.id.innerheader).getMeasuredHeight();
        assertTrue(header > 0 && screen.findViewById(R.id.header_bgimg).getLayoutParams().height == header);

        assertEquals("https://summit.melvovio.test", opened(screen, R.id.website_button));
        assertEquals("mailto:info@melvovio.test", opened(screen, R.id.email_button));
        assertEquals("https://www.facebook.com/melvovio.summit", opened(screen, R.id.facebook_button));
        assertEquals("https://twitter.com/melvovio_summit", opened(screen, R.id.twitter_button));

        // the renderer hands the screen its map
        MapRenderer renderer = new MapRenderer();
        EventDetailScreen detail = (EventDetailScreen) content(screen);
        detail.map = renderer.map;
        new EventMapCallback(detail).onMapReady(renderer.map);
        assertEquals(1, renderer.markers.size());
        assertEquals("Melvovio Summit 2027", renderer.markers.get(0).getTitle());
        assertEquals(52.3791, renderer.markers.get(0).getPosition().latitude, 1e-9);
    }
}
