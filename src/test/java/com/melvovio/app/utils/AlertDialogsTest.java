package com.melvovio.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.AlertDialogs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Yes reaches the positive listener with its dialog; no reaches the app's dismiss-and-finish listener, which closes the screen. */
    @Test
    public void confirmButtonsReachTheirListeners() {
        final List<AlertDialog2> confirmed = new ArrayList<>();
        AlertDialog2 dialog = AlertDialogs.showConfirmDialog(activity, false, "", "Delete?", "Yes", "No",
                new AlertDialog2.IPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(View view, AlertDialog2 d) {
                        confirmed.add(d);
                    }
                }, new DismissAndFinishListener(activity));

        dialog.findViewById(android.R.id.button1).performClick();
        assertEquals(1, confirmed.size());
        assertSame(dialog, confirmed.get(0));
        assertTrue(dialog.isShowing());

        dialog.findViewById(android.R.id.button2).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** A button without a listener only closes the dialog; a button without text is left out. */
    @Test
    public void buttonWithoutListenerClosesAndBlankButtonIsLeftOut() {
        AlertDialog2 dialog = AlertDialogs.showAlert(activity, false, "", "Saved", "OK", "", null, null);

        assertNull(dialog.findViewById(android.R.id.button2));
        dialog.findViewById(android.R.id.button1).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /** The code typed into an input dialog is what its positive listener reads back. */
    @Test
    public void inputDialogHandsOnTheTypedCode() {
        final List<String> codes = new ArrayList<>();
        AlertDialog2 dialog = AlertDialogs.showInputDialog(activity, false, "Enter code", "", "", InputType.TYPE_CLASS_NUMBER, "code",
                "OK", "Cancel", new AlertDialog2.IPositiveButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick(View view, AlertDialog2 d) {
                        codes.add(d.getEnteredCode());
                        d.dismiss();
                    }
                }, null);

        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("4711");
        dialog.findViewById(android.R.id.button1).performClick();

        assertEquals(Arrays.asList("4711"), codes);
        assertFalse(dialog.isShowing());
    }

    /** A tap in a list dialog hands the item's id (not its position) and name to the listener, as the gallery's share choice needs. */
    @Test
    public void listDialogHandsOnTheItemIdAndName() {
        final List<String> picked = new ArrayList<>();
        List<IdNamePair> items = Arrays.asList(new IdNamePair(2, "Email"), new IdNamePair(4, "Facebook"));
        AlertDialogs.showDialog(activity, items, new AlertDialogs.ListItemClickListener() {
            @Override
            public void onItemClick(int id, String name) {
                picked.add(id + ":" + name);
            }
        });

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);

        assertEquals(Arrays.asList("4:Facebook"), picked);
        assertFalse(dialog.isShowing());
    }

    /** adjustColor lays the colour at the given percentage over white: the session detail's light background from the bar's navy. */
    @Test
    public void adjustColorTintsWhiteWithTheColour() {
        int navy = Color.parseColor("#1F3A5F");
        assertEquals(Color.rgb(244, 245, 247), AlertDialogs.adjustColor(navy, 5));
        assertEquals(Color.WHITE, AlertDialogs.adjustColor(navy, 0));
        assertEquals(navy, AlertDialogs.adjustColor(navy, 100));
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
