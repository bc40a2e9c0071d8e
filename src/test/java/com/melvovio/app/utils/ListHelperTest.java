package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * List rows built from queries and shown by the list adapter.
 */
@RunWith(RobolectricTestRunner.class)
public class ListHelperTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DatabaseHelper.initialize(activity);
        AppConstants.appId = "300001293";
        EventManager.getInstance().setCurrentEvent(activity, "1001");
        ThemeColors.reset(activity);
        AttendeeParser.parse("exhibitors", new JSONArray("["
                + "{\"id\":\"1\",\"eventid\":\"1001\",\"name\":\"Acme\"},"
                + "{\"id\":\"2\",\"eventid\":\"1001\",\"name\":\"apex\"},"
                + "{\"id\":\"3\",\"eventid\":\"1001\",\"name\":\"Borealis\"}]"));
    }

    /** The picker's list: rows by "name", shown and clicked by their id. */
    @Test
    public void pickerListShowsEachRowAndKnowsItsId() {
        ArrayList<Object> rows = ListHelper.load("SELECT * FROM exhibitors ORDER BY name COLLATE NOCASE",
                new ListHelper.TCListHelperObject("name", null, null));
        ListAdapters.TCListObjectAdapter adapter = new ListAdapters.TCListObjectAdapter(activity, rows);

        assertEquals(3, adapter.getCount());
        assertTrue(adapter.getItem(1) instanceof ListAdapters);
        assertEquals("2", ((ListAdapters) adapter.getItem(1)).getId());
        View row = adapter.getView(1, null, new FrameLayout(activity));
        assertEquals("apex", ((TextView) row.findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.sub1).getVisibility());
    }

    @Test
    public void sectionedListsHeadEachFirstLetterOnce() {
        ArrayList<Object> rows = ListHelper.createList(
                "SELECT 'exhibitor:' || id AS id, name AS text, '' AS sub1, '' AS sub2, '' AS img, '' AS premium FROM exhibitors ORDER BY name COLLATE NOCASE",
                new ListHelper.TCListHelperObject("text", "sub1", "sub2", null, "img", false, null), true);

        assertEquals(5, rows.size());
        assertEquals("A", rows.get(0));
        assertEquals("exhibitor:1", ((Attendee) rows.get(1)).getKey());
        assertEquals("A", ((Attendee) rows.get(2)).getHeader());
        assertEquals("B", rows.get(3));
        List<Attendee> plain = ListHelper.query("SELECT * FROM exhibitors", new ListHelper.TCListHelperObject("name", null, null), false);
        assertEquals(3, plain.size());
    }

    @Test
    public void premiumRowsAndHeaderRowsTakeTheirColours() throws Exception {
        AttendeeParser.parse("appearance", new JSONArray("["
                + "{\"appid\":\"300001293\",\"name\":\"premiumCellBgColor\",\"value\":\"#FFEE00\"},"
                + "{\"appid\":\"300001293\",\"name\":\"premiumCellTextColor\",\"value\":\"#0000AA\"}]"));
        ArrayList<Object> premium = ListHelper.createList(
                "SELECT id, name AS text, 'Gold' AS premium FROM exhibitors WHERE id = '3'",
                new ListHelper.TCListHelperObject("text", null, null, "premium", null, false, null), false);
        Attendee scanner = new Attendee("g1", "Scanned by Ann", "", null, null, null);
        scanner.markAsHeader();
        List<Object> rows = new ArrayList<>(premium);
        rows.add(scanner);
        Attendee.TCListObjectAdapter adapter = new Attendee.TCListObjectAdapter(activity, rows);

        View premiumRow = adapter.getView(0, null, new FrameLayout(activity));

        assertTrue(((Attendee) premium.get(0)).premium);
        assertEquals(Color.parseColor("#FFEE00"), ((android.graphics.drawable.ColorDrawable) premiumRow.getBackground()).getColor());
        assertEquals(Color.parseColor("#0000AA"), ((TextView) premiumRow.findViewById(R.id.text)).getCurrentTextColor());
        assertTrue(scanner.isHeader());
    }

    @Test
    public void rowsWithoutImageShowInitialsOrTheDefaultImage() {
        List<Object> rows = new ArrayList<Object>(Arrays.asList(
                new Attendee("1", "Ann", "Lee", "Acme", "Speaker", ""),
                "B",
                new Attendee("2", "Bob", "Stone", null, null)));
        Attendee.TCListObjectAdapter withInitials = new Attendee.TCListObjectAdapter(activity, rows, R.drawable.l_def_exhibitors, true);
        Attendee.TCListObjectAdapter withImage = new Attendee.TCListObjectAdapter(activity, rows, R.drawable.icon_place, false);
        withImage.setRowLayout(R.layout.cell_tcobject_compact);

        View ann = withInitials.getView(0, null, new FrameLayout(activity));
        View header = withInitials.getView(1, null, new FrameLayout(activity));
        View bob = withImage.getView(2, null, new FrameLayout(activity));

        assertEquals(View.VISIBLE, ann.findViewById(R.id.initial).getVisibility());
        assertEquals("A", ((TextView) ann.findViewById(R.id.initial)).getText().toString());
        assertEquals("Speaker", ((TextView) ann.findViewById(R.id.sub3)).getText().toString());
        assertEquals("B", ((TextView) header.findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.icon).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.initial).getVisibility());
        assertEquals(View.GONE, bob.findViewById(R.id.sub2).getVisibility());
    }

    @Test
    public void selectableListNarrowsToMatchingNames() {
        List<Object> people = new ArrayList<Object>(Arrays.asList(
                "A", new Attendee("1", "Ann Lee", null, null, null), new Attendee("2", "Bob Stone", null, null, null)));
        SelectableListAdapter adapter = new SelectableListAdapter(activity, new ArrayList<Object>(people), null, false);
        SelectableListFilter filter = new SelectableListFilter(adapter);

        filter.publishResults("lee", filter.performFiltering("LEE"));
        assertEquals(1, adapter.getCount());
        assertEquals("Ann Lee", ((Attendee) adapter.getItem(0)).getName());

        filter.publishResults("", filter.performFiltering(""));
        assertEquals(3, adapter.getCount());
    }
}
