/*
 * Builds the argument bundle for a LauncherListFragment from the intent extras and this launcher's
 * typeKey and typeId, then puts that fragment and the ad fragment into the layout when the
 * activity is created.
 */
package com.melvovio.app.modules.launcher;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * Launcher that shows its modules in a list fragment.
 */
public class LauncherList extends BaseLauncher {
	private void showFragment(){
		Bundle getIntentExtra = getIntent().getExtras();
		if(getIntentExtra == null)
			getIntentExtra = new Bundle();
		Bundle bundle = new Bundle();
		
		// With no extras, a fresh bundle gets the type keys and turns off home-as-up. Otherwise
		// every extra is passed through and only type and typeid are overwritten, so the up flag
		// keeps whatever the caller sent.
		if(getIntentExtra.isEmpty()){
			bundle.putString("type", typeKey);
			bundle.putString("typeid", typeId);
			bundle.putBoolean(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
		}else{
			bundle = getIntent().getExtras();
			bundle.putString("type", typeKey);
			bundle.putString("typeid", typeId);		
		}
		bundle.putBoolean("notificationClicked", notificationClicked);
		
		// Without a title in the extras, fall back to the event's name
		if(getIntentExtra.getString("title", "").equals("")){
			String eventId = getIntentExtra.getString("eventid", "");
			if(!StringUtils.isBlank(eventId)){
				// A blank event name leaves the bundle with no title at all.
				DataRecord event = DatabaseHelper.getFirstRecord("events", "id", eventId);
				String title = event.getText("name");
				if(!StringUtils.isBlank(title))
					bundle.putString("title", title);
			}
		}else
			bundle.putString("title", getIntentExtra.getString("title",""));
					
		Fragment fragment = new LauncherListFragment();
		fragment.setArguments(bundle);		
		getSupportFragmentManager().beginTransaction()
		  	.replace(R.id.contentbox1, fragment)		
		  	.replace(R.id.ads, getAdFragment())		  	
		  	.commit();		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		showFragment();
	}

}
