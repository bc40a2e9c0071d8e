/*
 * Click handler that starts the login activity from the profile fragment with "homebutton" and
 * "restart" extras set. It uses request code 0 so the result is delivered back to the fragment.
 */
package com.melvovio.app.modules.profile;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.launcher.Login;

class LoginClickListener implements View.OnClickListener {
	final ProfileFragment fragment;
	
	LoginClickListener(final ProfileFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(final android.view.View v) {
		Intent intent = Login.createIntent(this.fragment.getActivity());
	    intent.putExtra("homebutton", true);
	    intent.putExtra("restart",true);
	    this.fragment.startActivityForResult(intent,0);
	}
}
