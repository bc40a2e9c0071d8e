/*
 * Lists scanned leads from the local database and lets the user scan new codes, email the leads
 * and open a lead's detail. The list shows either the current user's own leads or, in scanner-list
 * mode, every user's leads with "scanned by" labels. onActivityCreated builds the progress dialog
 * and the scan and email buttons, and starts a sync in own-leads mode. onResume rebuilds the list
 * through loadLeads. Scan results reach onActivityResult and are stored by addLead. The progress
 * dialog and syncListener are package-visible so listener classes such as
 * EmailLeadResponseListener can use them.
 */
package com.melvovio.app.modules.leadtracking;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.modules.favorites.EmailDialog;
import com.melvovio.app.modules.formleads.FormFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.leadtracking.api.LeadApi;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.ActionBarHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.ListProperty;
import ezvcard.property.SimpleProperty;
import ezvcard.property.Title;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class LeadTrackingFragment extends AbstractListFragment {
    /**
     * Set by newInstance, or else from the "eventid" argument in onActivityCreated. addLead stores
     * it on each new lead.
     */
    String eventId;
    private Attendee.TCListObjectAdapter adapter;
    /**
     * Created once in onActivityCreated. sendLeadsByEmail shows it and EmailLeadResponseListener
     * dismisses it, so it must exist before sending.
     */
    ProgressDialog progressDialog;
    /**
     * Comes from newInstance's showName. When true, all users' leads are listed and a sort menu
     * item is added. When false, only this user's leads are listed and they are synced on setup.
     */
    private boolean isScannerList;
    /**
     * onActivityResult stores the "SCAN_RESULT" of results with this request code as a new lead.
     */
    private final int REQUEST_SCAN_CODE = 650;
    private final int MENU_SYNC_ID = 649;
    private final int MENU_SORT_ID = 648;
    private MenuItem syncMenuItem;
    /**
     * Used only in scanner-list mode. True orders leads newest first. False groups them by
     * scanner, with a header row before each group.
     */
    private boolean sortByTime = true;

    /**
     * The listeners are bound to this fragment at construction, so they exist before any request
     * or click can use them.
     */
    public LeadTrackingFragment() {
        syncListener = new LeadSyncListener(this);
        sendListener = new EmailLeadResponseListener(this);
    }

    LeadApi.LeadRequestListener syncListener;
    private LeadApi.LeadRequestListener sendListener;

    /**
     * Without a stored email, an EmailDialog with NeedEmailListener asks for one and nothing is
     * sent yet. Otherwise the progress dialog is shown, the send request starts, and the send is
     * tracked in analytics.
     */
    final void sendLeadsByEmail() {
        String email = PreferenceHelper.getEmail(getActivity().getApplicationContext());

        if (email.equals("")) {
            new EmailDialog(getActivity(), new NeedEmailListener(this), "general_alert_label_need_email_leadcapture").show();
            return;
        }

        progressDialog.show();
        LeadApi.emailLeads(getActivity(), sendListener, email);
        Analytics.tracker.track("sendleads", "lead", "", email);
    }

    /**
     * Queries the leads, turns each row into an Attendee list row with search text and a formatted
     * time, and installs the adapter. Deleted leads never appear.
     */
    private void loadLeads() {
        final Context ctx = getContext();

        final String userId = PreferenceHelper.getUserId(getContext());

        final List<DataRecord> leads;

        // Scanner-list mode has two queries: newest first, or ordered by scanner names and user id
        // so each scanner's leads sit together for the header rows.
        if (isScannerList) {

            if (sortByTime)
                leads = DatabaseHelper.query("SELECT *, leads.guid AS guid, leads.scannedcode " +
                        "FROM leads " +
                        "LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id " +
                        "WHERE leads.deleted == '0' " +
                        "ORDER BY DATETIME(timestampcreated) DESC");
            else
                leads = DatabaseHelper.query("SELECT " + "leads.*, registrant.*, leads.guid AS guid, leads.scannedcode " +
                        "FROM leads " +
                        "LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id " +
                        "LEFT JOIN scanner ON leads.userid = scanner.id " +
                        "WHERE leads.deleted == '0' " +
                        "ORDER BY scanner.firstname, scanner.name, scanner.username, leads.userid, DATETIME(timestampcreated) DESC");
        } else {
            // The user id is put straight into the SQL with single quotes doubled, so an id a'b
            // becomes 'a''b'. A null id becomes the text 'null' in the comparison.
            leads = DatabaseHelper.query("SELECT *, leads.guid AS guid, leads.scannedcode " +
                    "FROM leads " +
                    "LEFT JOIN registrant ON leads.scannedregistrantid == registrant.id " +
                    "WHERE leads.deleted = '0' AND leads.userid = '" + (userId != null ? userId.replace("'", "''") : null) + "' ORDER BY DATETIME(timestampcreated) DESC");
        }

        List<Attendee> attendees = new ArrayList<Attendee>();

        // Holds the user id of the last header row added. A new header is added only when a lead's
        // user id differs from it.
        String currentScanner = "";

        String vCard, time;

        // Timestamps are stored as UTC text in this pattern, the same pattern addLead writes. They
        // are parsed in GMT and then formatted for display.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (DataRecord lead : leads) {

            // The scanner row is looked up for each lead by its user id. Its names are added to
            // the search text so leads can be filtered by who scanned them.
            final DataRecord scanner = DatabaseHelper.findFirst("scanner", "userid", lead.getTextOrDefault("userid", ""));

            String searchtext = lead.getText("scannedcode") + " " + scanner.getText("username") + " " + scanner.getText("firstname") + " " + scanner.getText("name");

            // For leads from users A, A, B in by-scanner mode, the rows are: header A, two leads,
            // header B, one lead. Headers reuse the lead's guid and are marked so that
            // onListItemClick ignores them.
            if (isScannerList && !sortByTime && !lead.getTextOrDefault("userid", "").equals(currentScanner)) {

                String scannerName = getAttendeeName(scanner);

                Attendee scannerSeparator = new Attendee(lead.getText("guid"), scannerName, "", null, null, scanner.getText("imageurl"));
                scannerSeparator.markAsHeader();
                attendees.add(scannerSeparator);
                currentScanner = lead.getTextOrDefault("userid", "");
            }

            // A timestamp that fails to parse leaves the time empty rather than dropping the lead.
            try {
                time = AppDateFormatter.formatDateTimeMillis(sdf.parse(lead.getText("timestampcreated")).getTime(), getActivity());
            } catch (ParseException e) {
                e.printStackTrace();
                time = "";
            }

            // A value in firstname means the LEFT JOIN found a registrant for the scanned code.
            if (lead.hasValue("firstname")) { // Scanned registrant

                searchtext += " " + lead.getText("firstname") + " " + lead.getText("name") + " " + lead.getText("company") + " " + lead.getText("function");

                if (isScannerList) {
                    String name = lead.getText("firstname") + " " + lead.getText("name");
                    String company = lead.getText("company");

                    // The scanned-by label follows the company after a <br>, or replaces the
                    // company when there is none. Registrant rows pass function before company, so
                    // the label lands in the fourth constructor argument, as it does for vCard
                    // rows.
                    if (lead.hasValue("company") ) {
                        company += "<br>" + StringUtils.getScannedByLabel(ctx, getAttendeeName(scanner));
                    } else {
                        company = StringUtils.getScannedByLabel(ctx, getAttendeeName(scanner));
                    }

                    Attendee reg = new Attendee(lead.getText("guid"), name, lead.getText("function"), company, time, lead.getTextOrDefault("imageurl", ""));
                    reg.setSearchText(searchtext);
                    attendees.add(reg);
                } else {
                    String name = lead.getText("firstname") + " " + lead.getText("name");
                    String company = lead.getText("company");

                    Attendee reg = new Attendee(lead.getText("guid"), name, lead.getText("function"), company, time, lead.getTextOrDefault("imageurl", ""));
                    reg.setSearchText(searchtext);
                    attendees.add(reg);
                }
            } else {
                // A lead with an empty scanned code and no registrant produces no row at all.
                vCard = lead.getText("scannedcode");

                if (vCard != null && !vCard.equals("")) {

                    // A non-empty extra column replaces the scanned code as the text to show.
                    if (lead.hasValue("extra"))
                        vCard = lead.getText("extra");

                    if (vCard.toLowerCase().startsWith("mailto:"))
                        vCard = vCard.toLowerCase().replace("mailto:", "");

                    String fullname, company = null, function = null;

                    // For a vCard, the company is the first organization value and the title the
                    // first title. The name is the formatted name, or else the whole card text.
                    // Any other code is shown whole as the name.
                    if (vCard.startsWith("BEGIN:VCARD")) {

                        VCard vcard = Ezvcard.parse(vCard).first();

                        ListProperty orgProp = vcard.getOrganization();
                        if (orgProp != null) {
                            if (orgProp.getValues().size() > 0) {
                                company = (String) orgProp.getValues().get(0);
                            }
                        }

                        SimpleProperty firstProp = vcard.getFormattedName();
                        if (firstProp != null) fullname = (String) firstProp.getValue();
                        else fullname = vCard;

                        if (vcard.getTitles().size() > 0) {
                            function = ((Title) vcard.getTitles().get(0)).getValue();
                        }
                    } else fullname = vCard;

                    if (isScannerList) {

                        // A title gets the scanned-by label after a <br>. A missing title, or the
                        // text "null", is replaced by the label alone.
                        if (function != null && !function.isEmpty())
                            function += "<br>" + StringUtils.getScannedByLabel(ctx, getAttendeeName(scanner));

                        if (function == null || function.equals("null")) {
                            function = StringUtils.getScannedByLabel(ctx, getAttendeeName(scanner));
                        }

                        Attendee attendee = new Attendee(lead.getText("guid"), fullname, company, function, time, "");
                        attendee.setSearchText(searchtext);
                        attendees.add(attendee);

                    } else {
                        Attendee attendee = new Attendee(lead.getText("guid"), fullname, company, function, time, "");
                        attendee.setSearchText(searchtext);
                        attendees.add(attendee);
                    }
                }
            }
        }

        // The fragment may have been detached while the rows were built. Without a context, the
        // list and labels are left unchanged.
        Context context = getContext();
        if (context != null) {

            adapter = new Attendee.TCListObjectAdapter(getActivity(), attendees, R.drawable.icon_file);
            adapter.setItemLayout(R.layout.cell_tcobject_with_right_text);
            setListAdapter(adapter);

            // Header rows count too, so the empty-state view shows only when there are no leads at
            // all.
            getView().findViewById(R.id.no_content).setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);

            ViewStyler.setText(R.id.leadtracking_label_explain_scan_code, Localization.translateDeprecated(context, "leadtracking_label_explain_scan_code"), contentView);
            ViewStyler.setText(R.id.leadtracking_label_explain_email_leads, Localization.translateDeprecated(context, "leadtracking_label_explain_email_leads"), contentView);
        }
    }

    private void updateSyncState() {
        if (syncMenuItem == null)
            return;

        DatabaseHelper.countWhere("leads", "synced", "0");
    }

    /**
     * Gives "first last" only when both parts are present. A record with firstname "Ann" but no
     * name falls back to the username.
     */
    private String getAttendeeName(DataRecord rec) {
        if (rec.hasValue("firstname") && rec.hasValue("name"))
            return rec.getText("firstname") + " " + rec.getText("name");
        else
            return rec.getText("username");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume shows leads added by a scan or changed in another screen.
        updateSyncState();
        loadLeads();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Syncing asks for confirmation first. SyncNowListener acts on the confirm button, and
        // cancel does nothing.
        if (MENU_SYNC_ID == item.getItemId()) {

            SyncNowListener syncNowDialogClick = new SyncNowListener(this);

            AlertDialogs.showConfirmDialog(
                    getActivity(),
                    false,
                    "",
                    Localization.translateDeprecated(getContext(), "leadtracking_alert_message_not_synced"),
                    Localization.translateDeprecated(getContext(), "leadtracking_alert_button_sync_now"),
                    Localization.translateDeprecated(getContext(), "general_alert_button_cancel"),
                    syncNowDialogClick, null);
        } else if (item.getItemId() == MENU_SORT_ID) {

            // The title names the mode the next tap switches to. While sorting by time, the tap
            // switches to by-scanner, so the title becomes "sort by time".
            if (sortByTime) {
                item.setTitle(Localization.translateDeprecated(getContext(), "leadtracking_action_sort_by_time"));
            } else {
                item.setTitle(Localization.translateDeprecated(getContext(), "leadtracking_action_sort_by_scanner"));
            }

            sortByTime = !sortByTime;

            loadLeads();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so this fragment's onCreateOptionsMenu is called.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A user not logged in to the current event is sent to Login. Its result comes back with
        // request code 0, and onActivityResult finishes the activity if the user is still logged
        // out.
        if (!PreferenceHelper.isLoggedIn(getContext(), EventManager.getSession().getEventId())) {
            Intent loginIntent = Login.createIntent(getActivity());
            loginIntent.putExtra("homebutton", true);
            loginIntent.putExtra("restart", true);
            loginIntent.putExtra("eventid", EventManager.getSession().getEventId());
            startActivityForResult(loginIntent, 0);
        }

        Bundle args = getArguments();

        // An eventId from newInstance takes precedence, and the arguments are read only when it is
        // missing. The arguments bundle must then be present.
        if (eventId == null)
            eventId = args.getString("eventid");

        // onCreateView sets isLoaded when it reuses an existing view. Returning here avoids a
        // second dialog, duplicate action buttons and another sync.
        if (isLoaded) {
            return;
        }

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(Localization.translateDeprecated(getActivity(), "general_alert_message_loading"));
        progressDialog.setCancelable(false);

        ViewStyler.addActionItem(this, R.id.add_button, R.drawable.icon_qr, Localization.translateDeprecated(getContext(), "general_action_scan"), new ScanClickListener(this));
        ViewStyler.addActionItem(this, R.id.email_button, R.drawable.icon_email, Localization.translateDeprecated(getContext(), "general_action_mail"), new SendLeadsClickListener(this));

        if (!isScannerList) {
            // Only the own-leads list syncs on setup.
            LeadApi.syncLeads(getActivity(), syncListener, 64);
        }
    }

    /**
     * Keeps a scanned code as the user's lead, linked to the registrant whose badge it is (a bare
     * code or one with the usr prefix), and sends it; then the lead form opens when the module has
     * one, with the code as its lead code.
     */
    private void addLead(String code) {
        if (StringUtils.isBlank(code)) {
            return;
        }
        // Codes are matched with and without the usr prefix in either case. "usr123" looks up
        // "usr123" and "USR123". A plain "123" looks up "123", "usr123" and "USR123".
        String bare = code.startsWith("usr") || code.startsWith("USR") ? code.substring(3) : code;
        DataRecord registrant = DatabaseHelper.queryFirstRow("registrant", "scancode = ? OR scancode = ? OR scancode = ?",
                new String[]{code, "usr" + bare, "USR" + bare});
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("GMT"));
        ContentValues lead = new ContentValues();
        lead.put("guid", UUID.randomUUID().toString());
        lead.put("userid", PreferenceHelper.getUserId(getContext()));
        lead.put("eventid", eventId);
        lead.put("scannedcode", code);
        // When no registrant matches, the id "0" is stored, which onListItemClick reads as having
        // no linked registrant.
        lead.put("scannedregistrantid", registrant.getTextOrDefault("id", "0"));
        lead.put("extra", "");
        // The new lead is stored as unsynced and not deleted, so the next loadLeads lists it.
        lead.put("synced", "0");
        lead.put("deleted", "0");
        // Written in UTC with the pattern loadLeads parses.
        lead.put("timestampcreated", utc.format(new Date()));
        DatabaseHelper.insert("leads", lead);
        LeadApi.syncLeads(getActivity(), syncListener, 64);

        // The form is found through this screen's "launcherid" argument. Only when one exists is
        // FormFragment opened, with the scanned code as "barcode".
        DataRecord form = DatabaseHelper.findFirst("forms", "launcherid", getArguments().getString("launcherid", ""));
        if (form.hasValue("id")) {
            Intent i = new Intent();
            i.putExtra("formid", form.getText("id"));
            i.putExtra("barcode", code);
            Navigator.openScreen(getActivity(), i, FormFragment.class.getName(), form.getTextOrDefault("name", ""));
        }
    }

    /**
     * showName selects scanner-list mode.
     */
    public static LeadTrackingFragment newInstance(String eventId, boolean showName) {
        LeadTrackingFragment f = new LeadTrackingFragment();
        f.eventId = eventId;
        f.isScannerList = showName;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused contentView is detached from its old parent, because Android will not add a
        // view that still has a parent.
        ContentTracker.track(this, ContentTracker.buildRef("91", "list", null));
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_lead_tracking, container, false);
        } else {
            isLoaded = true;
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        Localization.setTextById(contentView, R.id.no_items, "leadtracking_label_no_items");

        return contentView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = l.getItemAtPosition(position);

        // The class is compared exactly, so only plain Attendee rows react to taps.
        if (item.getClass() == Attendee.class) {
            Attendee a = (Attendee) item;

            if (a.isHeader()) {
                return;
            }

            DataRecord lead = DatabaseHelper.findFirst("leads", "guid", a.getGuid());
            // True when the lead has no linked registrant, either missing or "0". A linked id with
            // no local registrant row falls back to this case below.
            boolean isAttendee = !lead.hasValue("scannedregistrantid") || lead.getText("scannedregistrantid").equals("0");

            // If a registrant is linked and stored locally, open its detail
            if (!isAttendee) {
                if (DatabaseHelper.countWhere("registrant", "id", lead.getText("scannedregistrantid")) > 0) {
                    Intent i = new Intent();
                    i.putExtra("id", lead.getText("scannedregistrantid"));
                    Navigator.openScreen(getActivity(), i, Navigator.REGISTRANT, Localization.translateDeprecated(getActivity(), "registrant_title_detail"));
                } else {
                    isAttendee = true;
                }
            }
            // A vCard code opens the attendee screen with the card text. Any other code opens the
            // lead screen with the code as "description". Both read scannedcode, not extra.
            if (isAttendee && lead.getTextOrDefault("scannedcode", "").startsWith("BEGIN:VCARD")) {
                String vcard = lead.getText("scannedcode");

                Intent i = new Intent();
                i.putExtra("vcard", vcard);
                Navigator.openScreen(getActivity(), i, Navigator.ATTENDEE, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));

            } else if (isAttendee){

                Intent i = new Intent();
                i.putExtra("description", lead.getText("scannedcode"));
                Navigator.openScreen(getActivity(), i, Navigator.LEAD, Localization.translateDeprecated(getActivity(), "lead_title_detail"));
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        new ActionBarHelper(this).addMenuItems(menu, inflater);

        if (isScannerList) {
            // The first title offers by-scanner sorting, matching sortByTime starting as true.
            MenuItem item = menu.add(0, MENU_SORT_ID, 0, Localization.translateDeprecated(getActivity(), "leadtracking_action_sort_by_scanner"));
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            item.setIcon(ViewStyler.getTintedDrawable(getActivity(), R.drawable.icon_sessionfilter, ThemeColors.getColor("navigationColor")));
        }

        updateSyncState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, or one with no data, adds nothing.
        if (requestCode == REQUEST_SCAN_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                addLead(data.getStringExtra("SCAN_RESULT"));
            }
        } else if (resultCode == 415) {
            if (data == null) {
                Bundle bundle = getArguments();
                Activity a = getActivity();
                if (a != null) {
                    Intent i = new Intent();

                    i.putExtra("eventid", eventId);

                    if (bundle != null)
                        i.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));

                    a.setResult(415, i);
                    a.finish();
                }
            }
        } else {
            // Any other result, such as the Login started in onActivityCreated, closes the
            // activity if the user is still not logged in to the event.
            if (!PreferenceHelper.isLoggedIn(getContext(), EventManager.getSession().getEventId())) {
                getActivity().finish();
            }
        }
    }


}
