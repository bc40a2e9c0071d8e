package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Styling with the theme and the rows the detail screens build.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewStylerTest {

    private FragmentActivity activity;
    private LinearLayout root;
    private LinearLayout container;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatabaseHelper.initialize(activity);
        AppConstants.appId = "300001293";
        EventManager.getInstance().setCurrentEvent(activity, "1001");
        ThemeColors.reset(activity);
        root = new LinearLayout(activity);
        container = new LinearLayout(activity);
        container.setId(R.id.container);
        root.addView(container);
    }

    /** A fragment showing the given view, as the screens' fragments do. */
    public static class ViewFragment extends Fragment {
        View view;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, ViewGroup parent, android.os.Bundle state) {
            return view;
        }
    }

    @Test
    public void tintedIconIsACopyFilledWithTheColour() {
        Drawable tinted = ViewStyler.getTintedDrawable(activity, R.drawable.icon_share, Color.RED);
        Drawable plain = activity.getResources().getDrawable(R.drawable.icon_share);

        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), tinted.getColorFilter());
        assertNull(plain.getColorFilter());
    }

    @Test
    public void styleGivesTextsTheAppFontAndKeepsTheirLooks() {
        TextView label = new TextView(activity);
        label.setTextColor(Color.MAGENTA);
        TextView heading = new TextView(activity);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        Button button = new Button(activity);
        container.addView(label);
        container.addView(heading);
        container.addView(button);

        ViewStyler.applyStyles(root);

        String family = activity.getString(R.string.font_family);
        assertEquals(Typeface.create(family, Typeface.NORMAL), label.getTypeface());
        assertEquals(Typeface.create(family, Typeface.BOLD), heading.getTypeface());
        assertEquals(Typeface.create(family, Typeface.NORMAL), button.getTypeface());
        assertEquals(Color.MAGENTA, label.getCurrentTextColor());
    }

    @Test
    public void cellsGoIntoTheRootsContainerWithTheirListener() {
        final boolean[] clicked = {false};
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        };

        Cell cell = ViewStyler.addCell(root, "Add to calendar", listener, null);
        Cell agendaCell = ViewStyler.addAgendaCell(root, "Notes", null, ViewStyler.tint(activity, R.drawable.icon_share, Color.BLUE));
        LinearLayout polls = ViewStyler.addContainer(root);
        ViewStyler.addHeader("Sub-sessions", root);

        assertEquals(4, container.getChildCount());
        assertSame(cell, container.getChildAt(0));
        assertEquals("Add to calendar", cell.titleView.getText().toString());
        cell.performClick();
        assertTrue(clicked[0]);
        // The agenda form shows its icon on the left.
        assertEquals(View.VISIBLE, agendaCell.findViewById(R.id.left_icon).getVisibility());
        assertEquals(View.GONE, agendaCell.findViewById(R.id.icon).getVisibility());
        assertSame(polls, container.getChildAt(2));
        assertEquals("Sub-sessions", ((TextView) container.getChildAt(3)).getText().toString());
    }

    @Test
    public void bannerShowsOverTheScreenUntilDismissed() {
        ViewStyler.showMessage(activity, "No internet", Color.RED);
        ViewStyler.showStatusBanner(activity, "Still no internet", Color.RED);
        ViewGroup content = activity.findViewById(android.R.id.content);
        TextView banner = content.findViewWithTag("status_banner");

        assertEquals("Still no internet", banner.getText().toString());
        assertEquals(1, countBanners(content));

        ViewStyler.hideStatusBanner(activity);

        assertNull(content.findViewWithTag("status_banner"));
    }

    private static int countBanners(ViewGroup group) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if ("status_banner".equals(group.getChildAt(i).getTag())) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void buttonGetsItsIconLabelAndListener() {
        ImageButton flash = new ImageButton(activity);
        flash.setId(R.id.scan_flash);
        root.addView(flash);
        ViewFragment fragment = new ViewFragment();
        fragment.view = root;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        final boolean[] clicked = {false};

        ViewStyler.setupButton(fragment, R.id.scan_flash, R.drawable.flash_on, "Flash", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked[0] = true;
            }
        });
        flash.performClick();

        assertEquals("Flash", flash.getContentDescription());
        assertNotNull(flash.getDrawable().getColorFilter());
        assertTrue(clicked[0]);
    }

    @Test
    public void itemValuesBecomeRowsAndLinksOpenInTheirApps() throws Exception {
        AttendeeParser.parse("metavalues", new JSONArray("["
                + "{\"id\":\"1\",\"parentType\":\"place\",\"parentId\":\"7\",\"metaId\":\"1\",\"name\":\"Opening hours\",\"type\":\"text\",\"value\":\"9-17\",\"sortorder\":\"2\"},"
                + "{\"id\":\"2\",\"parentType\":\"place\",\"parentId\":\"7\",\"metaId\":\"2\",\"name\":\"Site\",\"type\":\"url\",\"value\":\"example.org/venue\",\"sortorder\":\"1\"},"
                + "{\"id\":\"3\",\"parentType\":\"place\",\"parentId\":\"7\",\"metaId\":\"3\",\"name\":\"Mail\",\"type\":\"email\",\"value\":\"info@example.org\",\"sortorder\":\"3\"},"
                + "{\"id\":\"4\",\"parentType\":\"place\",\"parentId\":\"8\",\"metaId\":\"4\",\"name\":\"Other\",\"type\":\"text\",\"value\":\"x\",\"sortorder\":\"1\"}]"));
        ViewFragment fragment = new ViewFragment();
        fragment.view = root;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();

        ViewStyler.addModuleCells(fragment, "place", "7", root, false);
        ViewStyler.addSocialButtons(fragment, "place", "7", root);

        assertEquals(3, container.getChildCount());
        Cell site = (Cell) container.getChildAt(0);
        Cell hours = (Cell) container.getChildAt(1);
        Cell mail = (Cell) container.getChildAt(2);
        assertEquals("example.org/venue", site.titleView.getText().toString());
        assertEquals("Site", ((TextView) site.findViewById(R.id.title)).getText().toString());
        assertEquals("9-17", hours.titleView.getText().toString());
        assertFalse(hours.hasOnClickListeners());

        site.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/venue", opened.getDataString());
        mail.performClick();
        assertEquals("mailto:info@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
