/*
 * Shows the current user's travel details as a vertical list of inflated cells: hotels, flights
 * and plain information entries. On view creation it renders immediately from a local
 * DatabaseHelper query. It also starts a background request to "traveldetail/get", whose data is
 * saved through AttendeeStore, and renders again once that request finishes. Each render toggles
 * between an empty-state view and the list, then picks a cell layout per record from its
 * traveltype. The inflated content view is kept in the fragment and reused across later
 * onCreateView calls.
 */
package com.melvovio.app.modules.eventdetail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class TravelDetailsFragment extends BaseFragment{

    /**
     * The String result is the error message, or null on success or when no request was made.
     * onPostExecute ignores it and re-renders in every case.
     */
    private class GetTravelDetailsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {

            String error = null;
            // getContext() returns null once the fragment is detached; then no request is sent and
            // the task returns null.
            Context ctx = getContext();

            if (ctx != null) {
                DataRecord self = PreferenceHelper.getCurrentUser(ctx);

                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                // The request is keyed by the stored current user's id and the current event id
                // from EventManager.
                nvps.add(new BasicNameValuePair("registrantid", self.getText("id")));
                nvps.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
                String result = AppDataClient.request("traveldetail/get", nvps, ctx);

                try {
                    JSONObject json = new JSONObject(result);
                    // The status is compared as the string "200". On success, the "data" array is
                    // saved under "traveldetails"; otherwise the server's "error" text becomes the
                    // result.
                    if (json.getString("status").equals("200")) {
                        AttendeeStore.saveJsonArray("traveldetails", json.getJSONArray("data"));
                    } else {
                        error = json.getString("error");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // There was a connection or parse error
                    error = "Something went wrong";
                }
            }
            return error;
        }

        @Override
        protected void onPostExecute(String error) {
            super.onPostExecute(error);

            // Runs on the main thread after the request, so it re-renders from the local query
            // whether the request succeeded, failed or was skipped.
            renderTravelDetails();
        }
    }

    /**
     * Rebuilds the list from scratch on each call by removing all child views first. Calling it
     * twice, at view creation and after the request, therefore never duplicates cells.
     */
    private void renderTravelDetails() {
        Context ctx = getContext();
        View container = contentView.findViewById(R.id.container);
        // Does nothing when the fragment has no context, or when the container is missing or is
        // not a LinearLayout.
        if ((ctx != null) && (container != null) && (container instanceof LinearLayout)) {
            LinearLayout list = (LinearLayout) container;
            list.removeAllViews();

            // Selects rows for the current user's registrant id that have isdeleted '0'. They are
            // ordered by sortorder descending, with "+0" making the SQL compare it as a number
            // rather than as text, and then by name.
            List<DataRecord> tds = DatabaseHelper.selectRecords("traveldetails", "isdeleted = '0' AND registrantid", PreferenceHelper.getCurrentUser(ctx).getText("id"), "sortorder +0 DESC, name ASC");
            // With no rows, the no_content view and a localized message are shown and the list
            // view is hidden; with rows, the reverse.
            if(tds.size() == 0){
                contentView.findViewById(R.id.no_content).setVisibility(View.VISIBLE);
                contentView.findViewById(R.id.view).setVisibility(View.GONE);
                Localization.setTextById(contentView, R.id.no_items, "traveldetails_label_no_traveldetails");
            }else{
                contentView.findViewById(R.id.no_content).setVisibility(View.GONE);
                contentView.findViewById(R.id.view).setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < tds.size(); ++i) {
                DataRecord td = tds.get(i);

                // Only the first cell gets 40 px of top padding, and every cell gets 40 px at the
                // bottom; three cells are padded (top, bottom) as (40,40), (0,40), (0,40).
                int topPadding = 0;
                if(i == 0){
                    topPadding = 40;
                }

                // traveltype picks the layout: "hotel" and "flight" have their own cells, and any
                // other value falls through to the information cell.
                if(td.getText("traveltype").equals("hotel")){
                    View v = LayoutInflater.from(ctx).inflate(R.layout.cell_travel_details_hotel, null);
                    ImageView icon = (ImageView) v.findViewById(R.id.hotel_icon);
                    // Icons are tinted with the theme's buttonBackgroundColor so they match the
                    // app's button colour.
                    icon.setImageDrawable(ViewStyler.getTintedDrawable(ctx, R.drawable.icon_travel_hotel, ThemeColors.get("buttonBackgroundColor")));
                    ViewStyler.setText(R.id.title, td.getTextOrDefault("name", "-"), v);
                    ViewStyler.setText(R.id.cell_1_title, Localization.translateDeprecated(ctx, "traveldetails_label_checkindate"), v);
                    ViewStyler.setText(R.id.cell_2_title, Localization.translateDeprecated(ctx, "traveldetails_label_checkoutdate"), v);
                    // Check-in uses checkinfromdatetime and check-out uses checkouttodatetime,
                    // both formatted as local date-times.
                    ViewStyler.setText(R.id.cell_1_text, AppDateFormatter.toLocalDateTime(ctx, td.getText("checkinfromdatetime")), v);
                    ViewStyler.setText(R.id.cell_2_text, AppDateFormatter.toLocalDateTime(ctx, td.getText("checkouttodatetime")), v);
                    v.setPadding(0, topPadding, 0, 40);
                    list.addView(v);
                }else if (td.getText("traveltype").equals("flight")){
                    View v = LayoutInflater.from(ctx).inflate(R.layout.cell_travel_details_plane, null);
                    ImageView icon = (ImageView) v.findViewById(R.id.flight_icon);

                    // Only "inbound" counts as arriving; any other flighttype is treated as
                    // departing for the icon, the subtitle and the date cell alike.
                    if(td.getText("flighttype").equals("inbound")){
                        icon.setImageDrawable(ViewStyler.getTintedDrawable(ctx, R.drawable.icon_travel_arrive, ThemeColors.get("buttonBackgroundColor")));
                    }else{
                        icon.setImageDrawable(ViewStyler.getTintedDrawable(ctx, R.drawable.icon_travel_leave, ThemeColors.get("buttonBackgroundColor")));
                    }
                    // The title is origin, the localized "to" label and destination, with "-" for
                    // a missing end; origin "BRU" without a destination gives "BRU <to label> -".
                    ViewStyler.setText(R.id.title, td.getTextOrDefault("flightorigin", "-") + " " + Localization.translateDeprecated(ctx, "traveldetails_label_to") + " " + td.getTextOrDefault("flightdestination", "-"), v);
                    if(td.getText("flighttype").equals("inbound")){
                        ViewStyler.setText(R.id.subtitle, AppDateFormatter.toLocalDateTime(ctx, td.getText("arrivaldatetime")), v);

                    }else{
                        ViewStyler.setText(R.id.subtitle, AppDateFormatter.toLocalDateTime(ctx, td.getText("departuredatetime")), v);
                    }

                    ViewStyler.setText(R.id.cell_1_title, Localization.translateDeprecated(ctx, "traveldetails_label_time"), v);
                    ViewStyler.setText(R.id.cell_2_title, Localization.translateDeprecated(ctx, "traveldetails_label_airline"), v);
                    ViewStyler.setText(R.id.cell_3_title, Localization.translateDeprecated(ctx, "traveldetails_label_flightnumber"), v);

                    // The date cell shows only the date part of the arrival or departure time. It
                    // shows "-" when formatting yields an empty string.
                    String dateText = "";
                    if(td.getText("flighttype").equals("inbound")){
                        dateText = AppDateFormatter.toLocalDate(ctx, td.getText("arrivaldatetime"));
                    }else{
                        dateText = AppDateFormatter.toLocalDate(ctx, td.getText("departuredatetime"));
                    }
                    if(dateText.equals("")){
                        dateText = "-";
                    }
                    ViewStyler.setText(R.id.cell_1_text, dateText, v);
                    ViewStyler.setText(R.id.cell_2_text, td.getTextOrDefault("airline", "-"), v);
                    ViewStyler.setText(R.id.cell_3_text, td.getTextOrDefault("flightnumber", "-"), v);

                    v.setPadding(0, topPadding, 0, 40);
                    list.addView(v);
                }else{
                    // The fallback cell shows only the record's description with an information
                    // icon, and has no date fields.
                    View v = LayoutInflater.from(ctx).inflate(R.layout.cell_travel_details_information, null);
                    ViewStyler.setText(R.id.information_text, td.getText("description"), v);
                    ImageView icon = (ImageView) v.findViewById(R.id.information_icon);
                    icon.setImageDrawable(ViewStyler.getTintedDrawable(ctx, R.drawable.icon_travel_info, ThemeColors.get("buttonBackgroundColor")));
                    v.setPadding(0, topPadding, 0, 40);
                    list.addView(v);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The task starts first, but its onPostExecute is queued on the main thread, so it can
        // only run after this method's own render has finished.
        new GetTravelDetailsTask().execute();

        renderTravelDetails();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Reports this fragment to ContentTracker with content built from "90" and "detail" each
        // time the activity is created.
        ContentTracker.track(this, ContentTracker.createContent("90", "detail", null));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only on the first call. Later calls reuse the same view, set
        // isLoaded, and detach it from its old parent, since Android throws if a view that already
        // has a parent is added again.
        if (DeviceUtils.isMissing(contentView)) {
            contentView = inflater.inflate(R.layout.fragment_travel_details, container, false);
        } else {
            isLoaded = true;
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }
}
