/*
 * Numeric text input driven by a DataRecord: the constructor inflates a labelled edit box and
 * fills it from "defaultvalue" when present, and the form later reads validity and a JSON value
 * from it. Validation only checks that a required field is not empty. The text is sent as typed,
 * with no numeric parsing.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DecimalField extends FormField {
	private DataRecord attributes;
	private EditText input;

	public DecimalField(Fragment frag, DataRecord record, Bundle savedState) {
		super(frag, record, savedState);
		this.attributes = record;
		buildView();
	}

	@Override
	public boolean isValid() {
		boolean required = attributes.getTextOrDefault("required", "").equals(
				"yes");

		// A required field is valid once any character is entered; an optional one is always
		// valid, even if blank.
		if (required)
			return input.getText().length() != 0;
		return true;
	}

	@Override
	public void updateValidationState() {
		if (attributes.getTextOrDefault("required", "").equals("yes")
				&& !isValid())
			findViewById(R.id.parent).setBackgroundColor(highlightColor);
		else
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
	};

	public void buildView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.form_textinput, this);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(attributes.getTextOrDefault("label", ""));
		input = (EditText) findViewById(R.id.edittext);
		// These flags make the keyboard offer digits, a decimal point and a minus sign, enough to
		// type a value such as -12.5.
		input.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED);

		if (attributes.hasValue("defaultvalue")) {
			input.setText(attributes.getText("defaultvalue"));
		}
	}

	@Override
    public String getJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("formfieldid", attributes.getText("id"));
			// The value is the raw text, so an empty box yields "value":"" rather than an omitted
			// key.
			json.put("value", input.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
