/*
 * Shows registrants in one check-in state, 0 checked in, 1 currently in or 2 checked out, for an
 * event or a session. newIntent packs the type and parent into extras. onCreateView unpacks them
 * from the host activity's intent. onViewCreated starts a "get_list" background task that empties
 * tmp_checkins and refetches it from a server endpoint chosen by type, and onPostExecute then
 * reloads the list. buildQuery supplies the SQL: in offline usage it reads the persisted checkins
 * table, and otherwise it reads tmp_checkins.
 */
package com.melvovio.app.modules.checkin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.views.ActionBarHelper;

public class CheckinListFragment2 extends RegistrantListFragment implements
        BackgroundTaskUtil.IBackgroundTask, ActionBarHelper.TextChangedListener {
    /**
     * A blank parenttype means the whole current event, so parentid is then replaced by the
     * EventManager event id even if the caller passed one. Only "session" goes into the sessionId
     * extra. Any other type, such as "event", is stored as eventId, which onCreateView treats as
     * an event parent.
     */
    public static Intent newIntent(int checkinType, String parenttype, String parentid) {
        Intent intent = new Intent();
        intent.putExtra("checkinType", checkinType);
        
        if(StringUtils.isBlank(parenttype)) {
            parenttype = "event";
            parentid = EventManager.getInstance().getEventId();
        }
        
        if(parenttype.equals("session")) {
            intent.putExtra("sessionId", parentid);
        } else {
            intent.putExtra("eventId", parentid);
        }
        return intent;
    }
        
    
    /**
     * Filled in onCreateView. Whether it is blank decides event versus session in buildQuery and
     * doInBackground.
     */
    private String sessionId;
    private String eventId;
    /**
     * 0 checked in, 1 currently in, 2 checked out, matching the endpoint choice in doInBackground;
     * it is 0 when the extra is missing.
     */
    private int checkinType;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Extras come from the activity's intent, not from fragment arguments, so the intent built
        // by newIntent must be the one that started the hosting activity. Without an activity or
        // intent, the fields keep their defaults.
        Activity act = getActivity();
        if(act != null) {
            Intent intent = act.getIntent();
            if(intent!=null) {
                sessionId = intent.getStringExtra("sessionId");
                eventId = intent.getStringExtra("eventId");
                checkinType = intent.getIntExtra("checkinType",0);
                // Example: sessionId "" and eventId "7" give parentType "event" and parentId "7";
                // sessionId "3" gives "session" and "3".
                if (StringUtils.isBlank(sessionId)) {
                    parentType = "event";
                    parentId = eventId;
                }
                else {
                    parentType = "session";
                    parentId = sessionId;
                }
            }
        }
        
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected String buildQuery() {
       
        // This local variable shadows the eventId field and holds the EventManager event. It is
        // used for the offline check and as the checkins.eventid filter, even when the list was
        // opened for a session.
        String eventId = EventManager.getInstance().getEventId();
        // In offline usage the query reads the persisted checkins table. Otherwise the final
        // return reads tmp_checkins, which doInBackground refills.
        if (PrefsHelper.OfflineCheckIn.isOfflineUsage(getHostContext(), eventId)) {
            // Currently-in case: rows are grouped per registrant, the HAVING clause filters on
            // action 'checkin', and the result is ordered newest timestamp first.
            if (checkinType == 1) {
                // Currently In Case
                String newParentType;
                String newParentId;
                
                // newParentType and newParentId repeat the parentType/parentId rule from
                // onCreateView, recomputed from sessionId.
                if (StringUtils.isBlank(sessionId))
                {
                    newParentType = "event";
                }
                else
                {
                    newParentType = "session";
                }
                
                if (StringUtils.isBlank(sessionId))
                {
                    newParentId = eventId;
                }
                else
                {
                    newParentId = sessionId;
                }
                
                // Only the event variant limits rows to the CheckinScanner period window; the
                // session variant filters by parent alone. Values are spliced in by String.format,
                // with ids unquoted and the type and timestamps in single quotes.
                if (newParentType.equalsIgnoreCase("event"))
                    return String .format("SELECT registrant.id, " +
                                    "IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                    "registrant.company, registrant.imageurl, checkins.scancode " +
                                    "FROM registrant " +
                                    "INNER JOIN checkins ON checkins.registrantid = registrant.id " +
                                    "WHERE checkins.eventid = %1$s " +
                                    "AND checkins.timestamp > '%2$s' " +
                                    "AND checkins.timestamp < '%3$s' " +
                                    "AND checkins.parenttype = '%4$s' " +
                                    "AND checkins.parentid = %5$s " +
                                    "GROUP BY  checkins.registrantid " +
                                    " HAVING" +
                                    " MAX(timestamp)" +
                                    " AND action = 'checkin' " +
                                    "ORDER BY timestamp DESC",
                                    eventId, CheckinData.CheckinScanner.getPeriodStart(), CheckinData.CheckinScanner.getPeriodEnd(), newParentType,
                                    newParentId);
                else
                    return String .format("SELECT registrant.id, " +
                                    "IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                    "registrant.company, registrant.imageurl, checkins.scancode " +
                                    "FROM registrant " +
                                    "INNER JOIN checkins ON checkins.registrantid = registrant.id " +
                                    "WHERE checkins.eventid = %1$s " +
                                    "AND checkins.parenttype = '%2$s' " +
                                    "AND checkins.parentid = %3$s " +
                                    "GROUP BY  checkins.registrantid " +
                                    " HAVING" +
                                    " MAX(timestamp)" +
                                    " AND action = 'checkin' " +
                                    "ORDER BY timestamp DESC",
                                    eventId, newParentType, newParentId);
            } 
            else 
            {
                // Check In and Check Out Case
                String action = (checkinType == 0) ? "checkin" : "checkout";
                // Check-in and check-out case: checkinType 0 filters on action 'checkin', and any
                // other value reaching here, such as 2, filters on 'checkout'. There is one row
                // per registrant, sorted by surname and then first name.
                String newParentType;
                String newParentId;
                
                if (StringUtils.isBlank(sessionId))
                {
                    newParentType = "event";
                }
                else
                {
                    newParentType = "session";
                }
                
                if (StringUtils.isBlank(sessionId))
                {
                    newParentId = eventId;
                }
                else
                {
                    newParentId = sessionId;
                }
            
                // The positional specifiers use arguments 1, 2, 5 and 6, so the period start and
                // end are evaluated but have no condition in this query.
                return String.format("SELECT registrant.id, " +
                                  "IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                                  "registrant.company, registrant.imageurl, checkins.scancode " +
                                  "FROM registrant " +
                                  "INNER JOIN checkins ON checkins.registrantid = registrant.id " +
                                  "WHERE checkins.eventid = %1$s " +
                                  "AND checkins.action = '%2$s' " +
                                  "AND checkins.parenttype = '%5$s' " +
                                  "AND checkins.parentid = %6$s " +
                                  "GROUP BY checkins.registrantid " +
                                  "ORDER BY registrant.name ASC," +
                                  "registrant.firstname  ASC",
                                  eventId, action, CheckinData.CheckinScanner.getPeriodStart(),
                                  CheckinData.CheckinScanner.getPeriodEnd(), newParentType, newParentId);
            }
        }
        // Online path: tmp_checkins is aliased as checkins so the column list matches the offline
        // queries. The eventId argument has no specifier, so String.format ignores it.
        return String.format(
                        "SELECT registrant.id, IFNULL(registrant.firstname, '') || ' ' || IFNULL(registrant.name, '') AS name, " +
                        "registrant.company, registrant.imageurl, checkins.scancode FROM registrant " +
                        "INNER JOIN tmp_checkins as checkins ON checkins.registrantid = registrant.id ORDER BY registrant.firstname, registrant.name", eventId);
    }

    /**
     * Disables the inherited sync option and all-registrants mode, which the fragment lifecycle
     * sets before onCreateView.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        showSyncOption = false;
        showAllRegistrants = false;
    }
    

    @Override public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        
        final String subfix = "93";

        // Reports this screen to ContentTracker as a "list" view under the fixed subfix value.
        ContentTracker.track(this,
                                ContentTracker.buildContent(subfix, "list", null));
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each view creation starts a new fetch. This fragment serves as the task handler, and the
        // callbacks below branch on the task name "get_list".
        BackgroundTaskUtil.execute(this, this, "get_list", null);
    }

    @Override public void onPreExecute(String taskName) {
        // loadingDialog is inherited and may be null; other task names show no dialog here.
        if ("get_list".equals(taskName) && (loadingDialog != null))
            loadingDialog.show();
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // searchView must have been created by super.onCreateOptionsMenu, because it is
        // dereferenced right after.
        this.searchView.setOnQueryTextListener(new SearchTextListener(this));
    }

    /**
     * For "get_list" this runs the fetch and returns null; every other task name is delegated to
     * the superclass.
     */
    @Override public Object doInBackground(final String taskName, Object input) {
        if ("get_list".equals(taskName)) {
            String newParentType;
            String newParentId;
            
            if (StringUtils.isBlank(sessionId))
            {
                newParentType = "event";
                newParentId = eventId;
            }
            else
            {
                newParentType = "session";
                newParentId = sessionId;
            }
            
            // Emptied before the request because the online query in buildQuery reads tmp_checkins
            // with no filter, so leftover rows from another list type would show up.
            Database.DatabaseHelper.clearTable("tmp_checkins");
            String endpoint;
            // Any checkinType other than 0 or 2, including 1, uses the currently-in endpoint.
            if (checkinType == 0) // checked in
            {
                endpoint = "checkin/checkedInRegistrants";
            } 
            else if (checkinType == 2) //checked out
            {
                endpoint = "checkin/checkedOutRegistrants";
            }
            else //currently in
            {
                endpoint = "checkin/currentlyInRegistrants";
            }
            // Key columns used to match existing registranteseatingdata rows when the response is
            // applied.
            String[] updateClause = new String[] {"registrantid", "tableid", "seatnumber" };
            RequestBuilder requestBuilder = new RequestBuilder(getHostContext(), endpoint);
            requestBuilder.addParam("parenttype", newParentType);
            requestBuilder.addParam("parentid", newParentId);
            requestBuilder.addParam("lastsynctimestamp", "0");
            requestBuilder.addParam("pagesize", "500");
            requestBuilder.addParam("lang", DeviceInfo.getLanguage(getHostContext(), eventId));
            requestBuilder.enableParsing();
            requestBuilder.enableTmpTables();
            // The response field eseating is stored as registranteseatingdata. The update clauses
            // name the key columns for matching existing rows there and in registrantcategory.
            requestBuilder.addFieldMapping("eseating", "registranteseatingdata");
            requestBuilder.addUpdateClause("registranteseatingdata", "registrantid =? AND tableid =? AND seatnumber=?", updateClause);
            requestBuilder.addUpdateClause("registrantcategory", "registrantid =? AND categoryid =?", new String[] { "registrantid", "categoryid" });
            // The request runs inside this call, so the list reload waits for onPostExecute.
            requestBuilder.runSync();
        } else {
            return super.doInBackground(taskName, input);
        }
        return null;
    }

    @Override public void onPostExecute(String taskName, Object input) {
        if ("get_list".equals(taskName))
        {
            // Reloading happens only after the fetch, so the list reflects the refilled table;
            // this also closes the dialog opened in onPreExecute.
            loadRegistrants();
            if (loadingDialog != null) loadingDialog.dismiss();
        } else {
            super.onPostExecute(taskName, input);
        }
    }
    
    @Override
    public void onTextChanged(CharSequence text, int position) {
        // Filters by the whole current text on each change.
        filterRegistrants(text.toString());
    }

    /**
     * Submitting adds nothing, because filtering already follows each text change.
     */
    @Override
    public void onQueryTextSubmit(String query) {
        
    }
}
