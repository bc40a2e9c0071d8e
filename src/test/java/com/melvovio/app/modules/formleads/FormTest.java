package com.melvovio.app.modules.formleads;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Forms of "Melvovio Summit 2027" opened from its launcher: "Feedback" (launcher 2011, form 3401:
 * a required text "What did you like most?" and a choice "Would you come again?") and "Workshop
 * survey" (launcher 2250, form 3402: the role chosen on its first screen leads to the developers'
 * or the managers' screen).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FormTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private Activity openForm(String launcherId) {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        EventLauncher.open(activity, launcherId);
        assertTrue(host.runUntil(a -> content(a) instanceof FormFragment && a.findViewById(R.id.submit) != null, 30000));
        return host.top();
    }

    /** The view of the screen on display showing this text (a label, an option). */
    public static View shown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text input of the field labelled so. */
    private static EditText input(Activity form, String label) {
        return ((View) shown(form.getWindow().getDecorView(), label).getParent()).findViewById(R.id.edittext);
    }

    @Test
    public void aFilledFormSentReachesTheServerWithItsValues() {
        Activity form = openForm("2011");
        input(form, "What did you like most?").setText("The keynote");
        shown(form.getWindow().getDecorView(), "Yes").performClick();
        form.findViewById(R.id.submit).performClick();

        assertTrue(host.runUntil(a -> ApiServer.kept("formsubmissions").size() == 1, 30000));
        JsonObject sent = ApiServer.kept("formsubmissions").get(0).getAsJsonObject();
        assertEquals("3401", sent.get("formid").getAsString());
        JsonArray fields = sent.getAsJsonArray("fields");
        assertEquals(2, fields.size());
        assertEquals("3421", fields.get(0).getAsJsonObject().get("formfieldid").getAsString());
        assertEquals("The keynote", fields.get(0).getAsJsonObject().get("value").getAsString());
        assertEquals("3422", fields.get(1).getAsJsonObject().get("formfieldid").getAsString());
        assertEquals("Yes", fields.get(1).getAsJsonObject().get("value").getAsString());
        // kept on the device until the server took it
        assertTrue(host.runUntil(a -> DatabaseHelper.countRows("formsubmission") == 0, 30000));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRequiredFieldLeftEmptyStopsTheFormAndIsMarked() {
        Activity form = openForm("2011");
        shown(form.getWindow().getDecorView(), "Yes").performClick();
        form.findViewById(R.id.submit).performClick();
        host.run(500);

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(AppHost.texts(alert.getWindow().getDecorView()).contains("Please fill in every required field."));
        View field = (View) input(form, "What did you like most?").getParent();
        assertEquals(Color.parseColor("#b31b1b"), ((ColorDrawable) field.findViewById(R.id.parent).getBackground()).getColor());
        assertEquals(0, DatabaseHelper.countRows("formsubmission"));
        assertFalse(ApiServer.requests().contains("submitForm"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aBranchOptionLeadsToItsScreen() {
        Activity form = openForm("2250");
        TextView next = form.findViewById(R.id.submit);
        assertEquals("Next", next.getText().toString());
        shown(form.getWindow().getDecorView(), "Manager").performClick();
        next.performClick();
        host.run(500);

        List<String> texts = AppHost.texts(form);
        assertTrue(texts.toString(), texts.contains("Email for the report"));
        assertFalse(texts.toString(), texts.contains("Favourite language"));
        assertEquals("Send survey", ((TextView) form.findViewById(R.id.submit)).getText().toString());

        // the email for the report is not required: left empty, the survey still goes
        form.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> ApiServer.kept("formsubmissions").size() == 1, 30000));
        assertEquals("3402", ApiServer.kept("formsubmissions").get(0).getAsJsonObject().get("formid").getAsString());
    }
}
