/*
 * Form field that shows one checkbox, labelled from the record's "label" text, and reports whether
 * it is ticked. The constructor stores the record and then builds the view, so the checkbox exists
 * before any validation or serialisation call. getJSONString sends the record's id with "1" or
 * "0".
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckboxField extends FormField {
	private DataRecord attributes;
	private CheckBox checkBox;

	public CheckboxField(Fragment frag, DataRecord record, Bundle savedState) {
		super(frag, record, savedState);
		this.attributes = record;
		buildView();
	}

	@Override
	public boolean isValid() {

		// Valid simply means ticked, whatever the "required" flag says; the flag is read only in
		// updateValidationState.
		return checkBox.isChecked();
	}

	@Override
	public void updateValidationState() {
		if (attributes.getTextOrDefault("required", "").equals("yes")
				&& !isValid())
			findViewById(R.id.label).setBackgroundColor(highlightColor);
		else
			findViewById(R.id.label).setBackgroundColor(Color.TRANSPARENT);
	};

	public void buildView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.form_checkboxes, this);
        // Here R.id.label is the checkbox itself, so the highlight in updateValidationState
        // colours the box rather than a parent row.
        checkBox = (CheckBox) findViewById(R.id.label);
		checkBox.setText(attributes.getTextOrDefault("label", ""));
	}

	@Override
    public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", attributes.getText("id"));
			json.put("value", (checkBox.isChecked()?"1":"0"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
