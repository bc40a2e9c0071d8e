/*
 * Shows a ranked leaderboard of attendees, read from the local userscore table, and opens an
 * attendee's detail screen on tap. The view is inflated once and cached in a field. When that
 * cached view is returned again, viewRecreated makes onActivityCreated skip reloading.
 * loadLeaderboard is called from onActivityCreated and from the reloadLeaderboard listener
 * callback, and both paths dismiss the progress dialog afterwards. The inner adapter draws each
 * row and picks a medal icon by its position, which follows the query's descending score order.
 */
package com.melvovio.app.modules.activityfeedposts;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.modules.activityfeedposts.FeedApi.ActivityFeedApi;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ImageUtils.ImageLoader;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UrlUtil;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class LeaderboardFragment extends AbstractListFragment implements ActivityFeedApi.ActivityFeedListener{
	/**
	 * Raw query rows. adapterItems holds the Attendee objects built from the rows with a nonzero
	 * score, and the adapter reads that list directly.
	 */
	private List<DataRecord> scores;
	private List<Object> adapterItems;

	
	private View contentView2;
	/**
	 * Supplied by newInstance and may be null, so every use is null-checked.
	 */
	private ProgressDialog progressDialog;
	private String moduleId;
	/**
	 * Set when onCreateView returns the cached view, so onActivityCreated keeps the existing list
	 * instead of querying again.
	 */
	private boolean viewRecreated;


	/**
	 * moduleId and the dialog are stored as plain fields, not as fragment arguments.
	 */
	static public LeaderboardFragment newInstance(String moduleId, ProgressDialog dialog) {
		LeaderboardFragment f = new LeaderboardFragment();
		f.moduleId = moduleId;
		f.progressDialog = dialog;
		return f;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(contentView2 == null)
			contentView2 = inflater.inflate(R.layout.listview, container, false);
		else
		{
			// A view can have only one parent, so the cached view is detached from its old
			// container before it is returned for reuse.
			final ViewGroup parent = (ViewGroup) contentView2.getParent();
			if (parent != null)
				parent.removeView(contentView2);
			viewRecreated = true;
		}
		return contentView2;
	}

	private void loadLeaderboard()
	{
			// The "+0" makes SQLite compare scores as numbers, so "100" ranks above "95" instead
			// of below it as text sorting would.
			scores = DatabaseHelper.query("SELECT DISTINCT * FROM userscore GROUP BY attendeeid ORDER BY score +0 DESC" );
			adapterItems = new ArrayList<Object>();
			for (DataRecord s : scores){
				// Rows whose score is missing or the text "0" are left out of the list.
				if (!s.getTextOrDefault("score", "0").equals("0")) {
					// A firstname that is absent or the text "null" falls back to username.
					// Otherwise the label is firstname, a space, then name, e.g. "Ann Lee".
					String name = s.getTextOrDefault("firstname", "null").equals("null") ? s.getTextOrDefault("username", ""): s.getText("firstname") + " " + s.getText("name");
					// The subtitle is the score followed by the translated short points label,
					// e.g. "120" plus that label. The image URL is requested at 100 by 100.
					adapterItems.add(new Attendee(s.getText("attendeeid"), name, s.getText("score") + Localization.translateDeprecated(getActivity(), "general_label_points_short"), null,
							UrlUtil.resizeImageUrl(s.getTextOrDefault("imageurl", ""), 100, 100)));
				}

			}
			// The adapter needs a context, so it is set only while the fragment is attached to an
			// activity.
			FragmentActivity ac = getActivity();
			if(ac!=null)
				setListAdapter(new LeaderboardAdapter(ac, adapterItems));
		
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
	}
	

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Attendee attendee = (Attendee) l.getItemAtPosition(position);
		// Only attendees that have an id and a matching row with an id in the attendees table open
		// the detail screen. Other taps do nothing.
		if (attendee.getId() != null) {
			DataRecord attendeeRecord = DatabaseHelper.findRecord("attendees", "id", attendee.getId());
			if(attendeeRecord.hasValue("id"))
			{
				Intent intent = new Intent();
				intent.putExtra("id", attendee.getId());
				Navigator.open(getActivity(), intent, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
			}
		}
	}


	/**
	 * Listener callback that closes the progress dialog only if it is currently showing.
	 */
	@Override
	public void hideProgress() {
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}
	}

	/**
	 * Listener callback that rebuilds the list from the database and then closes the progress
	 * dialog if it is showing.
	 */
	@Override
	public void reloadLeaderboard() {

			loadLeaderboard();
			if(progressDialog!=null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(progressDialog!=null)
		{
			// The dialog is shown before the viewRecreated check. On a recreated view it therefore
			// stays open until hideProgress or reloadLeaderboard dismisses it.
			progressDialog.show();
		}
		if(viewRecreated)
			return;

		loadLeaderboard();
		if(progressDialog!=null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
		}

	}

	private class LeaderboardAdapter extends ArrayAdapter<Object> {
		private ImageLoader imageLoader;
		
		public LeaderboardAdapter(Context context, List<Object> items) {
			super(context, 0, items);		
			imageLoader = new ImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_leaderboard, parent, false);
			ViewStyler.applyStyles((ViewGroup) view);

			ViewStyler.setTextColorById(R.id.text, ThemeColors.getColor("textcolor"), view);
			ViewStyler.setTextColorById(R.id.sub1, ThemeColors.getColor("textcolor"), view);

			TextView initial	= (TextView) view.findViewById(R.id.initial);
			ImageView icon 		= (ImageView) view.findViewById(R.id.icon);
			TextView text 		= (TextView) view.findViewById(R.id.text);
			TextView sub1 		= (TextView) view.findViewById(R.id.sub1);
			ImageView leaderboardicon = (ImageView) view.findViewById(R.id.leaderboardicon);
			
			// Reads from the fragment's adapterItems, the same list that was passed to this
			// adapter's constructor.
			Attendee attendee = (Attendee) adapterItems.get(position);
			
			// Image or Initial Thumb
			if (attendee.getImageUrl().equals("")) {
				initial.setVisibility(View.VISIBLE);
				icon.setVisibility(View.GONE);
				initial.setText(TextFormatter.getInitial(attendee.getName()));
			}else {
				initial.setVisibility(View.GONE);
				icon.setVisibility(View.VISIBLE);
				int height	= icon.getLayoutParams().height;
				int width	= icon.getLayoutParams().width;
				imageLoader.load(attendee.getImageUrl(), icon, height, width);
			}
				
			text.setText(attendee.getName());
			sub1.setText(attendee.getSubtitle());
			
			// Positions 0, 1 and 2 get the gold, silver and bronze icons. Position 3 and every
			// later row get the neutral icon.
			switch (position) {
			case 0:
				leaderboardicon.setImageResource(R.drawable.leaderboard_gold);
				break;
			case 1:
				leaderboardicon.setImageResource(R.drawable.leaderboard_silver);
				break;
			case 2:
				leaderboardicon.setImageResource(R.drawable.leaderboard_bronze);
				break;
			default:
				leaderboardicon.setImageResource(R.drawable.leaderboard_neutral);
				break;
			}
			
			
			return view;
		}
}
}
