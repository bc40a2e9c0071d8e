/*
 * Item-click handler for a LookupFormField's search results: the tapped adapter item is cast to
 * CharSequence, copied into the host's textInput, and the host's dialog is dismissed.
 */
package com.melvovio.app.utils.forms;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class SearchDropdownListener implements AdapterView.OnItemClickListener {
     @Override
     public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
         host.textInput.setText((CharSequence) adapter.getItem(position));
         host.dialog.dismiss();
    }
	final LookupFormField host;
	final ArrayAdapter adapter;
	SearchDropdownListener(LookupFormField lookupFormField,
			ArrayAdapter tmpAdapter) {
		host = lookupFormField;
		adapter = tmpAdapter;
	}
}
