/*
 * Adds a scanned code to the form's JSON and draws no view of its own. The value comes from the
 * "barcode" extra and is sent only when the field's defaultvalue is exactly "%LEAD_CODE%". The
 * field is always valid.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeFormField extends FormField {

	private DataRecord data;

	private Bundle extras;
	
	public BarcodeFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);

		this.data = formdata;
		this.extras = extras;
	}

	@Override
	public String getJSONString() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("formfieldid", data.getText("id"));
			
			// For any other defaultvalue, or none, the object carries only formfieldid.
			if(data.getTextOrDefault("defaultvalue", "").equals("%LEAD_CODE%")) {
				obj.put("value", extras.get("barcode"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void updateValidationState() {
		
	}

}
