/*
 * Offers a read-only text box whose value is picked from DatabaseHelper.search results for the
 * "query" extra. Building the view runs the search once and pre-fills the box when exactly one
 * record comes back. Each tap runs the search again, lists the records' "name" values in a dialog
 * and hands the selection to SearchDropdownListener. getJSONString sends the box's text, and a
 * required field needs that text to be non-empty.
 */
package com.melvovio.app.utils.forms;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LookupFormField extends FormField implements OnClickListener {

	private DataRecord data;
	
	EditText textInput;
	
	/**
	 * Holds the most recently shown choice dialog; a new one replaces it on every tap.
	 */
	AlertDialog dialog;

	private Bundle extras;
	
	public LookupFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);

		this.data = formdata;
		// extras must be stored before initView, which reads the "query" extra from it.
		this.extras = extras;
		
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
		LayoutInflater.from(getContext()).inflate(R.layout.form_textinput, this);

		TextView txt = (TextView) findViewById(R.id.label);
		txt.setText(data.getTextOrDefault("label", ""));
		
		textInput = (EditText) findViewById(R.id.edittext);
		textInput.setFocusable(false);
		textInput.setOnClickListener(this);
		
		// This local list hides the data field for the rest of initView. With zero or several
		// matches the box stays empty.
		List<DataRecord> data = DatabaseHelper.search(this.extras.getString("query"));
		if(data.size() == 1) {
			textInput.setText(data.get(0).getText("name"));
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
	
	@Override
	public void onClick(View v) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.select_dialog_singlechoice);
		List<DataRecord> options = DatabaseHelper.search(this.extras.getString("query"));
		
		for(DataRecord option : options) {
			adapter.add(option.getText("name"));
		}
		
		ListView listview = new ListView(getContext());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new SearchDropdownListener(this, adapter));
		
		// A single match is copied in at once, but the dialog is still shown.
		if(options.size() == 1) {
			textInput.setText(options.get(0).getText("name"));
		}
		
		dialog = new AlertDialog.Builder(getContext()).setView(listview).create();
		dialog.show();
	}
}
