/*
 * Check-change listener that keeps a RadioGroup's buttons exclusive: when its own button becomes
 * checked, it unchecks every child of the group, casting each to RadioButton, then checks that
 * button again.
 */
package com.melvovio.app.utils.forms;

import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

class RadioGroupListener implements CompoundButton.OnCheckedChangeListener {
     @Override
     public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if(isChecked) {
			for (int i = 0; i < group.getChildCount(); i++)
				((RadioButton) group.getChildAt(i)).setChecked(false);

			button.setChecked(true);
    	}
    }
	final RadioFormField outer;
	final RadioGroup group;
	final RadioButton button;
	RadioGroupListener(RadioFormField radioFormField, RadioGroup tmpGroup, RadioButton tmpButton) {
		outer = radioFormField;
		group = tmpGroup;
		button = tmpButton;
	}
}
