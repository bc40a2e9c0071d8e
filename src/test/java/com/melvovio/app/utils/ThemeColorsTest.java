package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.melvovio.app.loopdcontainer.AppearanceFetcher;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The theme: the app's and the event's stored appearance rows, read by the screens as colours and
 * images, with the defaults they expect when the theme names none.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeColorsTest {

    private Context context;

    /** Hands an appearance/get answer to the program's own callback, which stores its rows. */
    private static class AppearanceAnswer extends AppearanceFetcher.GetAppearanceCallback {
        void receive(String json) throws JSONException {
            onJsonObject(new JSONObject(json));
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        DatabaseHelper.initialize(context);
        AppConstants.appId = "300001293";
        EventManager.getInstance().setCurrentEvent(context, "1001");
        ThemeColors.reset(context);
    }

    private static void receive(String json) throws JSONException {
        new AppearanceAnswer().receive(json);
    }

    @Test
    public void cellShowsItsTitleInTheStoredTextColour() throws Exception {
        receive("{\"appearance\":[{\"appid\":\"300001293\",\"name\":\"textcolor\",\"type\":\"color\",\"value\":\"#336699\"}]}");

        Cell cell = new Cell(context, "Opening keynote");

        assertEquals(Color.parseColor("#336699"), cell.titleView.getCurrentTextColor());
    }

    @Test
    public void eventThemeOverridesTheAppTheme() throws Exception {
        receive("{\"appearance\":["
                + "{\"appid\":\"300001293\",\"name\":\"navbarColor\",\"type\":\"color\",\"value\":\"#112233\"},"
                + "{\"appid\":\"300001293\",\"name\":\"buttonBackgroundColor\",\"type\":\"color\",\"value\":\"#445566\"}],"
                + "\"eventappearance\":["
                + "{\"eventid\":\"1001\",\"name\":\"navbarColor\",\"type\":\"color\",\"value\":\"#AA0000\"},"
                + "{\"eventid\":\"1002\",\"name\":\"buttonBackgroundColor\",\"type\":\"color\",\"value\":\"#00BB00\"}]}");

        assertEquals(Color.parseColor("#AA0000"), ThemeColors.getColor("navbarColor"));
        assertEquals(Color.parseColor("#445566"), ThemeColors.get("buttonBackgroundColor"));
        // The event cards of the container read each event's own colour, else its app's.
        assertEquals(Color.parseColor("#00BB00"), ThemeColors.getEventColor("buttonBackgroundColor", "300001293", "1002"));
        assertEquals(Color.parseColor("#445566"), ThemeColors.getEventColor("buttonBackgroundColor", "300001293", "1001"));
    }

    @Test
    public void coloursTheThemeLacksFallBackToTheirDefaults() throws Exception {
        receive("{\"appearance\":["
                + "{\"appid\":\"300001293\",\"name\":\"titleFontColor\",\"type\":\"color\",\"value\":\"not a colour\"},"
                + "{\"appid\":\"300001293\",\"name\":\"launcherTextColor\",\"type\":\"color\",\"value\":\"80FF8000\"}]}");

        // Text and icons default to black; an unset navbarColor reads as -1 (white).
        assertEquals(Color.BLACK, ThemeColors.getColor("textcolor"));
        assertEquals(Color.BLACK, ThemeColors.getColor("actionImageOverlayColor"));
        assertEquals(-1, ThemeColors.getColor("navbarColor"));
        assertEquals(Color.WHITE, ThemeColors.getColor("premiumCellBgColor"));
        // A value that is no colour counts as absent; a value without "#" is read as one.
        assertEquals(Color.BLACK, ThemeColors.getColor("titleFontColor"));
        assertEquals(0x80FF8000, ThemeColors.getThemeColor("launcherTextColor"));
        assertNull(ThemeColors.getValue("iPhone5launcherBackground"));
    }

    @Test
    public void themeIsReadAgainOnlyAfterReset() throws Exception {
        assertEquals(Color.BLACK, ThemeColors.getColor("textcolor"));
        receive("{\"appearance\":[{\"appid\":\"300001293\",\"name\":\"textcolor\",\"type\":\"color\",\"value\":\"#123456\"}]}");
        assertEquals(Color.BLACK, ThemeColors.getColor("textcolor"));

        ThemeColors.reset(context);

        assertEquals(Color.parseColor("#123456"), ThemeColors.getColor("textcolor"));
    }

    @Test
    public void themeImagesComeFromTheImageCacheWithoutDownloading() throws Exception {
        String url = "http://127.0.0.1:1/images/marker.png";
        receive("{\"appearance\":[{\"appid\":\"300001293\",\"name\":\"navigationMarker\",\"type\":\"image\",\"value\":\"" + url + "\"}]}");
        Bitmap marker = Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888);
        File cached = new File(new ImageLoader(context).getLocalPath(url));
        FileOutputStream out = new FileOutputStream(cached);
        marker.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        BitmapDrawable drawable = (BitmapDrawable) ThemeColors.getDrawable(context, "navigationMarker");

        assertNotNull(drawable);
        assertEquals(12, drawable.getBitmap().getWidth());
        assertEquals(20, drawable.getBitmap().getHeight());
        assertNull(ThemeColors.getThemeDrawable(context, "navbarTitleImage"));
    }

    @Test
    public void actionBarBackgroundIsTheNavbarColour() throws Exception {
        receive("{\"appearance\":[{\"appid\":\"300001293\",\"name\":\"navbarColor\",\"type\":\"color\",\"value\":\"#204080\"}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Bitmap background = ThemeColors.getThemeBitmap(activity);

        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, background.getWidth());
        assertEquals(Color.parseColor("#204080"), background.getPixel(0, 0));
    }
}
