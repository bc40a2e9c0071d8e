/*
 * Lets the user choose one value from the formfieldoptions rows tied to this field's id, and
 * routes the form flow by that choice. onClick lists the options' "value" texts in a dialog,
 * DropdownItemListener handles the tap, and the chosen text is kept in textInput. hasNextScreen
 * and getNextPageId read the same option rows. Any option whose formflow_nextscreenid is not "0"
 * means the flow can branch, and the chosen value picks which screen comes next.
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

public class SelectFormField extends FormField implements OnClickListener {

	private DataRecord data;
	
	EditText textInput;
	
	AlertDialog optionDialog;
	
	public SelectFormField(Fragment fragment, DataRecord formdata, Bundle extras) {
		super(fragment, formdata, extras);

		this.data = formdata;
		
		initView();
	}

	@Override
	public boolean hasNextScreen() {
		// The rows are queried again on every call; an empty option list returns false.
		List<DataRecord> options = DatabaseHelper.queryList("formfieldoptions", "formfieldid", data.getText("id"));
		
		for(DataRecord option : options) {
			// "0" marks an option with no follow-up screen; a single branching option is enough to
			// return true.
			if(option.getText("formflow_nextscreenid").equals("0") == false) {
				return true;
			}
		}
		
		return false;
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
		// A defaultvalue is shown as if already chosen, so a required field can start valid.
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

	/**
	 * Finds the first option whose value equals the current text and whose formfieldid matches
	 * this field, by putting the value test in front of the column argument. A text of O'Brien is
	 * written as 'O''Brien'. A found option without formflow_nextscreenid yields "0".
	 */
	@Override
	public String getNextPageId() {
		// single quotes are doubled so the value stays inside the SQL string literal
		return DatabaseHelper.queryFirst("formfieldoptions", 
				"value == '" + textInput.getText().toString().replace("'", "''") + "' AND formfieldid", data.getText("id"))
				.getTextOrDefault("formflow_nextscreenid", "0");
	}
	
	@Override
	public void onClick(View v) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.select_dialog_singlechoice);
		List<DataRecord> options = DatabaseHelper.queryList("formfieldoptions", "formfieldid", data.getText("id"));
		
		for(DataRecord option : options) {
			adapter.add(option.getText("value"));
		}
		
		ListView listview = new ListView(getContext());
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new DropdownItemListener(this, adapter));
		
		// With a single option, it is filled in right away, yet the dialog still opens.
		if(options.size() == 1) {
			textInput.setText(options.get(0).getText("value"));
		}
		
		optionDialog = new AlertDialog.Builder(getContext()).setView(listview).create();
		optionDialog.show();
	}
}
