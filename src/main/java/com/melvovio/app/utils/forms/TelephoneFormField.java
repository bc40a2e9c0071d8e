/*
 * Single-line telephone entry. The constructor inflates form_telephoneinput into this view, sets
 * the label and any default value, and keeps the EditText that validation and JSON output read.
 * The text's format is never checked. A required field that fails validation colours its parent
 * container with highlightColor.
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

public class TelephoneFormField extends FormField {

    private DataRecord field;
    private EditText input;

    public TelephoneFormField(Fragment fragment, DataRecord field, Bundle formDraftData) {
        super(fragment, field, formDraftData);
        this.field = field;
        buildViews();
    }

    @Override
    public boolean isValid() {
        // Any character counts, so for a required field even a single space makes it valid.
        if (field.getTextOrDefault("required", "").equals("yes"))
            return input.getText().length() != 0;
        else return true;
    }

    @Override
    public void updateValidationState() {
        if (field.getTextOrDefault("required", "").equals("yes")) {
            if (isValid())
                findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
            else
                findViewById(R.id.parent).setBackgroundColor(highlightColor);
        } else {
            // Optional fields always go back to transparent, which clears any highlight left from
            // an earlier check.
            findViewById(R.id.parent).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void buildViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.form_telephoneinput, this);
        TextView l = (TextView) findViewById(R.id.label);
        l.setText(field.getTextOrDefault("label", ""));
        input = (EditText) findViewById(R.id.edittext);
        // A default value is only filled in when the record has one; otherwise the input keeps
        // whatever the layout gives it.
        if (field.hasValue("defaultvalue")) {
            input.setText(field.getText("defaultvalue"));
        }
    }

    @Override
    public String getJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("formfieldid", field.getText("id"));
            // The text is sent exactly as typed, and may be an empty string.
            object.put("value", input.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

}
