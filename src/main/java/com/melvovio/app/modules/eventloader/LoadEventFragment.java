/*
 * Shows a splash image picked by device type and orientation while a background task fetches the
 * event from the server, syncs its data and localizations, and queues images for loading. When the
 * task ends, the action returned by the sync decides what happens next. The event may open. A
 * login screen may start. Login may also start with a request to delete the event's data. onCreate
 * skips all of this work once onCreateView has set isLoaded by reusing its kept content view. Any
 * screen started for a result passes its result on and then closes the host activity.
 */
package com.melvovio.app.modules.eventloader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.TCApplication;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.AppInfo;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.DeviceInfo;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.EventUtils;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ApiResponseHandler;
import com.melvovio.app.utils.ApiResponseHandler.Action;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.LocalizationUpdater;
import com.melvovio.questsoftwareevents300001293.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoadEventFragment extends BaseFragment {

    /**
     * Read from the arguments, this intent is opened after the event launches. It is then set to
     * null so it opens only once.
     */
    private Intent forwardIntent;

    @Override
    public void clearSplashImage() {
        super.clearSplashImage();
        ((ImageView) getView().findViewById(R.id.splash)).setImageResource(0);
    }

    @Override
    public void dismissLoader() {
        super.dismissLoader();
        // After the base dismissal, the host activity is restyled through ViewStyler.
        ViewStyler.applyStyle(getHostActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deliverActivityResult(resultCode, data);

        Activity activity = getHostActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // isLoaded is set by onCreateView when it reuses an existing content view. In that case
        // this skips hiding the toolbar, reloading the splash and restarting the task.
        if (isLoaded) {
            return;
        }

        Activity ac = getHostActivity();
        if (ac != null) {
            WindowManager wm = ac.getWindowManager();
            if (wm != null) {
                View c = ac.findViewById(R.id.toolbar);
                if (c != null) {
                    c.setVisibility(View.GONE);
                }

                Display display = wm.getDefaultDisplay();

                if (display != null) {
                    // Chooses the theme splash key. Tablets pick landscape or portrait by the
                    // current orientation, and phones use one key. Each callback later passes its
                    // bitmap to setSplashImage. Height is given before width.
                    if (DeviceUtils.isTablet(getAppContext())) {
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            new ImageLoader(ac).loadAsync(ThemeColors.getThemeValue("splashscreenipadlandscape"), new LandscapeSplashCallback(this), display.getHeight(),
                                    display.getWidth(), ac);
                        } else {
                            new ImageLoader(ac).loadAsync(ThemeColors.getThemeValue("splashscreenipadportrait"), new PortraitSplashCallback(this), display.getHeight(),
                                    display.getWidth(), ac);
                        }
                    } else {
                        new ImageLoader(ac).loadAsync(ThemeColors.getThemeValue("splashscreeniPhone5"), new PhoneSplashCallback(this), display.getHeight(), display.getWidth(), ac);
                    }
                }
            }

            // The arguments must hold eventid. forwardIntent may be absent, which leaves the field
            // null.
            String eventid = getArgs().getString("eventid");
            forwardIntent = getArgs().getParcelable("forwardIntent");

            // The task starts only when an activity is attached. Without one, nothing loads.
            new LoadDataTask(eventid).execute();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in contentView and reused. A reused view is first removed from
        // its old parent, because a view can have only one parent.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_load_event, container, false);
        } else {
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            isLoaded = true;
        }

        return contentView;
    }

    /**
     * Shows the loaded bitmap, or the fallback resource when loading gave null. It does nothing if
     * the fragment view or the ImageView is missing.
     */
    void setSplashImage(Bitmap bitmap, int fallbackResId) {
        View v = getView();
        if (v != null) {
            ImageView splash = (ImageView) v.findViewById(R.id.splash);
            if (splash != null) {
                if (bitmap != null) {
                    splash.setImageBitmap(bitmap);
                } else {
                    splash.setImageResource(fallbackResId);
                }
            }
        }
    }

    /**
     * Runs the server sync off the main thread and keeps the resulting action in a field.
     * onPostExecute then uses that action to choose the next screen. Every return path of
     * doInBackground yields true, so routing depends on action alone.
     */
    public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
        String eventid;

        /**
         * Set in doInBackground and read on the main thread by onPostExecute and openLogin after
         * the background work completes.
         */
        Action action;


        public LoadDataTask(String eventid) {
            this.eventid = eventid;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // This may be null if the fragment has detached. The bundleid and deviceid parameters
            // are then left out.
            Activity activity = getHostActivity();

            final long start = System.currentTimeMillis();
            // The current time in whole seconds: for example, 5000 ms becomes "5".
            final String curts = String.valueOf((int) (System.currentTimeMillis() / 1000));
            String lang = DeviceInfo.getEventLanguage(activity, eventid);

            // Chinese locale codes are rewritten to script subtags. lang must be non-null, or
            // equals throws.
            if (lang.equals("zh_CN")) {
                lang = "zh-Hans";
            } else if (lang.equals("zh_TW")) {
                lang = "zh-Hant";
            }
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();
            params1.add(new BasicNameValuePair("appid", AppConstants.appId));
            params1.add(new BasicNameValuePair("eventid", eventid));
            params1.add(new BasicNameValuePair("lang", lang));
            params1.add(new BasicNameValuePair("currenttimestamp", curts));
            // The stored event timestamp is sent along; with no events row for this id it is null.
            params1.add(new BasicNameValuePair("timestamp", Database.DatabaseHelper.findFirst("events", "id", eventid).getText("timestamp")));
            if (activity != null) {
                params1.add(new BasicNameValuePair("bundleid", activity.getPackageName()));
                params1.add(new BasicNameValuePair("deviceid", DeviceInfo.getDeviceId(activity)));
            }

            // The stored authentication parameters are appended after all the others.
            params1.addAll(PreferenceHelper.getAuthParams(getAppContext()));

            ApiResponseHandler owner = new ApiResponseHandler(activity);

            // Posts getEvent with these parameters. The handler syncs the returned stream into the
            // database and returns the Action that decides routing.
            InputStream postStream = AppDataClient.postStream("getEvent", params1, activity, true);

            action = owner.sync(postStream, eventid);
            // The event's channel is registered only when access is granted.
            if (action == Action.Continue) {
                AppInfo.registerChannel(TCApplication.getAppContext(), eventid, null);
            }


            // Localizations sync whatever the action is, before the early return for refused
            // access.
            LocalizationUpdater.syncLocalizations(activity, eventid);

            // With no access or a suspended account, image preloading and the minimum splash delay
            // are both skipped. The login screen therefore opens at once.
            if (action == Action.NoAccess || action == Action.Suspended) {
                return true;
            }

            // Queues images from app-level appearance, image-type event appearance, ads and
            // launcher icons, all read from the database the sync just updated.
            ImageLoader imageLoader = new ImageLoader(activity);
            for (DataRecord appearance : Database.DatabaseHelper.queryWhere("appearance", "type = 'image' AND appid", AppConstants.appId)) {
                imageLoader.add(appearance.getTextOrDefault("value", ""));
            }

            for (DataRecord eventappearance : Database.DatabaseHelper.queryWhere("eventappearance", "type", "image")) {
                imageLoader.add(eventappearance.getTextOrDefault("value", ""));
            }

            for (DataRecord ad : Database.DatabaseHelper.queryAll("ad")) {
                imageLoader.add(ad.getText("image"));
                // image_ipad is queued only while AppConstants.loaded is true.
                if (AppConstants.loaded) {
                    imageLoader.add(ad.getText("image_ipad"));
                }
            }

            for (DataRecord launcher : Database.DatabaseHelper.queryAll("launchers")) {
                imageLoader.add(launcher.getText("icon"));
            }

            // keep the splash screen visible for at least three seconds
            long duration = System.currentTimeMillis() - start;
            // For example, a 1200 ms load sleeps 1800 ms more, while a 3500 ms load returns at
            // once.
            if (duration > 3000) {
                return true;
            }

            try {
                Thread.sleep(3000 - duration);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The fragment may have detached while the task ran, and then nothing is opened. Any
            // action not listed below leaves the loader showing.
            if (getHostActivity() == null) {
                return;
            }

            if (action == Action.Continue) {
                openEvent(eventid);
            } else if (action == Action.LoginText || action == Action.LoginPincode) {
                openLogin();
            } else if (action == Action.NoAccess || action == Action.Suspended) {
                openLoginAndClearData();
            }
        }

        /**
         * Starts login with the home button shown and a request to delete all data for this event.
         * onActivityResult then finishes the host.
         */
        private void openLoginAndClearData() {
            Intent i = Login.createIntent(getHostActivity());
            i.putExtra("homebutton", true);
            i.putExtra("deleteAllEventData", true);
            i.putExtra("eventid", eventid);

            startActivityForResult(i, 0);
        }

        private void openLogin() {
            Intent i = Login.createIntent(getHostActivity());
            i.putExtra("homebutton", false);
            // isPincode is true only for LoginPincode. Text login gets false.
            i.putExtra("isPincode", action == Action.LoginPincode);
            i.putExtra("eventid", eventid);

            startActivityForResult(i, 0);
        }

        private void openEvent(String eventid) {
            // A logged-in user's event opens through login, which also syncs the user's meetings.
            if (PreferenceHelper.isLoggedIn(getAppContext(), eventid)) {
                EventManager.getInstance().login(getAppContext(), eventid);
            } else {
                EventManager.getInstance().setCurrentEvent(getAppContext(), eventid);
            }

            // The returned language is not used here.
            DeviceInfo.getEventLanguage(getHostActivity(), eventid);
            TCApplication.setCurrentEventId(getHostActivity(), eventid);

            // The activity is captured before the blocked check so that it can be finished.
            Activity activity = getHostActivity();
            EventUtils.checkEventId(eventid);

            // A blocked event closes the host without launching anything.
            boolean blocked = EventUtils.isEventBlocked(getHostActivity(), eventid);
            if (blocked) {
                if (activity != null) {
                    activity.finish();
                }

                return;
            }

            // Only an event with launcher rows is launched. Otherwise the host activity finishes.
            // The launch flag is true only when no forwardIntent is waiting to be opened.
            if (Database.DatabaseHelper.count("launchers", "eventid", eventid) > 0) {
                EventLauncher.launch(LoadEventFragment.this, eventid, forwardIntent == null);
                ((ImageView) getView().findViewById(R.id.splash)).setImageDrawable(null);

                // The forward intent opens on top of the launched event, using its clazz and title
                // extras. It is then cleared so that it cannot open again.
                if (forwardIntent != null) {
                    Navigator.open(getHostActivity(), forwardIntent, forwardIntent.getStringExtra("clazz"), forwardIntent.getStringExtra("title"));
                    forwardIntent = null;
                }
            } else {
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
