package com.melvovio.app.modules.floorplan;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.floorplan.components.ExhibitorMarker;
import com.melvovio.app.modules.floorplan.components.Graph;
import com.melvovio.app.modules.floorplan.components.Marker;
import com.melvovio.app.modules.floorplan.components.SessionMarker;
import com.melvovio.app.modules.groups.CategoryListFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.PathDrawer;
import com.melvovio.questsoftwareevents300001293.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The floor plan "Hall 1" of "Melvovio Summit 2027" (800 x 600, its image a plain placeholder),
 * opened from the launcher, with the API stand-in serving its exhibitors Northwind Traders
 * (200, 150), Fabrikam Labs (420, 150) and Contoso Cafe (700, 520), the session Building
 * offline-first apps (600, 300) and its routing network: points 2611 (200, 200), 2612 (260, 230),
 * 2613 (360, 230), 2614 (420, 200) joined in a row, 2615 (300, 450) joined to 2611 and 2614 (fewer
 * steps, a longer way), and 2616 (700, 560), joined to nothing; 2617 (100, 300), joined to 2611,
 * leads to "Hall 2" (point 2631), where 2632 (500, 340) is next to Litware Studio (500, 300).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FloorplanTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** The floor plan from the launcher, once its markers and its routing network are loaded. */
    private FloorplanFragment openFloorplan() throws Exception {
        Activity screen = host.openModule(host.toModules(false), "Floor plan");
        FloorplanFragment floorplan = (FloorplanFragment) content(screen);
        Field graph = FloorplanFragment.class.getDeclaredField("graph");
        graph.setAccessible(true);
        assertTrue(host.runUntil(a -> floorplan.markers.size() > 0 && ((Graph) get(graph, floorplan)).isReady(), 60000));
        return floorplan;
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String markerName(Marker marker) {
        try {
            Field name = Marker.class.getDeclaredField("name");
            name.setAccessible(true);
            return (String) name.get(marker);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap on the map where the image shows the marker. */
    private void tap(FloorplanFragment floorplan, Marker marker) {
        float[] point = {marker.x, marker.y};
        floorplan.imageView.getImageViewMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        floorplan.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        floorplan.imageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, point[0], point[1], 0));
        host.step();
    }

    private static View shown(ViewGroup container) {
        assertEquals(1, container.getChildCount());
        return container.getChildAt(0);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps "from" or "to" and the exhibitor in the picker it opens; back on the map. */
    private void pick(FloorplanFragment floorplan, int button, String exhibitor) {
        Activity map = floorplan.getActivity();
        floorplan.getView().findViewById(button).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ExhibitorPickerFragment && list(a) != null, 30000));
        ListView list = list(host.top());
        for (int i = 0; i < list.getCount(); i++) {
            if (exhibitor.equals(((Attendee) list.getItemAtPosition(i)).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(host.runUntil(a -> a == map, 30000));
    }

    /** The names of the markers the container shows. */
    private static Set<String> names(ViewGroup container) {
        Set<String> names = new TreeSet<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            names.add(String.valueOf(container.getChildAt(i).getContentDescription()));
        }
        return names;
    }

    @Test
    public void theCategoriesChosenShowTheirExhibitorsOnTheMap() throws Exception {
        FloorplanFragment floorplan = openFloorplan();
        Activity map = floorplan.getActivity();
        floorplan.getView().findViewById(R.id.openSearch).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof CategoryListFragment && list(a) != null && list(a).getCount() == 2, 30000));
        Activity categories = host.top();
        ListView list = list(categories);
        assertEquals("Software", ((Attendee) list.getItemAtPosition(1)).getTitle());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(categories).clickMenuItem(1);

        assertTrue(host.runUntil(a -> a != map && content(a) instanceof FloorplanFragment
                && ((ViewGroup) content(a).getView().findViewById(R.id.groupcontainer)).getChildCount() > 0, 60000));
        ViewGroup shown = (ViewGroup) content(host.top()).getView().findViewById(R.id.groupcontainer);
        // and Hall 2's arrow counts its one exhibitor in Software (Litware Studio)
        assertEquals(new TreeSet<>(Arrays.asList("1", "Fabrikam Labs", "Northwind Traders")), names(shown));
    }

    @Test
    public void theSeededMapHasItsExhibitorMarkersAndATapShowsTheNearest() throws Exception {
        FloorplanFragment floorplan = openFloorplan();
        List<String> exhibitors = new ArrayList<>();
        for (Marker marker : floorplan.markers) {
            if (marker instanceof ExhibitorMarker) {
                exhibitors.add(markerName(marker) + " " + (int) marker.x + "," + (int) marker.y);
            }
        }
        // the image is 600 px high like the map, so map coordinates are image pixels
        assertEquals(Arrays.asList("Northwind Traders 200,150", "Fabrikam Labs 420,150", "Contoso Cafe 700,520"), exhibitors);

        Marker fabrikam = null;
        for (Marker marker : floorplan.markers) {
            if ("Fabrikam Labs".equals(markerName(marker))) {
                fabrikam = marker;
            }
        }
        tap(floorplan, fabrikam);
        View pin = shown((ViewGroup) floorplan.getView().findViewById(R.id.markerscontainer));
        assertEquals("Fabrikam Labs", pin.getContentDescription());
        assertTrue(shows(pin, "Fabrikam Labs"));
    }

    @Test
    public void aRouteFollowsTheShortestPathAndAnUnconnectedPointHasNone() throws Exception {
        FloorplanFragment floorplan = openFloorplan();
        View navigate = floorplan.getView().findViewById(R.id.openNavigate);
        assertEquals(View.VISIBLE, navigate.getVisibility());
        navigate.performClick();
        assertEquals(View.VISIBLE, floorplan.getView().findViewById(R.id.routepicker).getVisibility());

        pick(floorplan, R.id.from, "Northwind Traders");
        pick(floorplan, R.id.to, "Fabrikam Labs");
        assertEquals("Northwind Traders", ((TextView) floorplan.getView().findViewById(R.id.start)).getText().toString());
        floorplan.getView().findViewById(R.id.navigate).performClick();
        host.step();

        Field path = PathDrawer.class.getDeclaredField("path");
        path.setAccessible(true);
        List<String> route = new ArrayList<>();
        for (Graph.Vertex vertex : (List<Graph.Vertex>) path.get(floorplan.pathDrawer)) {
            route.add(vertex.id + "@" + vertex.x + "," + vertex.y);
        }
        assertEquals(Arrays.asList("3201@200,150", "2611@200,200", "2612@260,230", "2613@360,230", "2614@420,200", "3202@420,150"), route);
        assertEquals("Northwind Traders", shown((ViewGroup) floorplan.getView().findViewById(R.id.routeacontainer)).getContentDescription());
        assertEquals("Fabrikam Labs", shown((ViewGroup) floorplan.getView().findViewById(R.id.routebcontainer)).getContentDescription());

        pick(floorplan, R.id.to, "Contoso Cafe");
        floorplan.getView().findViewById(R.id.navigate).performClick();
        host.step();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(shows(alert.getWindow().getDecorView(), "No route could be found between these two places."));
        assertTrue(((List<?>) path.get(floorplan.pathDrawer)).isEmpty());
    }

    /** The route the path drawer holds, as id@x,y. */
    private static List<String> route(FloorplanFragment floorplan) throws Exception {
        Field path = PathDrawer.class.getDeclaredField("path");
        path.setAccessible(true);
        List<String> route = new ArrayList<>();
        for (Graph.Vertex vertex : (List<Graph.Vertex>) path.get(floorplan.pathDrawer)) {
            route.add(vertex.id + "@" + vertex.x + "," + vertex.y);
        }
        return route;
    }

    @Test
    public void aRouteToAnotherFloorEndsInAnArrowThatOpensThatFloorWithTheRoute() throws Exception {
        FloorplanFragment floorplan = openFloorplan();
        floorplan.getView().findViewById(R.id.openNavigate).performClick();
        floorplan.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("id", "3201"));
        floorplan.onActivityResult(102, Activity.RESULT_OK, new Intent().putExtra("id", "3204"));
        floorplan.getView().findViewById(R.id.navigate).performClick();
        host.step();
        // the path drawer holds the part of the route on the map shown
        assertEquals(Arrays.asList("3201@200,150", "2611@200,200", "2617@100,300"), route(floorplan));

        // the arrow where the route leaves Hall 1 opens Hall 2, which draws the route to Litware Studio
        Activity hall1 = host.top();
        shown((ViewGroup) floorplan.getView().findViewById(R.id.routebcontainer)).performClick();
        assertTrue(host.runUntil(a -> a != hall1 && content(a) instanceof FloorplanFragment && content(a).getView() != null
                && ((ViewGroup) content(a).getView().findViewById(R.id.routebcontainer)).getChildCount() == 1, 60000));
        FloorplanFragment hall2 = (FloorplanFragment) content(host.top());
        assertEquals("2602", hall2.getArguments().getString("mapid"));
        assertEquals("Litware Studio", shown((ViewGroup) hall2.getView().findViewById(R.id.routebcontainer)).getContentDescription());
        assertEquals(Arrays.asList("2631@100,300", "2632@500,340", "3204@500,300"), route(hall2));
    }

    @Test
    public void aTappedMarkerOpensItsItem() throws Exception {
        FloorplanFragment floorplan = openFloorplan();
        Marker session = null;
        for (Marker marker : floorplan.markers) {
            if (marker instanceof SessionMarker) {
                session = marker;
            }
        }
        assertNotNull(session);
        tap(floorplan, session);
        View pin = shown((ViewGroup) floorplan.getView().findViewById(R.id.markerscontainer));
        assertEquals("Building offline-first apps", pin.getContentDescription());

        pin.performClick();
        Intent opened = shadowOf(floorplan.getActivity()).peekNextStartedActivity();
        assertEquals(Navigator.SESSION_DETAIL, opened.getStringExtra("clazz"));
        assertEquals("3002", opened.getStringExtra("id"));
    }
}
