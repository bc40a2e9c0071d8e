package com.melvovio.app.modules.places;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.ListAdapters;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The places of "Melvovio Summit 2027" (its launchers "Places", 2005, the map, and "Places A-Z",
 * 2014, the list), served by the API stand-in:
 * Harbour Congress Centre (Piet Heinkade 1), Central Station and Canal Museum. The Google Maps
 * renderer does not run here: the test hands the app's map-ready callback a map (MapRenderer).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PlacesTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private Activity openEvent() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        return activity;
    }

    /** Waits for the places list screen in front, with its rows. */
    private Activity listShown(Class<?> screen, int rows) {
        assertTrue(host.runUntil(a -> screen.isInstance(content(a)) && list(a) != null && list(a).getCount() == rows, 30000));
        return host.top();
    }

    /** Taps the list's row and waits for the place it opens. */
    private List<String> openRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(host.runUntil(a -> content(a) instanceof PlaceDetailFragment && content(a).getView() != null, 30000));
        return AppHost.texts(host.top());
    }

    /** The list's rows: a header as its text, a place as its title and number. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            rows.add(item instanceof String ? (String) item : ((ListAdapters) item).getTitle());
        }
        return rows;
    }

    @Test
    public void theListsShowThePlacesByNameUnderTheirLetterAndByDistanceFromTheDeviceAndARowOpensItsPlace() {
        host.openModule(host.toModules(false), "Places A-Z");
        Activity byName = listShown(PlacesListFragment.class, 5);
        assertEquals(Arrays.asList("C", "Canal Museum", "Central Station", "H", "Harbour Congress Centre"), rows(list(byName)));
        assertTrue(openRow(list(byName), 4).contains("Piet Heinkade 1, Amsterdam"));
        host.top().finish();

        // the device stands at the congress centre
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.3791);
        here.setLongitude(4.9003);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity list = listShown(PlacesListFragment.class, 5);
        assertEquals("Nearest first", shadowOf(list).getOptionsMenu().findItem(5783).getTitle().toString());
        shadowOf(list).clickMenuItem(5783);
        Activity byNumber = listShown(SortableListFragment.class, 3);
        assertEquals(Arrays.asList("Harbour Congress Centre", "Canal Museum", "Central Station"), rows(list(byNumber)));
        ListAdapters nearest = (ListAdapters) list(byNumber).getAdapter().getItem(0);
        assertTrue(nearest.getNumber(), nearest.getNumber().startsWith("0.0 "));
        assertTrue(openRow(list(byNumber), 2).contains("Stationsplein 1, Amsterdam"));
    }

    @Test
    public void theMapGetsAMarkerPerPlaceAndAMarkersPlaceOpensWithItsAddressAndDirections() throws Exception {
        EventLauncher.open(openEvent(), "2005");
        assertTrue(host.runUntil(a -> content(a) instanceof PlacesMapFragment && content(a).getView() != null, 30000));
        PlacesMapFragment map = (PlacesMapFragment) content(host.top());

        MapRenderer renderer = new MapRenderer();
        new PlaceMapReadyCallback(map).onMapReady(renderer.map);
        assertTrue(host.runUntil(a -> renderer.markers.size() == 3, 30000));
        assertEquals(Arrays.asList("Canal Museum", "Central Station", "Harbour Congress Centre"), renderer.titles());
        assertTrue(renderer.infoWindowClickListener == map);

        map.onInfoWindowClick(renderer.added.get(2));
        assertTrue(host.runUntil(a -> content(a) instanceof PlaceDetailFragment && content(a).getView() != null, 30000));
        Activity detail = host.top();
        List<String> texts = AppHost.texts(detail);
        assertTrue(texts.toString(), texts.contains("Harbour Congress Centre") && texts.contains("Piet Heinkade 1, Amsterdam"));

        detail.findViewById(R.id.viewMap).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof AlertDialog2 && ask.isShowing());
        ask.findViewById(android.R.id.button1).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent directions = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("google.navigation:q=Piet Heinkade 1, Amsterdam", directions.getDataString());
    }
}
