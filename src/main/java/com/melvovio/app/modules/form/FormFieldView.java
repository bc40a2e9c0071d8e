package com.melvovio.app.modules.form;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.questsoftwareevents300001293.R;

import java.lang.ref.WeakReference;

/**
 * A field of a form API form: its form field row (key), its view (container), whether it must be
 * filled, and the screen hosting it (hostRef).
 */
abstract class FormFieldView {

    WeakReference<FormScreenHost> hostRef;
    DataRecord key;
    boolean required;
    View container;

    /** The field's view is on screen. */
    boolean isAttached() {
        return container != null && container.isAttachedToWindow();
    }

    abstract Object getValue();

    boolean isFilled() {
        return !StringUtils.isBlank((String) getValue());
    }

    /** A choice shown in a text box: the text chosen. */
    static class DropdownInputField extends FormFieldView {

        @Override
        Object getValue() {
            return ((EditText) container.findViewById(R.id.edittext)).getText().toString();
        }
    }

    /** A set of radio buttons: the text of the one checked, "" when none is. */
    static class RadioButtonField extends FormFieldView {

        @Override
        Object getValue() {
            RadioGroup group = (RadioGroup) container.findViewById(R.id.group);
            RadioButton checked = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
            return checked == null ? "" : checked.getText().toString();
        }
    }
}
