/*
 * Background task that refreshes the local checkincount table for the current event from the
 * server, then notifies observers. doInBackground posts the event id to "checkin/checkincount"; on
 * status 200 it deletes that event's rows and parses each element of "data" into the table. It
 * returns null on success and an error message otherwise, and onPostExecute broadcasts
 * "<package>.checkin_count_updated" whenever a context exists before routing the result to the
 * optional listener.
 */
package com.melvovio.app.modules.checkin.scancode;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.melvovio.app.listeners.CheckinCountListener;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AttendeeParser;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.PrefsHelper;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinCountTask extends AsyncTask<Void, Boolean, String>
{
    Context context;
    CheckinCountListener listener;

    /**
     * Without a listener, only the broadcast announces completion.
     */
    public CheckinCountTask(Context context)
    {
        this.context = context;
        this.listener = null;
    }

    public CheckinCountTask(Context context, CheckinCountListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (listener != null)
            listener.onCountStart();
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // Sent on error as well as on success.
        if (context != null) {
            Intent intent = new Intent(context.getPackageName() + ".checkin_count_updated");
            context.sendBroadcast(intent);
        }

        if (listener != null) {
            // A null result counts as success, including the offline case where nothing was
            // fetched.
            if (result != null) {
                listener.onCountError(result);
            } else {
                listener.onCountSuccess();
            }
        }
    }

    @Override
    protected String doInBackground(Void... voids)
    {
        // In offline check-in mode no request is made and null is returned, which onPostExecute
        // reports as success.
        if (PrefsHelper.OfflineCheckIn.isOfflineUsage(context, EventManager.getInstance().getEventId())) return null;

        String errorMessage = null;
        if (context != null)
        {
            String feedURL = "checkin/checkincount";
            List<NameValuePair> request = new ArrayList<NameValuePair>();
            String eventId = EventManager.getInstance().getEventId();
            request.add(new BasicNameValuePair("eventid", eventId));

            String responseString = AppDataClient.postString(feedURL, request, context);

            try
            {
                JSONObject jsonObject = new JSONObject(responseString);
                if (jsonObject.has("status") && jsonObject.getInt("status") == 200)
                {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Old rows are deleted only after a 200 response, so a failed request keeps
                    // the previous counts.
                    DatabaseHelper.deleteRows("checkincount", "eventid", eventId);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        AttendeeParser.parse("checkincount", jsonArray.getJSONObject(i));
                    }
                }
                else if (jsonObject.has("error"))
                {
                    errorMessage = jsonObject.getString("error");
                }
                else
                {
                    // Neither status 200 nor an "error" key: a generic message is returned.
                    errorMessage = "Something went wrong";
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                errorMessage = e.getLocalizedMessage();
            }
        }

        return errorMessage;
    }
}
