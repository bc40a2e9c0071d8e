/*
 * Builds an attendee profile screen from the stored profile, the per-event profile settings, and
 * the app and event records. It fills a header and numbered container rows in a view that is
 * inflated once and reused when the view is recreated. Each resume starts a profile fetch, records
 * an analytics hit and repopulates the screen. Every container is cleared before it is refilled,
 * so repeated fills don't stack rows. The push switch sends its changes through a background task
 * named MyProfileAllowPushTask; the fragment is that task's callback and flips the switch back
 * when a false result arrives or the device is offline.
 */
package com.melvovio.app.modules.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melvovio.app.BaseFragment;
import com.melvovio.app.modules.checkin.CheckinData;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppInfo;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.BarcodeUtils;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.ImageUtils;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.InfoHintCell;
import com.melvovio.app.views.RoundedImageView;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

public class ProfileFragment extends BaseFragment implements BackgroundTaskUtil.IBackgroundTask {

	private String eventId;
	private DataRecord profile;
	/**
	 * Kept in a field so every place that detaches the switch listener while setting its state in
	 * code can reattach this same instance.
	 */
	private CompoundButton.OnCheckedChangeListener pushSwitchListener = new PushPermissionListener(this);
	/**
	 * When true, logout skips both the pending-sync check and the confirmation dialog.
	 */
	boolean allContentSynced;

	/**
	 * There are three outcomes. If the flag is unset and content is still waiting to sync, a
	 * confirmation dialog comes first. Otherwise, in login mode loginenabled, preferences are
	 * cleared and the app returns to the splash screen; in any other mode it goes to login. Each
	 * path uses the hosting launcher when there is one, and otherwise finishes the activity with
	 * result 415 or 245.
	 */
	final void logout() {

		if (!allContentSynced && (!NetworkChangeReceiver.isNothingPendingSync(getActivity()))) {

			LogoutConfirmListener logoutConfirmListener = new LogoutConfirmListener(this);

			// The dialog has an empty title, and its cancel button gets no listener, so cancelling
			// just closes it.
			AlertDialogs.showDialog(
					getActivity(),
					false,
					"",
					Strings.Localization.translateDeprecated(getActivity(), "profile_alert_message_not_all_content_synced"),
					Strings.Localization.translateDeprecated(getActivity(), "profile_action_logout"),
					Strings.Localization.translateDeprecated(getActivity(), "general_alert_button_cancel"),
					logoutConfirmListener,
					null);
		} else {
			if (PreferenceHelper.getLoginMode(getActivity()).equals("loginenabled")) {
				// Stored preferences are wiped only in this mode; the go-to-login branch below
				// leaves them in place.
				PreferenceHelper.clear(getActivity());
				if (getActivity() instanceof BaseLauncher) {
					((BaseLauncher) getActivity()).openSplash(null);
				} else {
					// 415 is the same code onActivityResult handles below, where a 415 that
					// arrives without data is passed up with the event id and a module link.
					getActivity().setResult(415);
					getActivity().finish();
				}
			} else {
				if (getActivity() instanceof BaseLauncher) {
					((BaseLauncher) getActivity()).goToLogin();
				} else {
					getActivity().setResult(245);
					getActivity().finish();
				}
			}
		}
	}

	/**
	 * Applies the theme's title colours to the header and its three text views; it is skipped when
	 * getView() returns null.
	 */
	private void applyHeaderColors() {
		final View view = getView();
		if (view != null) {
			view.findViewById(R.id.header).setBackgroundColor(ThemeColors.get("titleBackgroundColor"));

			((TextView) view.findViewById(R.id.name)).setTextColor(ThemeColors.get("titleFontColor"));
			((TextView) view.findViewById(R.id.title)).setTextColor(ThemeColors.get("titleFontColor"));
			((TextView) view.findViewById(R.id.company)).setTextColor(ThemeColors.get("titleFontColor"));
		}
	}

	/**
	 * Starts the profile fetch task; onResume calls populateProfile right after this, so that fill
	 * works from whatever PreferenceHelper holds at that moment.
	 */
	private void loadProfile() {
		final ProfileFetchTask task = new ProfileFetchTask(this);
		task.execute();
	}

	@Override
	public void onResume() {
		super.onResume();

		loadProfile();
		// getArguments() must be non-null, since it is dereferenced here and in populateProfile; a
		// missing launcherid is tracked as null.
		Analytics.tracker.track("launcher", getArguments().getString("launcherid", null));
		populateProfile();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		// Only a 415 without data is rewritten. The event id and a link back to this launcher are
		// attached, and the host activity finishes with the same code; for example, launcherid 7
		// gives "/launcherId:7". A 415 that carries data, and every other code, goes straight to
		// super.
		if (resultCode == 415 && data == null) {
			data = new Intent();
			data.putExtra("eventid", eventId);
			data.putExtra("linktomodule", "/launcherId:" + getArguments().getString("launcherid"));
			getActivity().setResult(415, data);
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rebuilds the screen from local records, with settings flags deciding which rows appear.
	 * showbarcode "1" adds the barcode, hideattendeesinterests and hideattendeestatus at "0" keep
	 * interests and status, and traveldetailsenabled "1" adds travel details. When the fragment
	 * has no context, only the header colours are applied.
	 */
	public void populateProfile() {
		eventId = this.getArguments().getString("eventid");
		Context context = this.getContext();

		DataRecord settings = DatabaseHelper.queryFirst("myprofilesettings", "eventid", eventId);

		DataRecord app = DatabaseHelper.queryFirst("app", "id", AppConfig.appId);
		DataRecord event = DatabaseHelper.queryFirst("events", "id", eventId);

		if (context != null) {
			// The profile is reread on every fill. A profile without an id hides the header and
			// skips the personal info, interests and status rows.
			profile = PreferenceHelper.getProfile(context);

			// HEADER
			if (!profile.hasValue("id")) {
				this.contentView.findViewById(R.id.header_container).setVisibility(View.GONE);
			} else {
				String[] fields = {"firstname", "name", "function", "company"};
				ViewStyler.styleFields(this.contentView.findViewById(R.id.header_container), profile.getTexts(fields));

				((TextView) contentView.findViewById(R.id.name)).setText(profile.getTextOrDefault("firstname", "") + " " + profile.getTextOrDefault("name", ""));
				if (profile.hasValue("function")) {
					((TextView) contentView.findViewById(R.id.title)).setText(profile.getText("function"));
				} else {
					((TextView) contentView.findViewById(R.id.title)).setVisibility(View.GONE);
				}

				if (profile.hasValue("company")) {
					((TextView) contentView.findViewById(R.id.company)).setText(profile.getText("company"));
				} else {
					((TextView) contentView.findViewById(R.id.company)).setVisibility(View.GONE);
				}

				RoundedImageView image = (RoundedImageView) contentView.findViewById(R.id.image);
				TextView initial = (TextView) contentView.findViewById(R.id.initial);

				image.setContentDescription(Strings.Localization.translate("general_label_image"));
				initial.setContentDescription(Strings.Localization.translate("general_label_image"));

				// With an image URL, the picture is shown with a white border of width 4 and
				// loaded from that URL. Otherwise the initials view shows TextFormatter's initials
				// of the first name and name joined by a space.
				if (profile.hasValue("imageurl")) {
					image.setVisibility(View.VISIBLE);
					image.setBorderWidth(4);
					image.setColor(Color.WHITE);
					initial.setVisibility(View.GONE);
					ImageUtils.ImageLoader imageLoader = new ImageUtils.ImageLoader(getActivity());
					imageLoader.load(profile.getText("imageurl"), image);
				} else {
					image.setVisibility(View.GONE);
					initial.setVisibility(View.VISIBLE);

					initial.setText(TextFormatter.getInitials(profile.getTextOrDefault("firstname", "") + " " + profile.getTextOrDefault("name", "")));
				}
			}

			// CONTAINER_0
			LinearLayout container_0 = (LinearLayout) contentView.findViewById(R.id.container_0);
			// Cleared on every fill, and made visible only when a row is added to it; otherwise it
			// keeps whatever visibility it already had.
			container_0.removeAllViews();
			// personal info
			if (profile.hasValue("id")) {
				container_0.setVisibility(View.VISIBLE);
				Cell cell = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_label_personal_info"), true);
				cell.setOnClickListener(new DetailClickListener(this));
				container_0.addView(cell);
			}

			// barcode
			if (settings.getTextOrDefault("showbarcode", "0").equals("1") && profile.hasValue("scancode")) {
				container_0.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View barcodeView = inflater.inflate(R.layout.cell_barcode, container_0, false);
				((TextView) barcodeView.findViewById(R.id.text)).setText(profile.getText("scancode"));

				// The barcode fills the full display width in pixels, and its height is 84 dp
				// converted to pixels; at a density of 2.75 that gives 231 px.
				Display display = getActivity().getWindowManager().getDefaultDisplay();
				int width = display.getWidth();

				ImageView barcode = (ImageView) barcodeView.findViewById(R.id.barcode);
				// An encoding failure only prints the stack trace; the cell is still added,
				// showing the code text with no image.
				try {
					Bitmap bitmap = BarcodeUtils.encode(profile.getText("scancode"), BarcodeFormat.CODE_128, width, TextFormatter.dpToPx(84.0F, getActivity()));
					barcode.setImageBitmap(bitmap);

				} catch (WriterException e) {
					e.printStackTrace();
				}
				container_0.addView(barcodeView);
			}

			// container texts
			LinearLayout container = (LinearLayout) contentView.findViewById(R.id.container);
			container.setVisibility(View.VISIBLE);
			container.removeAllViews();
			// Fills registrant meta values for the profile id into the content view, inside the
			// cleared text container.
			ViewStyler.populateMetaValues(this, "registrantmetavalue", "registrantid", profile.getText("id"), contentView, false);

			// CONTAINER_1
			LinearLayout container_1 = (LinearLayout) contentView.findViewById(R.id.container_1);
			container_1.removeAllViews();
			// interests
			if (profile.hasValue("id") && settings.getTextOrDefault("hideattendeesinterests", "0").equals("0")) {

				container_1.setVisibility(View.VISIBLE);

				// A separator is added only once the string is non-empty, so no leading comma
				// appears; for example, Music and Travel give "Music, Travel", and no interests
				// leave the hint empty.
				List<DataRecord> interestsList = DatabaseHelper.queryAll("interests", "isdeleted = '0' AND registrantid", profile.getText("id"));

				String interestsString = "";
				for (DataRecord interest : interestsList) {
					if (!interestsString.equals("")) {
						interestsString += ", ";
					}
					interestsString += interest.getTextOrDefault("name", "");
				}

				InfoHintCell cell = new InfoHintCell(context, R.layout.cell_info_data_hint);
				cell.setTextById(R.id.text, Strings.Localization.translateDeprecated(context, "profile_label_interests"));
				cell.setTextById(R.id.hint, interestsString);
				cell.setClickListener(new InterestsClickListener(this, context));
				container_1.addView(cell);
			}

			// mood
			if (profile.hasValue("id") && settings.getTextOrDefault("hideattendeestatus", "0").equals("0")) {
				container_1.setVisibility(View.VISIBLE);
				// Shows the name of the registrant's undeleted mood record as the hint; if that
				// record has no name, the hint is empty.
				DataRecord mood = DatabaseHelper.queryFirst("mood", "isdeleted = '0' AND registrantid", profile.getText("id"));
				InfoHintCell cell = new InfoHintCell(context, R.layout.cell_info_data_hint);
				cell.setTextById(R.id.text, Strings.Localization.translateDeprecated(context, "profile_label_status"));
				cell.setTextById(R.id.hint, mood.getTextOrDefault("name", ""));
				cell.setClickListener(new StatusClickListener(this, context));
				container_1.addView(cell);
			}

			// checkin
			CheckinData.CheckinActions.addCheckinCell(container_1, profile.getText("eventid"), null, getActivity(), false, true, false);

			// CONTAINER_2
			// travel details
			if (settings.getTextOrDefault("traveldetailsenabled", "0").equals("1")) {
				// Container 2 is made visible, emptied and given a single travel details row; when
				// the flag is off it is hidden instead.
				this.contentView.findViewById(R.id.container_2).setVisibility(View.VISIBLE);
				LinearLayout container_2 = (LinearLayout) contentView.findViewById(R.id.container_2);
				container_2.removeAllViews();
				Cell travel = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_action_traveldetails"), ViewStyler.getIconDrawable(getActivity(), R.drawable.icon_travel, ThemeColors.get("actionImageOverlayColor")));
				travel.setOnClickListener(new TravelDetailsClickListener(this, context));
				container_2.addView(travel);
			} else {
				this.contentView.findViewById(R.id.container_2).setVisibility(View.GONE);
			}

			// CONTAINER_3
			LinearLayout container_6;
			// Container 3 is hidden on every fill, whatever the settings say.
			this.contentView.findViewById(R.id.container_3).setVisibility(View.GONE);

			// CONTAINER_4
			// settings
			LinearLayout container_4 = (LinearLayout) contentView.findViewById(R.id.container_4);
			View switchView = container_4.findViewById(R.id.switchViewParent);
			container_4.removeAllViews();
			// the push switch row is kept and re-added after clearing the container
			if (switchView != null) {
				// The accessibility delegate is set only when the switch row was found before
				// clearing.
				container_4.setAccessibilityDelegate(new SwitchAccessibilityDelegate(this));
				container_4.addView(switchView);
			}

			Cell settingsCell = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_action_settings"), ViewStyler.getIconDrawable(getActivity(), R.drawable.icon_settings, ThemeColors.get("actionImageOverlayColor")));
			settingsCell.setOnClickListener(new SettingsClickListener(this, context));
			// Index 0 places the settings row above the re-added switch row.
			container_4.addView(settingsCell, 0);

			// CONTAINER_5
			// privacy
			LinearLayout container_5 = (LinearLayout) contentView.findViewById(R.id.container_5);
			container_5.removeAllViews();
			// The privacy row is added only when the app record has a privacy URL; otherwise
			// container 5 stays empty.
			if (app.hasValue("privacyurl")) {
				Cell privacyCell = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_action_privacy"), ViewStyler.getIconDrawable(getActivity(), R.drawable.icon_privacy, ThemeColors.get("actionImageOverlayColor")));
				privacyCell.setOnClickListener(new PrivacyClickListener(this, app, context));
				container_5.addView(privacyCell);
			}

			// Push permission is read for EventManager's current event id rather than the
			// fragment's eventid argument.
			boolean isPushEnabledForEvent = AppInfo.isPushAllowed(EventManager.getInstance().getEventId());
			final SwitchCompat switchPush = (SwitchCompat) contentView.findViewById(R.id.switchview);
			// Setting the checked state before the listener is attached keeps this initial state
			// from triggering a server update.
			// A fill after the profile's fetch (the listener already attached) detaches it first,
			// and keeps the state the user just chose while its change is on its way.
			switchPush.setOnCheckedChangeListener(null);
			if (!BackgroundTaskUtil.isRunning("MyProfileAllowPushTask")) {
				switchPush.setChecked(isPushEnabledForEvent);
			}

			TextView text = (TextView) contentView.findViewById(R.id.push);
			text.setText(Strings.Localization.translateDeprecated(context, "profile_action_allow_push"));

			switchPush.setOnCheckedChangeListener(pushSwitchListener);

            // The logout/login row is always shown for events that are not public. A missing
            // permissions value counts as public, and then the row appears only in login mode
            // loginenabled or private.
            String permission = event.getTextOrDefault("permissions", "public");
            boolean showLogout = true;
            if (permission.equals("public")) {
                showLogout = PreferenceHelper.getLoginMode(context).equals("loginenabled") || PreferenceHelper.getLoginMode(context).equals("private");
            }

			// CONTAINER_6
			if (showLogout) {
				container_6 = (LinearLayout) contentView.findViewById(R.id.container_6);
				container_6.removeAllViews();

				Cell cell;

				// Logged-in users get a logout row and everyone else a login row; both use the
				// same logout icon.
				if (PreferenceHelper.isLoggedIn(getActivity())) {
					cell = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_action_logout"), ViewStyler.getIconDrawable(getActivity(), R.drawable.icon_logout, ThemeColors.get("actionImageOverlayColor")));
					cell.setOnClickListener(new ClearPictureListener(this));
				} else {
					cell = new Cell(context, Strings.Localization.translateDeprecated(context, "profile_action_login"), ViewStyler.getIconDrawable(getActivity(), R.drawable.icon_logout, ThemeColors.get("actionImageOverlayColor")));
					cell.setOnClickListener(new LoginClickListener(this));
				}

				container_6.addView(cell);
			} else {
				contentView.findViewById(R.id.container_6).setVisibility(View.GONE);
			}

		}

		applyHeaderColors();

	}


	@Override
	public void onCreate(Bundle instate) {
		super.onCreate(instate);


	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ContentTracker.track(this, ContentTracker.buildTrackingData("90", "list", null));
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated only once. On later calls it is detached from its old parent so it
		// can be returned again, and isLoaded records that it was already built.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.fragment_profile_new, container, false);
		} else {
			isLoaded = true;
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
		}
		return contentView;
	}

	@Override
	public void onPreExecute(String taskName) {

	}

	@Override
	public Object doInBackground(String taskName, Object param) {
		// Handles the MyProfileAllowPushTask run started by updatePushPermission, whose parameter
		// is the requested switch state; any other parameter yields null.
		if (param instanceof Boolean) {
			if ((Boolean) param) {
				return PushPermissionTask.Result.success();
			} else {
				return PushPermissionTask.Result.failure(getActivity());
			}
		}
		return null;
	}

	@Override
	public void onProgressUpdate(String taskName, Object result) {

	}


	/**
	 * When offline, the switch is flipped back with its listener detached, so the revert does not
	 * call this method again. When online, the change is tracked and handed to the background
	 * task.
	 */
	void updatePushPermission(CompoundButton buttonView, boolean isChecked) {
		if (!DeviceUtils.isOnline()) {
			Toast.makeText(getContext(), Strings.Localization.translate("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
			buttonView.setOnCheckedChangeListener(null);
			buttonView.setChecked(!buttonView.isChecked());
			buttonView.setOnCheckedChangeListener(pushSwitchListener);
		} else {
			Analytics.tracker.track("pushpermission", "event", EventManager.getInstance().getEventId(), isChecked ? "enabled" : "disabled");
			BackgroundTaskUtil.execute(this, this, "MyProfileAllowPushTask", Boolean.valueOf(isChecked));
		}
	}

	@Override
	public void onPostExecute(String taskName, Object result) {
		// Only a Boolean false result reverts the switch, again with the listener detached so no
		// new update starts; null, true or other result types leave the switch alone.
		if (result != null && result instanceof Boolean) {
			if (!((Boolean) result).booleanValue()) {
				final SwitchCompat switchPush = (SwitchCompat) contentView.findViewById(R.id.switchview);
				switchPush.setOnCheckedChangeListener(null);
				switchPush.setChecked(!switchPush.isChecked());
				switchPush.setOnCheckedChangeListener(pushSwitchListener);
			}
		}
	}

}
