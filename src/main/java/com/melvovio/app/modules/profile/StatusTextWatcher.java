/*
 * Watches the status field and ignores the before and after callbacks. On each change, it asks the
 * host activity to rebuild its options menu so the Save item follows whether the field is empty.
 * It does nothing while getActivity returns null.
 */
package com.melvovio.app.modules.profile;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;

class StatusTextWatcher implements TextWatcher {
	final StatusFragment fragment;
	
	StatusTextWatcher(final StatusFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void afterTextChanged(final Editable s) {
	}
	
	@Override
	public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
	}
	
	@Override
	public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		final Activity activity = this.fragment.getActivity();
		if (activity != null) {
			activity.invalidateOptionsMenu(); // Force redrawing of the options menu
		}
    }
}
