/*
 * Shows a labelled read-only text box that is filled from a date picker. Tapping the box opens a
 * DatePickerDialog set to today, and DateSetListener writes the chosen date back into textInput,
 * which is package-visible for that reason. getJSONString sends the box's text under the field id.
 * A field marked required is valid only once that text is non-empty.
 */
package com.melvovio.app.utils.forms;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class DateFormField extends FormField implements OnClickListener {

	private DataRecord data;
	
	EditText textInput;
	
	public DateFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);

		// data must be set before initView, which reads the label from it.
		this.data = formdata;
		
		initView();
	}

	@Override
	public boolean isValid() {
		if(data.getTextOrDefault("required", "").equals("yes")) {
			return textInput.getText().toString().length() > 0;
		}
		
		return true;
	}

	@Override
	public void updateValidationState() {
		if(data.getTextOrDefault("required", "").equals("yes") && !isValid()) {
			// highlightColor comes from FormField and tints the whole parent row, not just the
			// box.
			findViewById(R.id.parent).setBackgroundColor(highlightColor);
		} else {
			findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);

		TextView txt = (TextView) findViewById(R.id.label);
		txt.setText(data.getTextOrDefault("label", ""));
		
		textInput = (EditText) findViewById(R.id.edittext);
		// The box cannot take focus, so a tap raises onClick and opens the picker instead of a
		// keyboard.
		textInput.setFocusable(false);
		textInput.setOnClickListener(this);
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

	@Override
	public void onClick(View v) {
		Calendar cal = Calendar.getInstance();
		
		DatePickerDialog dateDialog = new DatePickerDialog(getContext(), 
				new DateSetListener(this), 
				cal.get(Calendar.YEAR), 
				cal.get(Calendar.MONTH), 
				cal.get(Calendar.DAY_OF_MONTH));
		
		dateDialog.show();
	}
}
