/*
 * Click handler for the first preset status: copies the preset's text into the fragment's status
 * field, which also fires that field's text watcher.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.widget.TextView;

class PresetClickListener1 implements View.OnClickListener {
	final StatusFragment fragment;
	final TextView preset1;
	
	PresetClickListener1(final StatusFragment fragment, final TextView preset1) {
		super();
		this.fragment = fragment;
		this.preset1 = preset1;
	}

	@Override
	public void onClick(final android.view.View v) {
		this.fragment.statusEditText.setText(this.preset1.getText());
		// Putting the cursor at length() places it after the last character, so further typing
		// extends the preset text.
		this.fragment.statusEditText.setSelection(this.fragment.statusEditText.length());
	}
}
