package com.melvovio.app.modules.leadtracking;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melvovio.app.AppHost;
import com.melvovio.app.modules.favorites.EmailDialog;
import com.melvovio.app.modules.formleads.FormFragment;
import com.melvovio.app.utils.ScanFragment;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Lead capture of "Melvovio Summit 2027" ("Lead capture", launcher 2252), opened after a login:
 * Anna Berg (her address is her record's), or the Northwind booth (Erik Lund, no address). Badges
 * carry the registrants' scan codes (usr5002 Ben Okafor of Northwind, usr5003 Carla Rossi); the
 * camera is a device: the test hands the scan screen what it would decode. "Booth leads" (launcher
 * 2253) asks for the form "Booth visit" after each scan.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LeadTrackingTest {

    private static final String VCARD = "BEGIN:VCARD\nVERSION:3.0\nFN:Greta Holm\nORG:Contoso\nTITLE:Buyer\n"
            + "EMAIL:greta@contoso.test\nTEL:+31201234567\nEND:VCARD\n";

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private Activity openLeads(String user, String password) {
        return openLeads(user, password, "Lead capture");
    }

    private Activity openLeads(String user, String password, String module) {
        Activity leads = host.openModule(host.toModules(user, password), module);
        assertTrue(content(leads) instanceof LeadTrackingFragment);
        return leads;
    }

    /** Taps the scan button and hands the scan screen the code; back on the list, its rows. */
    private ListView scan(Activity leads, String code) {
        handScanner(leads, code);
        assertTrue(host.runUntil(a -> a == leads, 30000));
        return AppHost.list(leads);
    }

    private void handScanner(Activity leads, String code) {
        leads.findViewById(R.id.add_button).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ScanFragment && content(a).getView() != null, 30000));
        ((ScanFragment) content(host.top())).onCodeScanned(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    private static List<String> row(ListView list, int position) {
        return AppHost.texts(list.getAdapter().getView(position, null, list));
    }

    /** The text field of a dialog. */
    private static EditText input(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = input(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aScannedBadgeAddsALeadListedWithTheRegistrantsName() {
        Activity leads = openLeads("anna@melvovio.test", "anna-pass");
        assertEquals(0, AppHost.list(leads).getCount());

        ListView list = scan(leads, "usr5002");
        assertEquals(1, list.getCount());
        List<String> row = row(list, 0);
        assertTrue(row.toString(), row.contains("Ben Okafor") && row.contains("Northwind"));
        // the lead reached the server
        assertTrue(host.runUntil(a -> ApiServer.kept("leads").size() == 1, 30000));
        JsonObject sent = ApiServer.kept("leads").get(0).getAsJsonObject();
        assertEquals("5002", sent.get("scannedregistrantid").getAsString());
        assertEquals("5001", sent.get("userid").getAsString());
    }

    /** Opens the lead of the row showing text; back on the list, the texts its screen showed. */
    private List<String> openLead(Activity leads, String text) {
        ListView list = AppHost.list(leads);
        int position = row(list, 0).contains(text) ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(host.runUntil(a -> a != leads && content(a) instanceof com.melvovio.app.modules.attendees.AttendeeDetailFragment
                && content(a).getView() != null, 30000));
        List<String> texts = AppHost.texts(host.top());
        host.top().finish();
        assertTrue(host.runUntil(a -> a == leads, 30000));
        return texts;
    }

    @Test
    public void aBadgeLeadOpensItsRegistrantAndATypedCodeLeadShowsTheCode() {
        Activity leads = openLeads("anna@melvovio.test", "anna-pass");
        scan(leads, "usr5002");
        leads.findViewById(R.id.add_button).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ScanFragment && content(a).getView() != null, 30000));
        host.top().findViewById(R.id.scan_manual_input).performClick();
        Dialog typed = ShadowDialog.getLatestDialog();
        input(typed.getWindow().getDecorView()).setText("424242");
        typed.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> a == leads && AppHost.list(a).getCount() == 2, 30000));

        List<String> registrant = openLead(leads, "Ben Okafor");
        assertTrue(registrant.toString(), registrant.contains("Ben Okafor") && registrant.contains("Engineer") && registrant.contains("Northwind"));
        List<String> lead = openLead(leads, "424242");
        assertTrue(lead.toString(), lead.contains("424242"));
    }

    @Test
    public void aBadgeScannedWhereTheModuleHasALeadFormOpensItAndSendsItWithTheCode() {
        Activity leads = openLeads("anna@melvovio.test", "anna-pass", "Booth leads");
        handScanner(leads, "usr5004");
        assertTrue(host.runUntil(a -> content(a) instanceof FormFragment && a.findViewById(R.id.edittext) != null, 30000));
        Activity form = host.top();
        assertTrue(AppHost.texts(form).contains("Interested in"));
        ((EditText) form.findViewById(R.id.edittext)).setText("Pricing");
        form.findViewById(R.id.submit).performClick();

        assertTrue(host.runUntil(a -> a == leads && ApiServer.kept("formsubmissions").size() == 1, 30000));
        JsonObject sent = ApiServer.kept("formsubmissions").get(0).getAsJsonObject();
        assertEquals("usr5004", sent.get("leadcode").getAsString());
        assertEquals("Pricing", sent.getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString());
        assertTrue(row(AppHost.list(leads), 0).contains("Dora Nagy"));
    }

    @Test
    public void aVCardCodeShowsItsNameAndCompany() {
        Activity leads = openLeads("anna@melvovio.test", "anna-pass");
        ListView list = scan(leads, VCARD);
        List<String> row = row(list, 0);
        assertTrue(row.toString(), row.contains("Greta Holm") && row.contains("Contoso"));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(host.runUntil(a -> content(a) instanceof AttendeeDetailFragment, 30000));
        List<String> detail = AppHost.texts(host.top());
        assertTrue(detail.toString(), detail.contains("Greta Holm") && detail.contains("Buyer, Contoso")
                && detail.contains("greta@contoso.test") && detail.contains("+31201234567") && detail.contains("GH"));
    }

    @Test
    public void sendingLeadsWithoutAnAddressAsksForOneThenReachesTheServer() {
        Activity leads = openLeads("booth-northwind", "booth-pass");
        scan(leads, "usr5003");
        assertTrue(host.runUntil(a -> ApiServer.kept("leads").size() == 1, 30000));

        leads.findViewById(R.id.email_button).performClick();
        host.step();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof EmailDialog && ask.isShowing());
        assertTrue(ApiServer.kept("leadmails").isEmpty());

        input(ask.getWindow().getDecorView()).setText("erik@northwind.test");
        ask.findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> ApiServer.kept("leadmails").size() == 1, 30000));
        JsonObject mail = ApiServer.kept("leadmails").get(0).getAsJsonObject();
        assertEquals("erik@northwind.test", mail.get("email").getAsString());
        assertEquals("5003", mail.getAsJsonArray("leads").get(0).getAsJsonObject().get("scannedregistrantid").getAsString());
        host.run(500);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("The email has been sent."));
    }
}
