/*
 * Shows the launcher entries of one type and type id as a list, with a banner that offers an app
 * update. onCreateView builds or reuses the content view, and onActivityCreated reads the type and
 * typeid arguments and sets the background. onStart then queries and filters the launchers, so the
 * arguments are in place before the first query. Tapping a row opens it through EventLauncher, and
 * each row may show a badge count computed from local tables.
 */
package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovio.app.NotificationListFragment;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UpdatePrefs;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class LauncherListFragment extends NotificationListFragment{
	/**
	 * Filter column and value for the launchers query, read from the fragment arguments.
	 */
	private String type;
	private String typeId;
	private LinearLayout updateBox;
	private TextView updateText;
	private Button updateButton;

	@Override
	public void onResume() {
		// Every resume logs the current event to Analytics and gives the update dialog another
		// chance to show.
		super.onResume();
		
		Analytics.tracker.log("event", EventManager.getCurrent().getId());
		BaseLauncher.showUpdateDialog(getActivity());
	}


	@Override
	public void onStart() {
		super.onStart();
		loadLaunchers();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content view survives view destruction. On reuse it is detached from any old parent
		// and isLoaded is set, which makes onActivityCreated skip its setup.
		if(DeviceUtils.isNull(contentView)){
			contentView = inflater.inflate(R.layout.listview, container, false);
		}else{
			isLoaded = true;
			if (contentView.getParent() != null)
				((ViewGroup)contentView.getParent()).removeView(contentView);
		}	
		
		updateText = (TextView)contentView.findViewById(R.id.text_view_update_text);
		ViewStyler.applyStyle(updateText);
		updateText.setTextColor(ThemeColors.getColor("textcolor"));
		updateText.setText(Localization.translateDeprecated(getActivity(), "update_app_label_update_available_android"));
		
		updateButton = (Button)contentView.findViewById(R.id.button_update_text);
		updateButton.setText(Localization.translateDeprecated(getActivity(), "update_app_action_update"));
        updateButton.setTextColor(ThemeColors.getColor("textcolorButtons"));
        updateButton.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
        
        updateBox = (LinearLayout)contentView.findViewById(R.id.linear_update_box);
        // The update banner is shown only while UpdatePrefs allows the update dialog;
        // GalleryAdapter handles its button.
        if(UpdatePrefs.canShowUpdateDialog(getActivity())){
        	updateBox.setVisibility(View.VISIBLE);
        }else{
        	updateBox.setVisibility(View.GONE);
        }
        updateButton.setOnClickListener(new GalleryAdapter(LauncherListFragment.this));
        
		handleNotificationClick();
		

		return contentView;
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Items are the ConfigRecord rows given to ListAdapter; the row's id picks the launcher to
		// open.
		ConfigRecord ri = (ConfigRecord) l.getItemAtPosition(position);
		EventLauncher.open(getActivity(), ri.getText("id"));
	}
	
	/**
	 * Rebuilds the adapter from the launchers that match type and typeId, dropping those that
	 * EventLauncher reports as not visible.
	 */
	public void loadLaunchers(){
		// Order param +0 because config params are saved as strings
		List<ConfigRecord> allLaunchers = DatabaseHelper.query("launchers", type, typeId, "order_value +0 DESC, id");
		// Hidden entries are collected first and removed afterwards, because removing from
		// allLaunchers while iterating over it would throw ConcurrentModificationException.
		List<ConfigRecord> hiddenLaunchers = new ArrayList<ConfigRecord>();
		
		// Get list of hidden launchers
		for(ConfigRecord launcherInfo : allLaunchers){
			if(!EventLauncher.isVisible(launcherInfo)){
				hiddenLaunchers.add(launcherInfo);
			}
		}
		
		// Remove hidden launchers from list
		for(ConfigRecord hiddenLauncher : hiddenLaunchers){
			allLaunchers.remove(hiddenLauncher);
		}
		
		setListAdapter(new ListAdapter(getActivity(), allLaunchers));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A reused view keeps its background, and type and typeId stay set from the first pass.
		if(isLoaded) return;
		// Uses the themed colour when no background image is configured; otherwise it loads the
		// image and hands it to BackgroundListener.
		if(ThemeColors.getValue("iPhone5launcherBackground") == null){
			getView().setBackgroundColor(ThemeColors.getColor("launcherBackgroundColor"));
		}else{
			new ImageLoader(getActivity()).load(ThemeColors.getValue("iPhone5launcherBackground"), new BackgroundListener(this), getActivity());
		}
		
		type = getArguments().getString("type");
		typeId = getArguments().getString("typeid");
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 415 without data is passed on to the host activity with this fragment's
		// typeId as eventid, and the host then finishes.
		if (resultCode == 415 && data == null) {
			Intent i = new Intent();
			i.putExtra("eventid", typeId);
			getActivity().setResult(415, i);
			getActivity().finish();
		}
	}
	
	
	
	/**
	 * Binds launcher rows to cell_listlauncher views, recycling rows, loading icons and adding
	 * unread badges.
	 */
	private class ListAdapter extends ArrayAdapter<ConfigRecord> {

		private LayoutInflater inflater;
		private ImageLoader imageLoader;
		

		public ListAdapter(Context context, List<ConfigRecord> navs) {
			super(context, 0, navs);
			inflater = LayoutInflater.from(context);
			imageLoader = new ImageLoader(context);
		}

		@Override
		public View getView(int position, View rowView, ViewGroup parent) {
            // Recycled rows keep their old content, so every field below is set again.
            if (rowView == null)
                rowView = inflater.inflate(R.layout.cell_listlauncher, parent, false);
            
            
            ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
            TextView title = (TextView) rowView.findViewById(R.id.text);
            TextView numberBox = (TextView) rowView.findViewById(R.id.numberLT);
            

            ConfigRecord nav = getItem(position);
			String urlOnline = nav.getText("icon");
			int height = icon.getHeight();
			int width = icon.getWidth();
			imageLoader.display(urlOnline, icon, height, width);
			title.setText(nav.getText("title"));
			icon.setContentDescription(nav.getText("title"));
			
			
			// The badge starts hidden on each bind so that a recycled row does not keep another
			// entry's count.
			numberBox.setVisibility(View.GONE);
			// For moduletypeid 65, the badge adds unread push rows and, when a user id is stored,
			// that user's unread, undeleted messages: 2 pushes and 3 messages show 5.
			if(nav.getText("moduletypeid").equals("65")){
				int count = DatabaseHelper.countRows("push", "read", "0");
				if(PreferenceHelper.getUserId(getContext()) != null)
					count += DatabaseHelper.countRows("messages", "deleted == '0' AND userid == '"+PreferenceHelper.getUserId(getContext())+"' AND read", "0");
		        
				if(count > 0){
					numberBox.setVisibility(View.VISIBLE);
					numberBox.setText(String.valueOf(count));
					numberBox.setContentDescription(count +" "+ Localization.translate("general_label_notification"));
				}
			}
			// For 91, unsynced leads are added to unread pushes, and the badge shows only when a
			// user id is stored. For 101, the badge text comes from EventLauncher and shows when
			// it is not blank.
			if(nav.getText("moduletypeid").equals("91")){
				int count = DatabaseHelper.countRows("push", "read", "0");
				if(PreferenceHelper.getUserId(getContext()) != null){
					count += DatabaseHelper.countRows("leads", "synced", "0");
					if(count > 0){
						numberBox.setVisibility(View.VISIBLE);
						numberBox.setText(String.valueOf(count));
						numberBox.setContentDescription(count +" "+ Localization.translate("general_label_notification"));
					}
				}
		        
			}else if(nav.getText("moduletypeid").equals("101")){
				String newsCount = EventLauncher.getBadgeText(getContext(), nav.getText("moduletypeid"));
				if(!StringUtils.isBlank(newsCount)){
					numberBox.setVisibility(View.VISIBLE);
					numberBox.setText(newsCount);
					numberBox.setContentDescription(newsCount + " " + Localization.translate("general_label_notification"));
				}
			}
			

			title.setTextColor(ThemeColors.getColor("launcherTextColor"));
			ViewStyler.applyStyle(title);

			
			return rowView;
		}
	}
	
}
