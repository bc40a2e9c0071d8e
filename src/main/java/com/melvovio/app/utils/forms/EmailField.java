/*
 * Email input field built from a DataRecord: a labelled edit box, prefilled from "defaultvalue",
 * whose text is checked against an address pattern and sent as JSON with the record's id.
 * Constructor order matters: attributes is set before buildView, which reads the label and the
 * default from it.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONException;
import org.json.JSONObject;

public class EmailField extends FormField {
	private DataRecord attributes;
	private EditText input;

	@Override
	public boolean isValid() {
		boolean pattern = (input.getText().toString()
				.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,63}")) || input.getText().length() == 0;
		
		if (!pattern) {
			return false;
		}
		
		boolean required = attributes.getTextOrDefault("required", "").equals(
				"yes");

		// An empty value passes the pattern check, so required fields must be non-empty here.
		if (required)
			return input.getText().length() != 0;
		return true;
	}

	@Override
	public void updateValidationState() {
		// Only required fields get the highlight, so an optional field with a malformed address
		// stays transparent even though isValid returns false.
		if (attributes.getTextOrDefault("required", "").equals("yes")
				&& !isValid())
			findViewById(R.id.parent).setBackgroundColor(highlightColor);
		else
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
	};

    public void buildView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.form_emailinput, this);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(attributes.getTextOrDefault("label", ""));
		input = (EditText) findViewById(R.id.edittext);
		if (attributes.hasValue("defaultvalue")) {
			input.setText(attributes.getText("defaultvalue"));
		}
	}

	@Override
    public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", attributes.getText("id"));
			json.put("value", input.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public EmailField(Fragment frag, DataRecord record, Bundle savedState) {
		super(frag, record, savedState);
		this.attributes = record;
		buildView();
	}
}
