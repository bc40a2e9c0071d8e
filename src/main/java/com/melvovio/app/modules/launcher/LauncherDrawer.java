package com.melvovio.app.modules.launcher;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.scancode.CheckinActions;
import com.melvovio.app.modules.notifications.ConversationMessageQueries;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UpdatePrefs;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.Separator;
import com.melvovio.app.views.TCDrawer;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Navigation drawer launcher for the app.
 *
 */
public class LauncherDrawer extends BaseLauncher implements AdapterView.OnItemClickListener {
	ListView listView;

	private TCDrawer drawerLayout;
	private View drawerView;
	private ActionBarDrawerToggle drawerToggle;
	private View notificationBell;
	private final int settingsMenuId2 = 415;
	private boolean isLandscapeLayout = true;

	// Updates
	private TextView updateText;
	private Button updateButton;
	private LinearLayout updateBox;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs on its own thread so onCreate does not wait for it.
		new Thread(new AppStartRunnable(this)).start();

		setContentView(R.layout.launcher_drawer);

		Log.v("FRD_ADS", "newInstance from LauncherDrawer");

		adFragment = AdCarouselFragment.newInstance();

		ContentTracker.trackLaunch(typeKey, typeId);

		// The ad fragment is added and tracking started only when tracking is not already running,
		// so the ad fragment is added once per tracking session.
		if (!ContentTracker.isTracking()) {
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.adsDrawer, adFragment);

			fragmentTransaction.commit();
			ContentTracker.startTracking(this, "drawer");
		}

		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnItemClickListener(this);

		drawerLayout = (TCDrawer) findViewById(R.id.drawer_layout);
		drawerView = findViewById(R.id.drawer);
		drawerView.setBackgroundColor(ThemeColors.getColor("launcherBackgroundColor"));
		findViewById(R.id.drawer_top).setBackgroundColor(ThemeColors.getColor("navbarColor"));

		// Set navbar
		notificationBell = findViewById(R.id.notification_bell);
		notificationBell.setContentDescription(Localization.translate("launcher_action_notification_center"));
		((ImageView) notificationBell.findViewById(R.id.icon))
				.setImageDrawable(ViewStyler.tintDrawable(this, R.drawable.navbar_notification, ThemeColors.getColor("navigationColor")));
		notificationBell.setOnClickListener(new NotificationClickListener(this));

		Drawable navbarTitleImage = ThemeColors.getDrawable(getApplicationContext(), "navbarTitleImage");
		if (navbarTitleImage != null) {
			ImageView iv = (ImageView) findViewById(R.id.drawer_top_image);
			iv.setImageDrawable(navbarTitleImage);
			findViewById(R.id.drawer_top_text).setVisibility(View.GONE);
			iv.setVisibility(View.VISIBLE);
		} else {
			// Shown only when no title image is themed; a missing name falls back to an empty
			// string.
			DataRecord event = DatabaseHelper.findRecord("events", "id", typeId);
			TextView drawerTopText = ((TextView) findViewById(R.id.drawer_top_text));
			drawerTopText.setText(event.getTextOrDefault("name", ""));
			drawerTopText.setTextColor(ThemeColors.getColor("navigationColor"));
		}

		configureDrawer();
		// The drawer items must be loaded before onItemClick below, since it reads items from the
		// list view.
		loadDrawerItems();

		// With multiple events the first module follows the back item and a separator
		boolean isMultiEvent = DatabaseHelper.countTable("events") > 1;
		// With more than one event, index 0 is the back item and index 1 a separator, so the first
		// module sits at index 2.
		int defaultPosition = isMultiEvent ? 2 : 0;
		new Handler();
		// open the first module
		onItemClick(null, null, defaultPosition, -1);

		// UPDATES -------------------------------------------------------------
		updateText = (TextView) findViewById(R.id.text_view_update_text);
		ViewStyler.styleText(updateText);
		updateText.setTextColor(ThemeColors.getColor("textcolor"));
		updateText.setText(Localization
				.translateDeprecated(this, "update_app_label_update_available_android"));
		updateButton = (Button) findViewById(R.id.button_update_text);
		updateButton.setText(Localization
				.translateDeprecated(this, "update_app_action_update"));
		updateButton.setTextColor(ThemeColors.getColor("textcolorButtons"));
		updateButton.setBackgroundColor(ThemeColors.getColor("buttonBackgroundColor"));
		updateBox = (LinearLayout) findViewById(R.id.linear_update_box);

		// The update box is visible only when UpdatePrefs allows the dialog; its texts and colors
		// are set either way.
		if (UpdatePrefs.canShowUpdateDialog(this)) {
			updateBox.setVisibility(View.VISIBLE);
		} else {
			updateBox.setVisibility(View.GONE);
		}

		updateButton.setOnClickListener(new UpdateClickListener(this));


		// Open Conversation from inbox/notification center
		handleNotificationClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		CheckinActions.addCheckinMenuItem(menu, null, typeId, null, this);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Rows are either DataRecord modules or the String markers "SETTINGS", "EVENTS" and ""
	 * (separator); views are inflated fresh each time and convertView is not reused.
	 */
	class ListAdapter extends ArrayAdapter<Object> {
		private LayoutInflater inflater;
		private ImageLoader iconLoader;

		public ListAdapter(Context context, List<Object> items) {
			super(context, 0, items);
			this.inflater = LayoutInflater.from(context);
			iconLoader = new ImageLoader(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);

			// Exact class comparison; every other String value is drawn as a separator.
			if (item.getClass() == String.class) {
				if (item.equals("SETTINGS")) {
					View v = inflater.inflate(R.layout.cell_launcher_drawer, parent, false);

					ImageView icon = (ImageView) v.findViewById(R.id.icon);
					icon.setImageDrawable(ViewStyler.getTintedDrawable(LauncherDrawer.this, R.drawable.more, ThemeColors.getColor("launcherTextColor")));
					icon.setPadding(15, 15, 15, 15);

					TextView title = (TextView) v.findViewById(R.id.text);
					String translatedSettings = Localization.translate("general_alert_button_settings");
					title.setText(translatedSettings);
					title.setTextColor(ThemeColors.getColor("launcherTextColor"));
					icon.setContentDescription(translatedSettings);

					TextView number = (TextView) v.findViewById(R.id.number);
					number.setVisibility(View.GONE);

					return v;
				} else if (item.equals("EVENTS")) {
					View v = inflater.inflate(R.layout.cell_launcher_drawer, parent, false);

					ImageView icon = (ImageView) v.findViewById(R.id.icon);
					icon.setImageDrawable(ViewStyler.getTintedDrawable(LauncherDrawer.this, R.drawable.arrow_back, ThemeColors.getColor("launcherTextColor")));
					icon.setPadding(15, 15, 15, 15);

					TextView title = (TextView) v.findViewById(R.id.text);
					String translatedBack = Localization.translate("general_label_back");
					title.setText(translatedBack);
					title.setTextColor(ThemeColors.getColor("launcherTextColor"));
					icon.setContentDescription(translatedBack);

					TextView number = (TextView) v.findViewById(R.id.number);
					number.setVisibility(View.GONE);

					return v;

				} else {
					return new Separator(getContext(), "");
				}
			}

			DataRecord record = (DataRecord) item;

			View res = inflater.inflate(R.layout.cell_launcher_drawer, parent, false);

			ImageView icon = (ImageView) res.findViewById(R.id.icon);
			TextView title = (TextView) res.findViewById(R.id.text);
			TextView number = (TextView) res.findViewById(R.id.number);

			String iconUrl = record.getText("icon");
			if (icon != null) {
				// The icon has not been laid out yet here, so these sizes are usually 0 when
				// passed to the loader.
				int height = icon.getHeight();
				int width = icon.getWidth();
				iconLoader.load(iconUrl, icon, height, width);
			}

			title.setText(record.getText("title"));
			title.setTextColor(ThemeColors.getColor("launcherTextColor"));
			icon.setContentDescription(record.getText("title"));

			number.setVisibility(View.GONE);

			// Module type 65 shows unread push notifications plus, for a signed-in user, unread
			// undeleted messages of that user.
			if (record.getText("moduletypeid").equals("65")) {
				int unreadNotificationsCount = DatabaseHelper
						.countWhere("push", "read", "0");
				if (PreferenceHelper.getUserId(getContext()) != null) {
					// The user id is joined into the where text, and countWhere compares the
					// trailing "read" column with "0".
					unreadNotificationsCount += DatabaseHelper.countWhere(
							"messages",
							"deleted == '0' AND userid == '"
									+ PreferenceHelper.getUserId(getContext())
									+ "' AND read",
							"0");
				}
				if (unreadNotificationsCount > 0) {
					number.setVisibility(View.VISIBLE);
					number.setText(unreadNotificationsCount + "");
					number.setContentDescription(
							unreadNotificationsCount + " " + Localization.translate("general_label_notification"));
				}
			} else if (record.getText("moduletypeid").equals("91")) {
				// Module type 91 shows the number of leads not yet synced.
				int unsynced = DatabaseHelper
						.countWhere("leads", "synced", "0");
				if (unsynced > 0) {
					number.setVisibility(View.VISIBLE);
					number.setText(unsynced + "");
					number.setContentDescription(
							unsynced + " " + Localization.translate("general_label_notification"));
				}
			} else if (record.getText("moduletypeid").equals("101")) {
				// Module type 101 takes its badge text from EventLauncher; a blank text leaves the
				// badge hidden.
				String badgeText = EventLauncher.getBadgeText(
						this.getContext(),
						record.getText("moduletypeid"));
				if (!StringUtils.isBlank(badgeText)) {
					number.setVisibility(View.VISIBLE);
					number.setText(badgeText);
					number.setContentDescription(badgeText + " " + Localization.translate("general_label_notification"));
				}
			}

			return res;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// An ad may show on every item click, including the programmatic first click from
		// onCreate.
		showFullscreenAd();

		// Separator rows are empty Strings and do nothing when clicked.
		if (listView.getItemAtPosition(position).getClass() == DataRecord.class) {
			String eventId = ((DataRecord) listView.getItemAtPosition(position)).getText("id");
			EventLauncher.openEvent(this, eventId, Navigator.OpenType.ContextBox, true);
			// With an overlay drawer the list is refreshed after the module opens; a locked-open
			// landscape drawer skips this.
			if (!isLandscapeLayout) {
				drawerLayout.post(new DrawerRefreshRunnable(this));
			}
		} else if (listView.getItemAtPosition(position).getClass() == String.class) {
			if (((String) listView.getItemAtPosition(position)).equals("SETTINGS")) {
				Intent intent = new Intent();
				Navigator.navigate(this, intent, Navigator.SETTINGS, Localization
						.translateDeprecated(this, "settings_title_page"));

			} else if (((String) listView.getItemAtPosition(position)).equals("EVENTS")) {
				// Go back to the events overview page
				this.onBackPressed();

			}

		}
	}

	/**
	 * Order: optional back item and separator, visible modules by order_value numerically
	 * descending, then a separator and the settings item.
	 */
	public void loadDrawerItems() {
		List<DataRecord> modules = DatabaseHelper.queryRecords("launchers",
				typeKey, typeId, "order_value +0 DESC, id");
		List<DataRecord> remove = new ArrayList<DataRecord>();
		List<Object> items = new ArrayList<Object>();

		boolean isMultiEvent = DatabaseHelper.countTable("events") > 1;
		if (isMultiEvent) {
			items.add("EVENTS");
			items.add("");
		}

		// Hidden modules are gathered first and removed afterwards because removing during the
		// for-each loop would throw ConcurrentModificationException.
		for (DataRecord r : modules) {
			if (!EventLauncher.isVisible(r)) {
				remove.add(r);
			}
		}

		for (DataRecord r : remove) {
			modules.remove(r);
		}

		for (DataRecord module : modules) {
			items.add(module);
		}

		items.add("");
		items.add("SETTINGS");

		listView.setAdapter(new ListAdapter(this, items));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 415 is the id of the settings menu item handled here; every other item goes to the
		// check-in handler.
		if (item.getItemId() == settingsMenuId2) {
			Intent intent = new Intent();
			Navigator.navigate(this, intent, Navigator.SETTINGS, Localization
					.translateDeprecated(this, "settings_title_page"));
			return true;
		}
		CheckinActions.onCheckinMenuItemSelected(item, typeId, null, this);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

		BaseLauncher.showUpdateDialog(LauncherDrawer.this);

		updateNotificationBadge();
	}

	public void closeDrawer() {
		drawerLayout.closeAnimated(drawerView);
	}

	public void closeDrawerInstantly() {
		drawerLayout.closeImmediately(drawerView);
	}

	@Override
	public void onBackPressed() {
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.contentbox1);

		if (f == null) {
			super.onBackPressed();
			return;
		}

		// A BaseFragment that allows back navigation returns here and does not close the drawer or
		// the activity.
		if (f instanceof BaseFragment) {
			BaseFragment bf = (BaseFragment) f;
			if (bf.allowsBackNavigation()) {
				return;
			}
		}

		// When the drawer is closed, closeDrawer is called and the activity stays; the activity is
		// left only when the drawer is open.
		if (!drawerLayout.isDrawerOpen(drawerView)) {
			closeDrawer();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void updateNotificationBadge() {
		// Guards calls made before onCreate has found the bell view.
		if (notificationBell != null) {
			boolean hasUnread = ConversationMessageQueries.hasUnreadMessages()
					|| ConversationMessageQueries.hasUnreadNotifications();
			if (hasUnread) {
				int count = ConversationMessageQueries.countUnreadNotifications()
						+ ConversationMessageQueries.countUnreadMessages();
				// With unread items but a zero count the previous description is kept.
				if (count > 0) {
					notificationBell.setContentDescription(String.format(
							Localization.translateDeprecated(getApplicationContext(),
									"notifications_count_android"),
							count));
				}
			} else {
				notificationBell.setContentDescription(
						Localization.translate("launcher_action_notification_center"));
			}
			notificationBell.findViewById(R.id.badge).setVisibility(hasUnread ? View.VISIBLE : View.GONE);
		}
	}

	public void handleNotificationClick() {
		if (notificationClicked) {
			String eventId = EventManager.getInstance().getCurrentEventId();
			if (eventId != null) {
				if (conversationId != null) {
					// Opens inbox or notification center only when the conversation has messaging
					// settings for the current event; otherwise it falls through to the messages
					// module.
					if (DatabaseHelper.count("messagingsettings",
							"conversationid = ? AND eventid = ?",
							new String[]{conversationId, eventId}) > 0) {
						Intent intent = new Intent();
						intent.putExtra(BaseFragment.SHOW_HOME_AS_UP_KEY, false);
						intent.putExtra("fromNotification", true);
						intent.putExtra("isNotification", getIntent().getBooleanExtra("isNotification", false));
						// SINGLE_TOP and REORDER_TO_FRONT reuse a running target screen instead of
						// stacking a new copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

						if (StringUtils.isBlank(PreferenceHelper.getSelectedEventId(getApplicationContext()))) {
							// no event selected, open inbox
							intent.putExtra("iseventinbox", true);
							Navigator.navigate(this, intent, Navigator.INBOX, Localization
									.translateDeprecated(getApplicationContext(),
											"notifications_title_inbox"));
						} else {
							// event selected, open notification center
							Navigator.navigate(this, intent, Navigator.NOTIFICATION_CENTER, Localization
									.translateDeprecated(getApplicationContext(),
											"launcher_action_notification_center"));
						}
						return;
					}
				}
			}

			// Looks up the messages module (type 101) of the current event, whose id is joined
			// into the where text; no screen opens if there is none.
			DataRecord messages = DatabaseHelper.findRecord("launchers",
					"eventid == '" + eventId + "' AND moduletypeid", "101");
			if (messages != null) {
				Intent intent = new Intent();
				intent.putExtra("fromNotification", true);
				intent.putExtra("conversationId", getIntent().getStringExtra("conversationId"));
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

				Navigator.navigate(this, intent, Navigator.MESSAGES, messages.getText("title"));
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Skips reconfiguring while the activity is being finished.
		if (!isFinishing()) {
			configureDrawer();
		}
	}

	private void configureDrawer() {
		boolean landscape = getResources().getBoolean(R.bool.landscape);
		// The locked side-by-side layout needs both the landscape resource flag and loaded config.
		isLandscapeLayout = AppConfig.loaded && landscape;

		if (AppConfig.loaded) {
			// Manually set Width
			ViewGroup.LayoutParams layoutParams = drawerView.getLayoutParams();
			// The 400 drawer width matches the 400 left content padding in landscape so the
			// content starts right after the drawer.
			layoutParams.width = 400;
			drawerView.setLayoutParams(layoutParams);
		}

		if (isLandscapeLayout) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
			drawerLayout.setScrimColor(0);
			findViewById(R.id.drawer_content).setPadding(400, 0, 0, 0);
		} else {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			// 0x99000000 is black at about 60% opacity (0x99 = 153 of 255) over the content while
			// the drawer is open.
			drawerLayout.setScrimColor(0x99000000);
			findViewById(R.id.drawer_content).setPadding(0, 0, 0, 0);
		}

		// Close the drawer when not in landscape
		if (!landscape) {
			closeDrawerInstantly();
		}

		if (isLandscapeLayout) {
			// In landscape the toggle is switched off and detached because the drawer cannot be
			// closed.
			if (drawerToggle != null) {
				drawerToggle.setDrawerIndicatorEnabled(false);
				drawerLayout.removeDrawerListener(drawerToggle);
				drawerToggle.syncState();
			}
		} else {
			// A new toggle is created on every non-landscape configuration and replaces the drawer
			// listener.
			drawerToggle = new NavigationDrawerToggle(
					this,
					this,
					drawerLayout,
					getToolbar(),
					R.string.app_name,
					R.string.app_name);
			drawerToggle.setDrawerIndicatorEnabled(true);
			drawerLayout.setDrawerListener(drawerToggle);
			drawerToggle.syncState();
		}
	}
}
