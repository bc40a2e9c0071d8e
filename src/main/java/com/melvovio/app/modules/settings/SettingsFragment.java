/*
 * Builds a settings screen that shows the app version, the chosen language and distance unit, a
 * logout row, an optional privacy link and a push-notification switch. onCreateView inflates the
 * layout once and reuses it, and onActivityCreated then resolves the event id, fills the views and
 * binds clicks. Clicks are routed through onClick to the language dialog, the metric dialog or
 * logout. The push switch starts a background task whose Boolean result can flip the switch back.
 * A language change is applied through LangRunnable, which saves it, resets event data and closes
 * the screen with a reload flag.
 */
package com.melvovio.app.modules.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.inbox.InboxLauncher;
import com.melvovio.app.modules.launcher.BaseLauncher;
import com.melvovio.app.modules.profile.ProfileManager;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.AppInfo;
import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.BackgroundTaskUtil;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.EventListLoader;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.IdNamePair;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends BaseFragment implements View.OnClickListener, BackgroundTaskUtil.IBackgroundTask {

	/**
	 * Set in onActivityCreated from the "eventid" argument or the current event, and can still be
	 * null. Null means languages come from the app-level "languages" table rather than
	 * "eventlanguages".
	 */
	private String eventId;
	/**
	 * Filled by showLanguageDialog and read by selectLanguage, so a selection is only resolved
	 * against the list loaded for the dialog that produced it.
	 */
	private List<DataRecord> languages;

	/**
	 * get a translated language by lang code
	 *
	 * @param lang language code
	 * @return language name
	 */
	private String getLanguageLabel(String lang) {
		// Turns a stored code into a translation key, for example "zh-Hant" becomes "zh_Hant",
		// then "zh_TW", giving "lang_zh_TW". The dash is replaced first so that the two Chinese
		// script forms match.
		lang = lang.replace("-", "_").replace("zh_Hans", "zh").replace("zh_Hant", "zh_TW");
		return Localization.translateDeprecated(getContext(), "lang_" + lang);
	}

	/**
	 * set a language selection. Update database if it is a different language.
	 *
	 * @param index position of the selected item
	 * @param title language name
	 */
	final void selectLanguage(int index, String title) {
		// selectedLang starts as the current language, so a title that matches no record leaves
		// the language unchanged.
		String currentLang = DeviceInfo.getSelectedLanguage(getActivity(), eventId);
		String selectedLang = currentLang;
		for (DataRecord rec : languages) {
			// Matches by translated label rather than by index because the dialog lists only
			// supported languages, so dialog positions need not line up with records. If two
			// records share a label, the last one wins.
			if (getLanguageLabel(rec.getText("language")).equals(title)) {
				selectedLang = rec.getText("language");
			}
		}
		// Picking the language already in use does nothing, which avoids the database reset and
		// reload in LangRunnable.
		if (currentLang.equals(selectedLang)) {
			return;
		}

		// Posted to the handler so the switch runs after the dialog callback has returned, not
		// inside it.
		getHandler().post(new LangRunnable(selectedLang));

	}

	private void showLanguageDialog() {
		List<IdNamePair> items = new ArrayList<>();
		if (eventId == null) {
			languages = Database.DatabaseHelper.queryList("languages", "appid", AppConfig.appId);
		} else {
			languages = Database.DatabaseHelper.queryList("eventlanguages", "eventid", eventId);
		}
		// Every item gets id 0, so the choice is later resolved by its title alone.
		for (DataRecord rec : languages) {
			if (DeviceInfo.supportedLanguages.containsKey(rec.getTextOrDefault("language", ""))) {
				items.add(new IdNamePair(0, getLanguageLabel(rec.getText("language"))));
			}
		}
		AlertDialogs.showListDialog(getContext(),
				Localization.translate("settings_action_language"),
				items,
				this::selectLanguage);
	}

	private void showMetricDialog() {
		List<IdNamePair> items = new ArrayList<>();
		ArrayList<DistanceUnit> units = DistanceUnit.values();
		Context context = getContext();
		// Without a context the dialog is still shown, but with no items.
		if (context != null) {
			for (DistanceUnit unit : units) {
				items.add(new IdNamePair(0, unit.getName(context)));
			}
		}
		AlertDialogs.showListDialog(getContext(),
				Localization.translate("settings_action_metric"),
				items, this::onMetricPicked);
	}

	/**
	 * Maps the picked title back to a unit by comparing localized names and saves the unit's
	 * string form. populateInfo then refreshes the displayed unit. If there is no context, nothing
	 * is saved, but the refresh still runs.
	 */
	final void onMetricPicked(int index, String title) {
		Context context = getContext();
		if (context != null) {
			for (DistanceUnit unit : DistanceUnit.values()) {
				if (unit.getName(context).equals(title)) {
					DeviceInfo.saveDistanceUnit(getContext(), unit.toString());
				}
			}
		}
		populateInfo();
	}

	public void onLanguageClicked() {
		int count;

		if (eventId == null) {
			// Counts the same tables that showLanguageDialog queries. It counts every record,
			// including unsupported languages that the dialog later filters out.
			count = Database.DatabaseHelper.count("languages", "appid", AppConfig.appId);
		} else {
			count = Database.DatabaseHelper.count("eventlanguages", "eventid", eventId);
		}
		// only offer a choice when there is more than one language
		if (count > 1) showLanguageDialog();

	}

	/**
	 * When true, logout skips the unsynced-content confirmation.
	 */
	boolean contentSynced;

	public void onLogoutClicked() {
		// If content is still waiting to sync, the user must confirm first. The positive button
		// runs the same logout branches as the direct path below.
		if (!contentSynced && !NetworkChangeReceiver.isNothingPendingSync(getActivity())) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(Localization.translateDeprecated(getActivity(), "settings_alert_message_not_all_content_synced"))
					.setPositiveButton(Localization.translateDeprecated(getActivity(), "settings_action_logout"),
							(dialogInterface, i) -> {
								// In "loginenabled" mode the stored user is cleared and the app
								// returns to the splash screen. Otherwise the user is sent to
								// login. A host that is not a BaseLauncher instead gets a result
								// code and is finished.
								if (UserUtils.PreferenceHelper.getLoginMode(getActivity()).equals("loginenabled")) {
									UserUtils.PreferenceHelper.clearUser(getActivity());
									if (getActivity() instanceof BaseLauncher) {
										((BaseLauncher) getActivity()).openSplash(null);
									} else {
										getActivity().setResult(415);
										getActivity().finish();
									}
								} else if (getActivity() instanceof BaseLauncher) {
									((BaseLauncher) getActivity()).goToLogin();
								} else {
									getActivity().setResult(245);
									getActivity().finish();
								}
							}).setNegativeButton(Localization.translateDeprecated(getContext(), "general_alert_button_cancel"), null).show();
			// Returns so that logout only happens from the dialog's positive button.
			return;
		}

		if (UserUtils.PreferenceHelper.getLoginMode(getActivity()).equals("loginenabled")) {
			UserUtils.PreferenceHelper.clearUser(getActivity());
			if (getActivity() instanceof BaseLauncher) {
				((BaseLauncher) getActivity()).openSplash(null);
			} else {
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

	public void onMetricClicked() {
		showMetricDialog();
	}

	/**
	 * Needs contentView from onCreateView. The fragment itself is the listener, and onClick
	 * dispatches on the view id.
	 */
	public void bindClickListeners() {
		contentView.findViewById(R.id.lang).setOnClickListener(this);
		contentView.findViewById(R.id.logout).setOnClickListener(this);
		contentView.findViewById(R.id.metric).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lang:
				onLanguageClicked();
				break;
			case R.id.logout:
				onLogoutClicked();
				break;
			case R.id.metric:
				onMetricClicked();
				break;
		}
	}

	/**
	 * Called from onActivityCreated and again after a metric is picked, so every step here must
	 * tolerate repeated calls.
	 */
	public void populateInfo() {
		final TextView version = (TextView) contentView.findViewById(R.id.version);
		version.setTextColor(ThemeColors.getColor("textcolor"));
		try {

			version.setText(String.format(Localization.translateDeprecated(getActivity(), "settings_label_version_android") ,
					getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text is left as it was.
			e.printStackTrace();
		}

		TextView lang = (TextView) contentView.findViewById(R.id.language);
		lang.setAccessibilityDelegate(new LanguageAccessibilityDelegate(this));

		lang.setTextColor(ThemeColors.getColor("textcolor"));
		lang.setText(getLanguageLabel(DeviceInfo.getSelectedLanguage(getActivity(), eventId)));

		TextView metric = (TextView) contentView.findViewById(R.id.metricunit);
		metric.setAccessibilityDelegate(new MetricAccessibilityDelegate(this));

		metric.setTextColor(ThemeColors.getColor("textcolor"));
		metric.setText(DeviceInfo.getDistanceUnit(getActivity()).getName(getContext()));

		// The logout row is hidden for users without an account.
		if (!UserUtils.PreferenceHelper.hasAccount(getActivity())) {
			contentView.findViewById(R.id.logout_container).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.logout_container)
					.setAccessibilityDelegate(new LogoutAccessibilityDelegate(this));
		}

		final DataRecord app = Database.DatabaseHelper.queryFirst("app", "id", AppConfig.appId);
		if (app.hasValue("privacyurl")) {
			final Context context = getContext();
			if (context != null) {
				LinearLayout privacyContainer = (LinearLayout) contentView.findViewById(R.id.privacy_container);
				// Clearing the container first stops repeated calls from stacking privacy cells.
				privacyContainer.removeAllViews();
				Cell cell = new Cell(context,
						Localization.translateDeprecated(context, "profile_action_privacy"),
						ViewStyler.createIconDrawable(getActivity(), R.drawable.icon_privacy,
								ThemeColors.getColor("actionImageOverlayColor")));
				cell.titleView.setTextSize(18f);
				cell.setOnClickListener(new PrivacyClickListener(this, app));
				privacyContainer.addView(cell);
			}
		}

		// The push switch depends on EventManager's current event, not on the eventId field.
		// Without a current event, its container is hidden.
		if (EventManager.getInstance().getCurrentEventId() != null) {
			boolean enabled = AppInfo.isPushEnabled(EventManager.getInstance().getCurrentEventId());
			SwitchCompat switchView = (SwitchCompat) contentView.findViewById(R.id.switchView);
			switchView.setText(Localization.translate("profile_action_allow_push"));
			switchView.setTextColor(ThemeColors.getColor("textcolor"));
			// The initial state is set before the listener is attached, so the first fill does not
			// count as a user toggle.
			switchView.setChecked(enabled);
			switchView.setOnCheckedChangeListener(pushSwitchListener);
		} else {
			contentView.findViewById(R.id.container_4).setVisibility(View.GONE);
		}
	}

	/**
	 * A single instance, so the same listener can be detached and re-attached whenever the switch
	 * is reverted in code.
	 */
	private CompoundButton.OnCheckedChangeListener pushSwitchListener = new PushSwitchListener(this);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Tracking runs on every call, including when a reused view skips setup.
		ContentTracker.track(this, ContentTracker.createEvent("90", "detail", null));
		// the view was reused, it is already set up
		if (isLoaded) {
			return;
		}
		Localization.setTextById(contentView, R.id.langtitle, "settings_action_language");
		Localization.setTextById(contentView, R.id.logouttxt, "settings_action_logout");
		Localization.setTextById(contentView, R.id.metrictitle, "settings_action_metric");

		((TextView) contentView.findViewById(R.id.langtitle)).setTextColor(ThemeColors.getColor("textcolor"));

		((TextView) contentView.findViewById(R.id.logouttxt)).setTextColor(ThemeColors.getColor("textcolor"));
		((TextView) contentView.findViewById(R.id.metrictitle)).setTextColor(ThemeColors.getColor("textcolor"));

		Bundle args = getArguments();
		// The fragment must have arguments, because args is used without a null check. A missing
		// "eventid" falls back to the current event.
		eventId = args.getString("eventid");
		if (eventId == null) {
			eventId = EventManager.getInstance().getCurrentEventId();
		}

		fromMyProfile = args.getBoolean("from_my_profile");
		populateInfo();

		bindClickListeners();
	}

	private boolean fromMyProfile;
	private ProfileManager.ProfileRequests.ProfileRequestListener profileRequestListener = new ProfileListener(this);

	/**
	 * When offline, a toast is shown and the switch is flipped back with the listener detached, so
	 * the revert does not call back into this method. When online, the Boolean is passed as the
	 * task parameter that doInBackground reads.
	 */
	void setPushEnabled(CompoundButton switchview, boolean enable) {
		if (!DeviceUtils.isOnline()) {
			Toast.makeText(getContext(), Localization.translate("general_alert_message_please_check_your_connection"), Toast.LENGTH_SHORT).show();
			// revert the switch without triggering the listener again
			switchview.setOnCheckedChangeListener(null);
			switchview.setChecked(!switchview.isChecked());
			switchview.setOnCheckedChangeListener(pushSwitchListener);
			return;
		}
		Analytics.tracker.track("pushpermission", "app", AppConfig.appId, enable ? "enabled" : "disabled");
		BackgroundTaskUtil.execute(this, this, "SettingAllowPushTask", enable);
	}

    /**
     * The view is inflated only once. Later calls detach it from its old parent and set isLoaded,
     * so onActivityCreated skips setup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;
        if (contentView == null) {
            v = inflater.inflate(R.layout.layout_settings, container, false);
            contentView = v;
        } else {
            // reuse the already inflated view
            ViewGroup viewGroup = (ViewGroup) contentView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(contentView);
            }
            isLoaded = true;
        }
        return contentView;
    }

    @Override
    public Object doInBackground(String tag, Object params) {
        // Enabling succeeds only for a logged-in user, and for a TCActivity host it also opens the
        // inbox. Disabling returns disablePush's result. Non-Boolean parameters yield null, which
        // onPostExecute ignores.
        if (params instanceof Boolean) {
            boolean enable = (boolean) params;
            if (enable) {
                if (ProfileManager.ProfileRequests.isLoggedIn()) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof TCActivity) {
                        InboxLauncher.openInbox((TCActivity) activity);
                    }
                    return true;
                } else {
                    return false;
                }
            } else {
                return ProfileManager.ProfileRequests.disablePush(getActivity());
            }
        }
        return null;
    }

    @Override
    public void onPreExecute(String tag) {
    }

    @Override
    public void onProgressUpdate(String tag, Object params) {
    }

    @Override
    public void onPostExecute(String tag, Object result) {
        // Only a false result acts: the switch is flipped back to its state before the toggle,
        // with the listener detached so no new task starts.
        if (result != null && result instanceof Boolean) {
            boolean success = (boolean) result;
            if (!success) {
                SwitchCompat enablePush = (SwitchCompat) contentView.findViewById(R.id.switchView);
                enablePush.setOnCheckedChangeListener(null);
                enablePush.setChecked(!enablePush.isChecked());
                enablePush.setOnCheckedChangeListener(pushSwitchListener);
            }
        }
    }

    /**
     * Applies a language change in order: it stores the language, switches to the event, resets
     * the event's data, then returns result 415 with the reload extra and leaves the screen.
     */
    public class LangRunnable implements Runnable {
        String language;

        public LangRunnable(String language) {
            this.language = language;
        }

        @Override
        public void run() {
            DeviceInfo.setValue(getActivity(), "language", language);
            TCApplication.switchEvent(getActivity(), eventId);

            Database.DatabaseHelper.resetForEvent(AppConfig.appId, eventId);
            Intent data = new Intent();
            data.putExtra(EventListLoader.EXTRA_RELOAD, true);
            getActivity().setResult(415, data);
            getActivity().onBackPressed();
        }
    }
}
