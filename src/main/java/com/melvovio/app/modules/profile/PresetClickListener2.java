/*
 * Click handler for the second preset status: replaces the fragment's status field with this
 * preset's text, which triggers the field's text watcher.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.widget.TextView;

class PresetClickListener2 implements View.OnClickListener {
	final StatusFragment fragment;
	final TextView preset2;
	
	PresetClickListener2(final StatusFragment fragment, final TextView preset2) {
		super();
		this.fragment = fragment;
		this.preset2 = preset2;
	}

	@Override
	public void onClick(final android.view.View v) {
		this.fragment.statusEditText.setText(this.preset2.getText());
		// Moving the selection to length() leaves the cursor after the final character, ready for
		// the user to append text.
		this.fragment.statusEditText.setSelection(this.fragment.statusEditText.length());
	}
}
