/*
 * Shows the visible launchers of the current type in a ListView, one row per launcher with an icon
 * and a title, and opens a tapped row in the content box. On creation it loads the list and then
 * opens the first row at once. The options menu adds a settings entry when there is more than one
 * language or a launcher of module type 49 exists, unless the my-profile module is enabled.
 * Choosing that entry navigates to the settings screen.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher that lists its modules with icons on the left.
 */
public class LauncherListLeft extends BaseLauncher implements OnItemClickListener{
	/**
	 * Set in onCreate before loadLaunchers and onItemClick run, since both of them read it.
	 */
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.launcher_list_left);	
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);
		listView.setBackgroundColor(ThemeColors.getColor("launcherBackgroundColor"));
		
		// This must run before the call below, because onItemClick checks the adapter's count.
		loadLaunchers();
		
		// Open the first launcher right away
		onItemClick(null, null, 0, -1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean recordsMoreThanOne = (DatabaseHelper.getCount("languages") > 1 || DatabaseHelper.getCountWhere("launchers", "moduletypeid", "49") > 0);
		if(recordsMoreThanOne && !ModuleNames.isModuleEnabled(ModuleNames.myProfile))
				menu.add(0, settingsMenuId3, 0, Localization.translateDeprecated(this, "settings_title_page")).setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Guards against positions past the last module, which also covers the call from
		// onCreate when the event has no module.
		if(listView.getCount() > position) {
			// Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so with a null name the whole
			// back stack is cleared before the next launcher opens.
			getSupportFragmentManager().popBackStack(null, 1);
			DataRecord r = (DataRecord) listView.getItemAtPosition(position);
			EventLauncher.openLauncher(this, r.getText("id"), Navigator.OpenType.ContextBox, true);
		}
	}
	
	/**
	 * Menu item id shared by onCreateOptionsMenu and onOptionsItemSelected. Being a constant, it
	 * can serve as a switch case label.
	 */
	private final int settingsMenuId3 = 415;
	
	@Override 
		public boolean onOptionsItemSelected(MenuItem i){
			switch (i.getItemId()) {
			case settingsMenuId3:
				Navigator.navigate(this, new Intent(), Navigator.SETTINGS, Localization.translateDeprecated(this, "settings_title_page"));
				break;
			}
			return super.onOptionsItemSelected(i);
		}

	private class ListAdapter extends ArrayAdapter<DataRecord> {
		private LayoutInflater inflater;
		private ImageLoader imageLoader;

		public ListAdapter(Context context, List<DataRecord> objects) {
			super(context, 0, objects);
			this.inflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);	
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			DataRecord item = getItem(position);
					
			if (v == null) {
				v = inflater.inflate(R.layout.cell_tcobject_square, parent, false);
			}
			
			// Rows reuse the square object cell, so both of its subtitle views are hidden.
			v.findViewById(R.id.sub1).setVisibility(View.GONE);
			v.findViewById(R.id.sub2).setVisibility(View.GONE);
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			TextView text = (TextView) v.findViewById(R.id.text);
			
			final String iconstr = item.getText("icon");				
			
			// On a freshly inflated row the icon has not been laid out yet, so these sizes can be
			// 0 when passed to the loader.
			final int height = icon.getHeight();
			final int width = icon.getWidth();
			
			imageLoader.displayImage(iconstr, icon, height, width);
			
			text.setText(item.getText("title"));
			text.setTextColor(ThemeColors.getColor("launcherTextColor"));
			
			return v;
		}
	}


	public void loadLaunchers(){
		// The order string sorts order_value as a number, highest first, and then by id.
		List<DataRecord> launchers = DatabaseHelper.getListForParent("launchers", typeKey, typeId, "order_value +0 DESC, id");
		List<DataRecord> toremove = new ArrayList<DataRecord>();
		for(DataRecord launcher: launchers){
			if(!EventLauncher.isLauncherVisible(launcher)){
				toremove.add(launcher);
			}
		}
		
		// Hidden launchers are collected first and removed afterwards, because removing them
		// inside the for-each loop above would throw ConcurrentModificationException.
		for(DataRecord record: toremove){
			launchers.remove(record);
		}	
		
		listView.setAdapter(new ListAdapter(this, launchers));
	}
}
