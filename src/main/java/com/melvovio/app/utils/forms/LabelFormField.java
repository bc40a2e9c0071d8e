/*
 * Shows a static text label from the field record and takes no input. Its size follows the
 * record's fontsize: "subtitle" gives 18, "title" gives 20, and anything else keeps the layout's
 * size. The field is always valid, and getJSONString returns null instead of a JSON object.
 */
package com.melvovio.app.utils.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;

public class LabelFormField extends FormField {

	private DataRecord data;
	
	public LabelFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);
		
		this.data = formdata;
		
		initView();
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void updateValidationState() {
		
	}

	public void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.form_label, this);

		TextView label = (TextView) findViewById(R.id.label);
		label.setText(data.getTextOrDefault("label", ""));
		
		if (data.getTextOrDefault("fontsize", "").equals("subtitle")) {
			label.setTextSize(18f);
		} else if (data.getTextOrDefault("fontsize", "").equals("title")) {
			label.setTextSize(20f);
		}
	}

	@Override
	public String getJSONString() {
		return null;
	}

}
