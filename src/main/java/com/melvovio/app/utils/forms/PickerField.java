/*
 * Time-picking form field: it shows a labelled, non-focusable edit box whose clicks open a time
 * picker, and whatever text ends up in the box is validated and sent as JSON. It registers itself
 * as the box's click listener and hands itself to a TimeSetListener, so that listener has this
 * field to work on.
 */
package com.melvovio.app.utils.forms;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PickerField extends FormField implements android.view.View.OnClickListener {
	private DataRecord attributes;
	/**
	 * Package-visible, unlike the private inputs of the other fields, so classes in this package
	 * can read or set the chosen text.
	 */
	EditText input;

	public PickerField(Fragment frag, DataRecord record, Bundle savedState) {
		super(frag, record, savedState);
		this.attributes = record;
		buildView();
	}

	@Override
	public boolean isValid() {
		boolean required = attributes.getTextOrDefault("required", "").equals("yes");
		
		if (required)
		{
			return (input.getText().toString().length() > 0);
		}
		
		return true;
	}

	@Override
	public void updateValidationState() {
		if (attributes.getTextOrDefault("required", "").equals("yes")
				&& !isValid())
			findViewById(R.id.parent).setBackgroundColor(highlightColor);
		else
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
	}

	public void buildView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(R.layout.form_textinput, this);
		TextView label = (TextView) findViewById(R.id.label);
		label.setText(attributes.getTextOrDefault("label", ""));
		input = (EditText) findViewById(R.id.edittext);
		
		// Blocking focus keeps the soft keyboard from opening, so the box acts like a button and a
		// tap goes to onClick.
		input.setFocusable(false);
		input.setOnClickListener(this);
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

	@Override
	public void onClick(View arg0) {
		
		AlertDialogs.showTimePicker(getContext(), new TimeSetListener(this));
	}
}
