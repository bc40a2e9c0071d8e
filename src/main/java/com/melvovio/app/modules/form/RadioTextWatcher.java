/*
 * Watches a radio-button field's backing text and, after each change, reports whether the field is
 * filled to the hosting form screen. It saves the value only when the error icon's tag allows it,
 * then hides the field's error views.
 */
package com.melvovio.app.modules.form;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

import com.melvovio.app.utils.StringUtils;
import com.melvovio.questsoftwareevents300001293.R;

class RadioTextWatcher implements TextWatcher {

    	private final FormFieldView.RadioButtonField radioField;
    	/**
    	 * Its tag, keyed by its own view id, decides whether changes are saved. Because
    	 * afterTextChanged unboxes that tag, it must hold a Boolean.
    	 */
    	private final ImageView errorIcon;
        
    	RadioTextWatcher(final FormFieldView.RadioButtonField field, final ImageView errorIcon) {
            this.radioField = field;
            this.errorIcon = errorIcon;
        }
    	
        @Override
        public void afterTextChanged(Editable s) {
            String fieldId = radioField.key.get("id", false);
            boolean fieldCompleted = !StringUtils.isBlank(s.toString());
            ((FormScreenHost) radioField.hostRef.get()).setFieldFilled(fieldId, fieldCompleted);

            // the tag stored under the view's id marks whether the value should be saved
            if ((Boolean) errorIcon.getTag(errorIcon.getId())) {
                ((FormScreenHost) radioField.hostRef.get()).saveValue(radioField.key, radioField.getValue());
            }

            // Both error views are hidden on every change, whatever the new text, so a blank value
            // also clears a shown error.
            radioField.container.findViewById(R.id.view_error).setVisibility(View.GONE);
            radioField.container.findViewById(R.id.tv_error).setVisibility(View.GONE);
        }

        /**
         * Only the final text matters, so the before and during callbacks do nothing.
         */
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

    }
