/*
 * Shows a single-choice question as a radio group whose options are the formfieldoptions rows for
 * this field's id. The constructor inflates the layout and adds one button per option,
 * preselecting the option whose text equals the record's default value. Each button gets a
 * RadioGroupListener bound to this field, the group and that button. Validation, JSON output and
 * the next-page lookup all scan the kept button list for checked buttons. The chosen option's
 * formflow_nextscreenid decides where the form goes next.
 */
package com.melvovio.app.utils.forms;

import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioFormField extends FormField {

    private DataRecord field;
    /**
     * Buttons in option order. The other methods read the selection from this list, not from the
     * RadioGroup.
     */
    private List<RadioButton> buttons = new ArrayList<>();

    public RadioFormField(Fragment fragment, DataRecord field, Bundle formDraftData) {
        super(fragment, field, formDraftData);
        this.field = field;
        buildViews();
    }

    @Override
    public boolean hasNextScreen() {
        // The options are queried from the database again on every call rather than reused from
        // buildViews.
        List<DataRecord> options = DatabaseHelper.getListFromDb("formfieldoptions", "formfieldid", field.getText("id"));
        for (DataRecord r : options) {
            String nextScreenId = r.getText("formflow_nextscreenid");
            // The field counts as branching as soon as any option names a screen other than "0".
            if (!nextScreenId.equals("0"))
                return true;
        }
        return false;
    }

    @Override
    public boolean isValid() {
        // Only the exact text "yes" marks the field required. A missing flag reads as "", so the
        // field is always valid.
        if (field.getTextOrDefault("required", "").equals("yes")) {
            for (RadioButton button : buttons) {
                if (button.isChecked()) return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public void updateValidationState() {
        if (field.getTextOrDefault("required", "").equals("yes")) {
            if (isValid())
                findViewById(R.id.group).setBackgroundColor(Color.TRANSPARENT);
            else
                findViewById(R.id.group).setBackgroundColor(highlightColor);
        } else {
            findViewById(R.id.group).setBackgroundColor(Color.TRANSPARENT);
        }
    }

    public void buildViews() {
        // Inflating with this view as root attaches the layout to the field, so the findViewById
        // calls below and in updateValidationState search it.
        LayoutInflater.from(getContext()).inflate(R.layout.form_radio_group, this);
        TextView l = (TextView) findViewById(R.id.label);
        l.setText(field.getTextOrDefault("label", ""));
        RadioGroup group = (RadioGroup) findViewById(R.id.group);
        List<DataRecord> options = DatabaseHelper.getListFromDb("formfieldoptions", "formfieldid", field.getText("id"));
        for (DataRecord option : options) {
            RadioButton button = new RadioButton(getContext());
            button.setText(option.getText("value"));
            if (field.hasValue("defaultvalue")) {
                // The option text must equal the default exactly, so a difference in case or
                // spacing leaves no option preselected.
                if (option.getText("value").equals(field.getText("defaultvalue"))) {
                    group.clearCheck();
                    button.setChecked(true);
                }
            }
            button.setOnCheckedChangeListener(new RadioGroupListener(this, group, button));
            group.addView(button);
            buttons.add(button);
        }
    }

    @Override
    public String getJSONString() {
        JSONObject object = new JSONObject();
        try {
            object.put("formfieldid", field.getText("id"));
            // The texts of all checked buttons are joined. With one selection this is that
            // option's text, and with none it is "".
            String value = "";
            for (RadioButton button : buttons) {
                if (button.isChecked()) {
                    value += button.getText();
                }
            }
            object.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public String getNextPageId() {
        String value = "";
        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                value += button.getText();
            }
        }
        // The value condition is folded into the column argument, so the lookup matches both the
        // option text and this field's id. sqlEscapeString quotes the text; for example, O'Neil
        // becomes 'O''Neil'.
        DataRecord selectedField = DatabaseHelper.getFirstFromDb("formfieldoptions", "value == " + DatabaseUtils.sqlEscapeString(value) + " AND formfieldid", field.getText("id"));
        // An option row with no formflow_nextscreenid falls back to "0", meaning no next screen.
        return selectedField.getTextOrDefault("formflow_nextscreenid", "0");
    }

}
