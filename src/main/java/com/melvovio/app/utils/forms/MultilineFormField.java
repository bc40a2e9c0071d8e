/*
 * Collects free multi-line text for one form field. initView inflates the multi-line layout, sets
 * the label and pre-fills any defaultvalue from the record. getJSONString sends the current text
 * under the field id. When the record marks the field required, it is valid only with at least one
 * character, and otherwise updateValidationState tints the parent row with highlightColor.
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

public class MultilineFormField extends FormField {

	private DataRecord data;
	
	private EditText textInput;
	
	public MultilineFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);

		// Set before initView, which reads the label and defaultvalue from it.
		this.data = formdata;
		
		initView();
	}

	@Override
	public boolean isValid() {
		if(data.getTextOrDefault("required", "").equals("yes")) {
			return textInput.getText().length() > 0;
		}
		
		return true;
	}

	@Override
	public void updateValidationState() {
		if(data.getTextOrDefault("required", "").equals("yes") && !isValid()) {
			findViewById(R.id.parent).setBackgroundColor(highlightColor);
		} else {
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput_multi, this);

		TextView txt = (TextView) findViewById(R.id.label);
		txt.setText(data.getTextOrDefault("label", ""));

		textInput = (EditText) findViewById(R.id.edittext);
		// Without a defaultvalue the box starts empty, so a required field starts out invalid.
		if(data.hasValue("defaultvalue")) {
			textInput.setText(data.getText("defaultvalue"));
		}
	}

	@Override
	public String getJSONString() {
		JSONObject obj = new JSONObject();
		
		try {
			obj.put("formfieldid", data.getText("id"));
			obj.put("value", textInput.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj.toString();
	}	
}
