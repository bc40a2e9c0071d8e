package com.melvovio.app.modules.eventdetail;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.profile.ProfileTest;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/**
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
}
