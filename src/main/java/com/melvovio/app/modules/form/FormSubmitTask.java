package com.melvovio.app.modules.form;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppConfig.Dev;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AttendeeStore;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BackgroundTaskUtil.IBackgroundTask;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtil;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>This is form submission task.
 * It provides methods to,<br/><ul>
 * <li>Save form submission to db</li>
 * <li>Submit all pending form to server</li>
 * </ul></p>
 */
public class FormSubmitTask implements IBackgroundTask {

	/**
	 * Preferences are scoped per app and per current event, so sticky values and clearPreferences
	 * only touch the event active at call time.
	 */
	private static SharedPreferences getPreferences(Context context) {
		EventManager eventManager = EventManager.getInstance();
		String eventId = eventManager.getEventId();
		String keyPrefix = "Form_" + AppConfig.appId + "_";
		String preferenceKey = keyPrefix + eventId;
		return context.getSharedPreferences(preferenceKey,
				Context.MODE_PRIVATE);
	}

	private final String keyPrefix = "stickyvalue_";
	private final String taskName = "TASK_FORM_SUBMISSION";

	@Override
	public Object doInBackground(String operation, Object data) {
		if (data instanceof Context) {
			Context context = (Context) data;
			// check for pending form and submit them to server
			submitPendingForms(context);
		}
		return null;
	}

	/**
	 * Rows are replaced per screen: the first field seen for a screen id deletes that screen's
	 * stored fields, later fields of the same screen are only added. A null or empty array leaves
	 * the table untouched.
	 */
	private void saveFormFields(JSONArray response) {
		ArrayList<String> screenIds = new ArrayList<String>();
		final int fieldCount = response == null ? 0 : response.length();
		for (int i = 0; i < fieldCount; i++) {
			JSONObject item = response.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// get form screen id
			String screenId = item.optString("formscreenid");

			// if this the first field of screen then delete old record
			if (!screenIds.contains(screenId)) {
				DatabaseHelper.delete("formfields", "formscreenid=?",
						new String[] { screenId });
				screenIds.add(screenId);
			}

			try {
				// order_value copies sortorder as a string; optString gives "" when sortorder is
				// absent.
				item.put("order_value", item.optString("sortorder"));
			} catch (JSONException e) {
				Dev.logWithTag("Form", "Error while parsing form field data");
			}

			// save field detail
			AttendeeStore.save("formfields", item);
		}
	}

	/**
	 * <p>This method submit all pending form submission.</p>
	 * @param context
	 */
	private void submitPendingForms(Context context) {

		// get all pending submission from db
		List<DataRecord> recordList = DatabaseHelper.queryListByColumn(
				"formsubmissionV1",
				"submitted", "0");
		if (recordList == null || recordList.isEmpty()) {
			Dev.logWithTag("Form", "No pending submission found");
			return;
		}

		// submit each form to server
		for (DataRecord record : recordList) {

			String eventId = record
					.getText("eventid");
			String deviceId = record.getText("deviceId");
			String formId = record.getText("formid");
			String anonymous = record.getText("anonymous");
			// submit to server
			JSONArray formData = null;
			try {
				// A missing or malformed formData string leaves formData null, and the row is
				// skipped.
				formData = new JSONArray(
						record
						.getText("formData"));
				final int len = formData.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							JSONObject fieldObj = formData.optJSONObject(i);
							if (fieldObj == null) {
								continue;
							}
							// Flagged values hold something ImageUtil turns into Base64; the flag
							// is removed once encoded so the server never sees it. Blank values
							// keep the flag.
							boolean shouldEncode = fieldObj.optBoolean("KEY_FORM_ENCODE_FIELD_VALUE", false);
							if (shouldEncode) {
								String fieldValue = fieldObj.optString("value", "");
								if (StringUtils.isBlank(fieldValue)) {
									continue;
								}
								fieldObj.put("value", ImageUtil.encodeImageBase64(fieldValue));
								fieldObj.remove("KEY_FORM_ENCODE_FIELD_VALUE");
							}
						} catch (JSONException e) {
							Dev.logWithTag("Form", "Error while adding form data : " + e.getMessage());
						}									
					}
				}
			} catch (JSONException e) {
				Dev.logWithTag("Form",
						"Error while getting pending submission : "
								+ e.getMessage());
			}
			
			String launcherId = record
					.getText("launcherid");
			String linkedObjectId = record
					.getText("linkedObjectId");
			if (formData == null) {
				continue;
			}
			// postForm returns a JSONObject or null, never a Boolean.
			Object status = postForm(context, eventId, formId, formData, deviceId, launcherId, linkedObjectId, anonymous);

			// A status of "1" in the returned object marks the submission as accepted.
			if (status instanceof JSONObject
					&& "1".equals(((JSONObject) status).optString("status"))) {
				Analytics.tracker.track("submittedform", "form", formId);
				// update status locally
				String id = record.getText("id");
				String where = "id" + "=?";
				String[] whereArgs = new String[] { id };
				ContentValues values = new ContentValues();
				values.put("submitted", "1");
				DatabaseHelper.update("formsubmissionV1", values,
						where, whereArgs);
			}
		}
	}

	/**
	 * launcherId is accepted but not stored; only linkedObjectId is written into the form object.
	 * A null item reaches AttendeeStore.save as is.
	 */
	private void saveForm(JSONObject item, String launcherId, String linkedObjectId) {
		try {
			item.put("linkedObjectId", linkedObjectId);
		} catch (JSONException e) {
		}
		// save form detail
		AttendeeStore.save("forms", item);
	}

	private void saveFormFieldOptions(JSONArray response) {
		ArrayList<String> fieldIds = new ArrayList<String>();
		final int len = response == null ? 0 : response.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = response.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// get form field id
			String fieldId = item.optString("formfieldid");
			// if this the first field option then delete old record
			if (!fieldIds.contains(fieldId)) {
				DatabaseHelper.delete("formfieldoptions", "formfieldid=?",
						new String[] { fieldId });
				fieldIds.add(fieldId);
			}

			// save field option detail
			AttendeeStore.save("formfieldoptions", item);
		}
	}

	private void saveFormScreens(JSONArray response) {
		ArrayList<String> formIds = new ArrayList<String>();
		final int len = response == null ? 0 : response.length();
		for (int i = 0; i < len; i++) {
			JSONObject item = response.optJSONObject(i);
			if (item == null) {
				continue;
			}
			// get form id
			String formId = item.optString("formid");

			// if this the first screen of form then delete old record
			if (!formIds.contains(formId)) {
				DatabaseHelper.delete("formscreens", "formid=?",
						new String[] { formId });
				formIds.add(formId);
			}

			try {
				item.put("order_value", item.optString("sortorder"));
			} catch (JSONException e) {
				Dev.logWithTag("Form", "Error while parsing form screen data");
			}

			// save screen detail
			AttendeeStore.save("formscreens", item);
		}
	}

	/**
	 * Only one submission task runs at a time, keyed by taskName. The application context is
	 * passed so the task does not hold an Activity.
	 */
	public void startSubmission(Context context) {
		// check if submission is already running

		if (BackgroundTaskUtil.isRunning(taskName)) {
			Dev.logWithTag("Form", "Form submission is already in progress");
			return;
		}
		BackgroundTaskUtil.runTask(this, taskName,
				context.getApplicationContext());
	}

	public void clearPreferences(Context context) {
		SharedPreferences.Editor editor = getPreferences(context).edit();
		editor.clear().commit();
	}

	/**
	 * <p>This method invoked when user submit form.
	 * This forwards form data which is in json format to server.</p>
	 * @param context
	 * @param formId
	 * @param screens
	 * @param launcherId
	 * @param linkedObjectId
	 * @param anonymous
	 * @return submission status object, or null
	 */
	public Object submitFormData(Context context, String formId, HashMap<Integer, JSONArray> screens, String launcherId, String linkedObjectId, String anonymous) {
		
		if (StringUtils.isBlank(formId)) {
			return null;
		}
		
		if (screens == null || screens.isEmpty()) {
			return null;
		}
		
		// all screen field data
		JSONArray allFields = new JSONArray();
		for (Integer screen : screens.keySet()) {
			JSONArray fields = screens.get(screen);
			if (fields == null) {
				continue;
			}
			final int len = fields.length();
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					try {
						JSONObject fieldObj = fields.getJSONObject(i);
						boolean shouldEncode = fieldObj.optBoolean("KEY_FORM_ENCODE_FIELD_VALUE", false);
						if (shouldEncode) {
							String fieldValue = fieldObj.optString("value", "");
							// A flagged field with a blank value is skipped entirely and not sent.
							if (StringUtils.isBlank(fieldValue)) {
								continue;
							}
							fieldObj.put("value", ImageUtil.encodeImageBase64(fieldValue));
							fieldObj.remove("KEY_FORM_ENCODE_FIELD_VALUE");
						}
						allFields.put(fieldObj);
					} catch (JSONException e) {
						Dev.logWithTag("Form", "Error while adding form data : " + e.getMessage());
					}									
				}
			}
		}
		
		// post form
		EventManager eventManager = EventManager.getInstance();
		return postForm(context, eventManager.getEventId(), formId, allFields, DeviceInfo.getDeviceId(context), launcherId, linkedObjectId, anonymous);
	}
	
	/**
	 * <p>This method returns the sticky value stored for a field.</p>
	 * @param context
	 * @param fieldId
	 * @return
	 */
	public String getStickyValue(Context context, String fieldId) {
		return getPreferences(context).getString(keyPrefix + fieldId, "");
	}
	
	/**
	 * <p>This method returns form launcher form.</p>
	 * @param context
	 * @param launcherId
	 * @return
	 */
	public DataRecord getLauncherForm(Context context, String launcherId) {
		if (StringUtils.isBlank(launcherId)) {
			return null;
		}
		// check if form allow multiples submission
		boolean isAllowedToSubmit = true;
		DataRecord formRecord = DatabaseHelper.query("forms", "launcherid=?", new String[] { launcherId });
		// Assumes query never returns null; the linked variant guards against null, this one does
		// not.
		if (formRecord.hasValue("id")) {
			String isMultipleSubmissionAllowed = formRecord.getTextOrDefault("allowmutliplesubmissions", "no");
			if (!isMultipleSubmissionAllowed.equals("yes")) {
				// check if already submitted
				// check if this request is from registered user
				String registrantId = UserUtils.PreferenceHelper.getRegistrantId(context);
				String where = "";
				String[] args = null;
				if (StringUtils.isBlank(registrantId)) {
					where = "eventid=? AND launcherid=? AND registrantid IS NULL";
					args = new String[] { EventManager.getInstance().getEventId(), launcherId };
				} else {
					where = "eventid=? AND launcherid=? AND registrantid=?";
					args = new String[] { EventManager.getInstance().getEventId(), launcherId, registrantId };
				}
				DataRecord submissionRecord = DatabaseHelper.query("formsubmissionV1", where, args);
				if (submissionRecord.hasValue("formid")) {
					// already submitted
					isAllowedToSubmit = false;
				}
			}
		}

		// get form detail from server		
		BasicNameValuePair param = new BasicNameValuePair("launcherid", launcherId);
		JSONObject formObj = fetchForm(context, param);
		// When offline or the server fails, the cached row is returned, which may be empty if
		// nothing was stored before.
		if (formObj == null) {
			formRecord = DatabaseHelper.queryByColumn("forms", "launcherid", launcherId);
			if (!isAllowedToSubmit) {
				formRecord.values.put("KEY_ALREADY_SUBMITTED", "1");
			}
			return formRecord;
		}
		
		// saveForm receives "" as linkedObjectId, so launcher forms get an empty linkedObjectId
		// column.
		boolean saved = parseFormResponse(formObj, launcherId, "");
		if (saved) {
			formRecord = DatabaseHelper.queryByColumn("forms", "launcherid", launcherId);
			if (!isAllowedToSubmit) {
				formRecord.values.put("KEY_ALREADY_SUBMITTED", "1");
			}
			return formRecord;
		} else {
			return null;
		}
	}
	
	/**
	 * <p>This method download linked form based on id passed.</p>
	 * @param context
	 * @param linkedObjectId
	 * @return
	 */
	public DataRecord getLinkedForm(Context context, String linkedObjectId) {
		
		if (StringUtils.isBlank(linkedObjectId)) {
			return null;
		}
		// check if form allow multiples submission
		boolean isAllowedToSubmit = true;
		DataRecord formRecord = DatabaseHelper.query("forms", "linkedObjectId=?", new String[] { linkedObjectId });
		if (formRecord == null || !formRecord.hasValue("id")) {
			// form is looked up through the linked object record
			DataRecord lookupRecord = DatabaseHelper.queryByColumn("linkedobject", "id", linkedObjectId);
			formRecord = DatabaseHelper.queryByColumn("forms", "id", lookupRecord.getText("destinationitemid"));			
		}
		
		// check if already submitted
		if (formRecord.hasValue("id")) {
			String isMultipleSubmissionAllowed = formRecord.getTextOrDefault("allowmutliplesubmissions", "no");
			if (!isMultipleSubmissionAllowed.equals("yes")) {
				// check if already submitted
				// check if this request is from registered user
				String registrantId = UserUtils.PreferenceHelper.getRegistrantId(context);
				String where = "";
				String[] args = null;
				if (StringUtils.isBlank(registrantId)) {
					where = "eventid=? AND linkedObjectId=? AND registrantid IS NULL";
					args = new String[] { EventManager.getInstance().getEventId(), linkedObjectId };
				} else {
					where = "eventid=? AND linkedObjectId=? AND registrantid=?";
					args = new String[] { EventManager.getInstance().getEventId(), linkedObjectId, registrantId };
				}
				DataRecord submissionRecord = DatabaseHelper.query("formsubmissionV1", where, args);
				if (submissionRecord.hasValue("formid")) {
					// already submitted
					isAllowedToSubmit = false;
				}
			}
		}

		// form already submitted
		if (!isAllowedToSubmit) {
			// The already-submitted result is a fresh record holding only the flag, with no form
			// fields, and no server fetch happens.
			formRecord = new DataRecord();
			formRecord.values.put("KEY_ALREADY_SUBMITTED", "1");
			return formRecord;
		}
		
		BasicNameValuePair param = new BasicNameValuePair("linkedobjectid", linkedObjectId);
		JSONObject formObj = fetchForm(context, param);
		if (formObj == null) {
			formRecord = DatabaseHelper.queryByColumn("forms", "linkedObjectId", linkedObjectId);
			if (formRecord != null && formRecord.hasValue("id")) {
				return formRecord;
			} else {
				DataRecord lookupRecord = DatabaseHelper.queryByColumn("linkedobject", "id", linkedObjectId);
				return DatabaseHelper.queryByColumn("forms", "id", lookupRecord.getText("destinationitemid"));							
			}
		}
		
		boolean saved = parseFormResponse(formObj, "", linkedObjectId);
		if (saved) {
			return DatabaseHelper.queryByColumn("forms", "linkedObjectId", linkedObjectId);
		} else {
			return null;
		}
	}

	/**
	 * <p>This method return count of current pending submissions.</p>
	 * @return
	 */
	public int getPendingSubmissionCount() {
		// Counts unsent rows for the current event only; no event returns 0.
		String eventId = EventManager.getInstance().getEventId();
		if (StringUtils.isBlank(eventId)) {
			return 0;
		}
		String where = "submitted=? AND eventid=?";
		List<DataRecord> pendingRecords = DatabaseHelper.queryList("formsubmissionV1", where, new String[] {"0", eventId});
		
		return pendingRecords.size();
	}
		
    @Override
    public void onProgressUpdate(String operation, Object data) {
    }

    @Override
    public void onPostExecute(String operation, Object data) {
    }
 
    @Override
    public void onPreExecute(String operation) {
    }
     
    @Override
    public Context getContext() {
        // Returns null; the task relies on the Context passed to execute instead.
        return null;
    }
     
    /**
     * <p>This method submits form data to server. Once data is submitted to server, it returns status.</p>
     * @param context
     * @param eventId
     * @param formId
     * @param formData
     * @param deviceId
     * @param launcherId
     * @param linkedObjectId
     * @param anonymous
     * @return status object of the submission, or null if the request failed.
     */
    private Object postForm(Context context, String eventId, String formId, JSONArray formData, String deviceId, String launcherId, String linkedObjectId, String anonymous) {

    	List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("eventid", eventId));
        params.add(new BasicNameValuePair("deviceid", deviceId));
        params.add(new BasicNameValuePair("formid", formId));
        params.add(new BasicNameValuePair("fields", formData.toString()));
        if (!StringUtils.isBlank(linkedObjectId)) {
            params.add(new BasicNameValuePair("linkedobjectid", linkedObjectId));
        }
        // anonymous is always sent, even when null.
        params.add(new BasicNameValuePair("anonymous", anonymous));

        String response = null;
        if (DeviceUtils.isConnected(context)) {
            response = AppDataClient.postString("form/submit", params, context);
        }
        Dev.logWithTag("Form", "Submit form response : " + response);
        
    	try {
			if (StringUtils.isBlank(response)) {
				return null;
			}
			JSONObject responseObj = new JSONObject(response);
            String status = responseObj.optString("status", "");
			if (status.equals("200")) {
				String submitId = responseObj.optString("data");
				JSONObject obj = new JSONObject();
				// save submission locally
				if (!StringUtils.isBlank(submitId)) {
					// Stores the submission as sent ("1") without field data, so it is never
					// re-posted.
					saveSubmission(context, formId, null, launcherId, linkedObjectId, submitId, "1", anonymous);
				}
				obj.put("status", "1");
				return obj;
			} else if (status.equals("400")) {
				String msg = responseObj.optString("error", "");
				// Matches the server's error text exactly; any change in its wording turns this
				// into a plain failure.
				if ("Multiple submission not allowed.".equals(msg)) {
					// already submitted // save submission details locally and return already submitted
					saveSubmission(context, formId, null, launcherId, linkedObjectId, "", "1", anonymous);
					JSONObject obj = new JSONObject();
					obj.put("status", "0");
					obj.put("error", "Already Submitted");
					return obj;
				}
			}
		} catch (Exception e) {
			Dev.logWithTag("Form", "Error while submitting form : " + e.getMessage());
		}
    	return null;
    }	

    /**
     * Returns the "data" object on status "200", otherwise null, including when the device is
     * offline.
     */
    private JSONObject fetchForm(Context context, BasicNameValuePair param) {
		// get form from server
		List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(param);
		params.add(new BasicNameValuePair("eventid", EventManager.getInstance().getEventId()));
		params.add(new BasicNameValuePair("lang", DeviceInfo.getLanguage(context, EventManager.getInstance().getEventId())));
		String response = null;
        if (DeviceUtils.isConnected(context)) {
            response = AppDataClient.postString("form/get", params, context);
        }
        Dev.logWithTag("Form", "Get form response : " + response);
        try {
			if (StringUtils.isBlank(response)) {
				return null;
			}
			JSONObject responseObj = new JSONObject(response);
            String status = responseObj.optString("status", "");
            if (status.equals("200")) {
                    return responseObj.optJSONObject("data");
            } 
		} catch (Exception e) {
			Dev.logWithTag("Form", "Error while getting form details : " + e.getMessage());
		}
		return null;
    }
    
    /**
     * <p>This method push fetched form details to db.</p>
     * @param responseObj
     * @param launcherId
     * @param linkedObjectId
     * @return
     */
    private boolean parseFormResponse(JSONObject responseObj, String launcherId, String linkedObjectId) {
    	// The saves run in order form, screens, fields, options; an exception part way leaves
    	// earlier tables already replaced and returns false.
    	try {
    		// save form data
	    	JSONObject formObj = responseObj.optJSONObject("form");
	    	saveForm(formObj, launcherId, linkedObjectId);
	    	
	    	// save form screens
	    	JSONArray screenData = responseObj.optJSONArray("formscreens");
	    	saveFormScreens(screenData);
	    	
	    	// save form screen fields
	    	JSONArray fieldData = responseObj.optJSONArray("formfields");
	    	saveFormFields(fieldData);

	    	// save form field options
	    	JSONArray optionData = responseObj.optJSONArray("formfieldoptions");
	    	saveFormFieldOptions(optionData);
	    	
	    	return true;
    	} catch (Exception e) {
			Dev.logWithTag("Form", "Error while parsing form response : " + e.getMessage());
    		return false;
    	}
    }
    
    /**
     * <p>This method saves submission data to db.</p>
     * @param context
     * @param formId
     * @param screens
     * @param launcherId
     */
    public void saveSubmission(Context context, String formId, HashMap<Integer, JSONArray> screens, String launcherId, String linkedObjectId, String submitId, String status, String anonymous) {
    	
    	// prepare data
    	ContentValues values = new ContentValues();
    	values.put("id", formId + "_" + System.currentTimeMillis());
    	values.put("eventid", EventManager.getInstance().getEventId());
    	values.put("deviceId", DeviceInfo.getDeviceId(context));
    	values.put("formid", formId);
    	values.put("submitted", status);
    	values.put("anonymous", anonymous);
    	
    	// formData is written only when screens are given; the calls from postForm pass null, so
    	// an existing formData column is left untouched.
    	if (screens != null && screens.isEmpty() == false) {
	    	// all screen field data
			JSONArray allFields = new JSONArray();
			for (Integer screen : screens.keySet()) {
				JSONArray fields = screens.get(screen);
				if (fields == null) {
					continue;
				}
				final int len = fields.length();
				if (len > 0) {
					for (int i = 0; i < len; i++) {
						try {
							allFields.put(fields.getJSONObject(i));
						} catch (JSONException e) {
							Dev.logWithTag("Form", "Error while adding form data : " + e.getMessage());
						}									
					}
				}
			}
			
			// save
	    	values.put("formData", allFields.toString());
    	}
    	
    	if (!StringUtils.isBlank(launcherId)) {
        	values.put("launcherid", launcherId);    		
    	}
    	
    	if (!StringUtils.isBlank(linkedObjectId)) {
        	values.put("linkedObjectId", linkedObjectId);    		
    	}
    	
    	if (!StringUtils.isBlank(submitId)) {
    		values.put("submitId", submitId);
    	}
    	
    	// check if this request is from registered user
    	String registrantId = UserUtils.PreferenceHelper.getRegistrantId(context);
    	if (!StringUtils.isBlank(registrantId)) {
    		values.put("registrantid", registrantId);
    	}
    	
    	// check if form submission record already exist
    	String where = "formid=?";
    	String[] whereArgs = new String[] { formId };
    	DataRecord record = DatabaseHelper.query("formsubmissionV1", where, whereArgs);
    	// Assumes query returns a non-null record even when no row matches.
    	if (record.hasValue("formid")) {
    		DatabaseHelper.update("formsubmissionV1", values, where, whereArgs);
    	} else {
    		DatabaseHelper.insert("formsubmissionV1", values);    		
    	}
    }
    
	/**
	 * Each value is stored as "stickyvalue_" + field id in the event's preferences; a null map
	 * throws.
	 */
	public void saveStickyValues(Context context, HashMap<String, String> values){
		Set<String> fieldIds = values.keySet();
		SharedPreferences.Editor editor = getPreferences(context).edit();
		for (String fieldId : fieldIds) {
			String value = values.get(fieldId);
			editor.putString(keyPrefix + fieldId, value);
		}
		editor.commit();
	}
}
