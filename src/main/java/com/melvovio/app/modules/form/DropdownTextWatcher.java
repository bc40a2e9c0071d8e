/*
 * Watches a dropdown field's text and, after each edit, pushes the field's state to its hosting
 * form screen. It reports the filled flag when the field is attached, saves the current value,
 * and, for required fields, sends either a filled or a cleared notice.
 */
package com.melvovio.app.modules.form;

import android.text.Editable;
import android.text.TextWatcher;

import com.melvovio.app.utils.StringUtils;

class DropdownTextWatcher implements TextWatcher {

        private final FormFieldView.DropdownInputField dropdownField;

        DropdownTextWatcher(final FormFieldView.DropdownInputField field) {
            this.dropdownField = field;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (dropdownField.isAttached()) {
                FormScreenHost activity = (FormScreenHost) dropdownField.hostRef.get();
                String fieldId = dropdownField.key.get("id", false);
                // Text that StringUtils.isBlank rejects counts as not filled.
                boolean fieldCompleted = !StringUtils.isBlank(s.toString());
                activity.setFieldFilled(fieldId, fieldCompleted);
            }

            // This runs whether or not the field is attached, so the value is saved on every
            // change.
            FormScreenHost activity = (FormScreenHost) dropdownField.hostRef.get();
            activity.saveValue(dropdownField.key, dropdownField.getValue());

            // A required field reports filled only when its text is non-blank and isFilled also
            // agrees. Returning here stops onRequiredCleared from firing as well.
            if (!StringUtils.isBlank(s.toString()) && dropdownField.required && dropdownField.isFilled()) {
                ((FormScreenHost) dropdownField.hostRef.get()).onRequiredFilled();
                return;
            }
            // Any other result for a required field reports it cleared. Optional fields send
            // neither call.
            if (dropdownField.required) {
                ((FormScreenHost) dropdownField.hostRef.get()).onRequiredCleared();
            }
        }

        @Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
		public void onTextChanged(CharSequence s, int start, int before, int count) { }

}
