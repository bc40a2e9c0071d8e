/*
 * Item-click handler for a SelectFormField's option list: the tapped adapter item is cast to
 * CharSequence, written into the owner's textInput, and the owner's optionDialog is dismissed.
 */
package com.melvovio.app.utils.forms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class DropdownItemListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
           long id) {
    	owner.textInput.setText((CharSequence) adapter.getItem(position));
    	owner.optionDialog.dismiss();

   }
	final SelectFormField owner;
	final ArrayAdapter adapter;
	DropdownItemListener(SelectFormField selectFormField,
			ArrayAdapter tmpAdapter) {
		owner = selectFormField;
		adapter = tmpAdapter;
	}
}
