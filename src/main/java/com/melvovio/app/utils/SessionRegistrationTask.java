/*
 * Registers the holder's item in the user's program on the server, then updates local state. It
 * first posts a salted personal hash with the ids, decides success from the reply, and on success
 * inserts a persprog row. Whatever the result, it then refreshes every session's isfull flag from
 * the availability endpoint. It finishes by either sending the error text through handler and
 * closing the progress dialog, or scheduling a reminder, signalling updateHandler and logging the
 * add.
 */
package com.melvovio.app.utils;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class SessionRegistrationTask implements Runnable {

	final PersonalProgramManager holder;
	final Handler handler;
	final ProgressDialog progressDialog;
	final Handler updateHandler;

	public SessionRegistrationTask(PersonalProgramManager holder, Handler handler,
			ProgressDialog progressDialog, Handler updateHandler) {
		this.holder = holder;
		this.handler = handler;
		this.progressDialog = progressDialog;
		this.updateHandler = updateHandler;
	}

	@Override
	public void run() {
		String salt = SaltProvider.getSalt();
				// The parts are joined without separators. The same user id is also sent below as
				// a plain parameter.
				String raw = "tcadm" + salt
						+ UserUtils.PreferenceHelper.getUserId(holder.context)
						+ holder.type + holder.itemId;

				String payload = TextFormatter.hash(raw);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appid", AppConfig.appId));
				params.add(new BasicNameValuePair("userid",
						UserUtils.PreferenceHelper.getUserId(holder.context)));
				params.add(new BasicNameValuePair("externaluserid", ""));
				params.add(new BasicNameValuePair("personalhash", payload));
				params.add(new BasicNameValuePair("eventid", holder.eventId));
				params.add(new BasicNameValuePair("object", "session"));
				params.add(new BasicNameValuePair("objectid", holder.itemId));
				String response = AppDataClient.postString("myprogram/add", params,
						holder.context);
				// The request counts as a success in three cases: the exact reply "true", any
				// integer reply such as "42", or JSON whose status is 200.
				boolean isSuccess = response.equals("true");
				try {
					// a numeric response also counts as success
					Integer.parseInt(response);
					isSuccess = true;

				} catch (Exception e) {
				}
				try {
					JSONObject jsonObject = new JSONObject(response);

					// A non-200 status stores the server's "error" text in holder.title, which the
					// failure branch later sends as the message. For a reply that is not JSON,
					// title is left unchanged.
					if (jsonObject.has("status")
							&& jsonObject.getInt("status") != 200)
						holder.title = jsonObject.getString("error");

					if (jsonObject.has("status")
							&& jsonObject.getInt("status") == 200) {
						isSuccess = true;
					}
				} catch (Exception e) {

				}
				if (isSuccess) {
					String attendeeId = UserUtils.PreferenceHelper.getAttendeeId(holder.context);

					ContentValues cv = new ContentValues();
					// The column name is built from the type, e.g. session gives "sessionid",
					// which the persprog join in ScheduleToggleClickListener relies on.
					cv.put(holder.type.toString() + "id", holder.itemId);
					cv.put("eventid", holder.eventId);
					// A missing attendee id is stored as the text "null", not as SQL NULL.
					cv.put("attendeeid", attendeeId == null ? "null" : attendeeId);

					Database.DatabaseHelper.insert("persprog", cv);
				}

				// The availability refresh runs even when registration failed.
				List<NameValuePair> params2 = new ArrayList<NameValuePair>();
				params2.add(new BasicNameValuePair("appid", AppConfig.appId));
				params2.add(new BasicNameValuePair("eventid", holder.eventId));
				response = AppDataClient.postString("myprogram/sessionAvailability",
						params2, holder.context);

				try {
					JSONObject json = new JSONObject(response);
					if (json.has("status") && json.getInt("status") == 200
							&& json.has("data")) {
						JSONArray data = json.getJSONArray("data");
						for (int i = 0; i < data.length(); i++) {
							JSONObject session = data.getJSONObject(i);
							ContentValues cv = new ContentValues();
							cv.put("isfull", session.getString("isfull"));
							// Each returned session updates its own row by escaped id. An
							// exception midway keeps the rows already updated and is only printed.
							Database.DatabaseHelper.update("sessions", cv, "id = "
									+ DatabaseUtils.sqlEscapeString(session.getString("id")));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (!isSuccess) {
					Message msg = new Message();
					Bundle data = new Bundle();
					// The receiving handler must read this exact key.
					data.putString("registrationErrorMessage", holder.title);
					msg.setData(data);
					handler.sendMessage(msg);

					// In this method, only the failure branch dismisses the dialog.
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
				} else {
					// The reminder is scheduled only after the local row exists.
					holder.scheduleSessionNotification(holder.context, holder.itemId, holder.eventId);

					updateHandler.sendEmptyMessage(0);

					Analytics.INSTANCE.logEvent("addpersprog", "persprog",
							holder.itemId);
				}
	}
}
