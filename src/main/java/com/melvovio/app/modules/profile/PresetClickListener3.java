/*
 * Click handler for the third preset status: writes this preset's text into the fragment's status
 * field, firing the text watcher attached there.
 */
package com.melvovio.app.modules.profile;

import android.view.View;
import android.widget.TextView;

class PresetClickListener3 implements View.OnClickListener {
	final StatusFragment fragment;
	final TextView preset3;
	
	PresetClickListener3( final StatusFragment fragment, final TextView preset3) {
		super();
		this.fragment = fragment;
		this.preset3 = preset3;
	}

	@Override
	public void onClick(final android.view.View v) {
		this.fragment.statusEditText.setText(this.preset3.getText());
		// A selection at length() puts the cursor at the end of the new text so typing continues
		// after the preset.
		this.fragment.statusEditText.setSelection(this.fragment.statusEditText.length());
	}
}
