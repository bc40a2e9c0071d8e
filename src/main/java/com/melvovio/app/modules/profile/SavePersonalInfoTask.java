package com.melvovio.app.modules.profile;

import android.content.Context;
import android.util.JsonReader;

import com.melvovio.app.utils.ApiResponseHandler;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.io.StringReader;
import java.util.List;

/**
 * Sends the user's details (the values of PersonalInfoFragment.FIELDS) as the status is sent, keeps
 * the record the server answers with (as checklogin gives it) and closes the screen.
 */
class SavePersonalInfoTask extends SaveStatusTask {

	SavePersonalInfoTask(final PersonalInfoFragment fragment) {
		super(fragment, "profile/save");
	}

	@Override
	void addValues(final List<NameValuePair> postData, final String[] values) {
		for (int i = 0; i < values.length; i++) {
			postData.add(new BasicNameValuePair(PersonalInfoFragment.FIELDS[i], values[i]));
		}
	}

	@Override
	void keep(final Context context, final JSONObject data) throws Exception {
		ApiResponseHandler.processLogin(context, new JsonReader(new StringReader(data.getJSONObject("checklogin").toString())));
	}
}
