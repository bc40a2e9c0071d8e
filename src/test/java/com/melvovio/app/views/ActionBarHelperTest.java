package com.melvovio.app.views;

import static org.junit.Assert.assertEquals;

import androidx.appcompat.view.menu.MenuBuilder;

import com.melvovio.app.TCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    /** The search action a screen puts in its menu hands each typed text and each submit to the screen. */
    @Test
    public void searchTextReachesTheScreen() {
        TCActivity activity = Robolectric.buildActivity(TCActivity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        ActionBarHelper helper = new ActionBarHelper(activity, new ActionBarHelper.TextChangedListener() {
            @Override
            public void onTextChanged(CharSequence text, int length) {
                heard.add("typed " + text + " " + length);
            }

            @Override
            public void onQueryTextSubmit(String query) {
                heard.add("submitted " + query);
            }
        });
        helper.inflateMenu(new MenuBuilder(activity), activity.getMenuInflater());

        helper.getSearchView().setQuery("ann", false);
        helper.getSearchView().setQuery("ann", true);

        assertEquals(Arrays.asList("typed ann 3", "submitted ann"), heard);
    }
}
