/*
 * Base for the app's screen fragments. It builds the loading dialog and the action bar title, or a
 * title-image banner, once the view exists. It registers the online and offline receivers that
 * subclasses assign on resume and unregisters them on pause. It runs a queued action when a
 * permission request is granted. On resume, a screen with no event id closes its activity unless
 * it is the launcher, form or settings screen, or the app is a demo app.
 */
package com.melvovio.app;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.formleads.FormFragment;
import com.melvovio.app.modules.launcher.LauncherFragment;
import com.melvovio.app.modules.settings.SettingsFragment;
import com.melvovio.app.receiver.NetworkChangeReceiver;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.EventSession;
import com.melvovio.app.utils.ShareUtils;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.TextFormatter;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BaseFragment extends Fragment {

    /**
     * Argument key for the action bar title; a missing key gives a null title, which falls back to
     * the title image or the app name.
     */
    public static String TITLE_KEY = "title";
    /**
     * Argument key for showing the up arrow; it defaults to true when absent.
     */
    public static String SHOW_HOME_AS_UP_KEY = "showHomeAsUp";

    /**
     * The callback returns true for every message, so messages sent here are consumed without any
     * action.
     */
    public Handler handler;
    /**
     * Created in onViewCreated and cleared in onDestroyView, so it is null outside the view's
     * lifetime.
     */
    public ProgressDialog loadingDialog;
    protected boolean isLoaded;
    /**
     * Actions waiting for a permission grant, matched against the request code in
     * onRequestPermissionsResult.
     */
    public ArrayList<RequestPermissionObject> pendingPermissions = new ArrayList<>();
    /**
     * The value 80 is the code that onRequestPermissionsResult treats as a file export; 81 is
     * treated as a phone call.
     */
    public final int permissionRequestCode = 80;
    public View contentView;
    /**
     * Assigned by subclasses. When non-null, it is registered in onResume and called at once if
     * the device is online.
     */
    protected BroadcastReceiver onlineReceiver;
    protected BroadcastReceiver offlineReceiver;
    protected BroadcastReceiver noopReceiver = new NoopBroadcastReceiver(this);
    private boolean titleLocked;
    /**
     * Read from the "loggingpath" argument; it stays empty when there are no arguments.
     */
    private String loggingPath;

    public BaseFragment() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoader();
        loadingDialog = null; //set again in onViewCreated
    }

    @Override
    public void onPause() {
        super.onPause();
        final Context context = getContext();
        // unregisterReceiver throws for a receiver that is not registered, which happens when
        // onResume returned early. Each call is wrapped on its own so one failure does not skip
        // the other.
        if (context != null) {
            try {
                if (onlineReceiver != null) {
                    context.unregisterReceiver(onlineReceiver);
                }
            } catch (Exception ex) {
            }
            try {
                if (offlineReceiver != null) {
                    context.unregisterReceiver(offlineReceiver);
                }
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        final Context context = getContext();
        boolean isDemoApp = context != null
                && context.getResources().getBoolean(com.melvovio.questsoftwareevents300001293.R.bool.loopdapp);
        //a demo app without an event skips the checks and registrations below
        if (!(isDemoApp && StringUtils.isBlank(EventSession.getInstance().getEventId()))) {
            //without an event, every screen but the launcher, form leads and settings ones is closed
            if (StringUtils.isBlank(EventSession.getInstance().getEventId())
                    && !(this instanceof LauncherFragment) && !(this instanceof FormFragment) && !(this instanceof SettingsFragment)) {
                if (getActivity() != null) {
                    Log.v("EventApp", "Fragment closed, permission revoke");
                    getActivity().finish();
                }
                return;
            }
            // Broadcast actions are the package name plus the receiver's action, for example
            // "<package>.<connectedAction>".
            if (context != null) {
                final String packageName = context.getPackageName();
                if (onlineReceiver != null) {
                    final IntentFilter onlineIntent = new IntentFilter(packageName + "." + NetworkChangeReceiver.connectedAction);
                    context.registerReceiver(onlineReceiver, onlineIntent);
                }
                if (offlineReceiver != null) {
                    final IntentFilter offlineIntent = new IntentFilter(packageName + "." + NetworkChangeReceiver.disconnectedAction);
                    context.registerReceiver(offlineReceiver, offlineIntent);
                }
                // The matching receiver is called directly with a null intent so the screen
                // reflects the current network state without waiting for a broadcast; receivers
                // must accept a null intent.
                if (NetworkChangeReceiver.isNetworkConnected(context)) {
                    if (onlineReceiver != null) {
                        onlineReceiver.onReceive(context, null);
                    }
                } else {
                    if (offlineReceiver != null) {
                        offlineReceiver.onReceive(context, null);
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Passes the arguments on, which may be null, so subclasses can react on every start.
        onStart(getArguments());
    }

    /** Called as the screen starts, with its arguments; a screen that tracks its start overrides it. */
    public void onStart(Bundle extras) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments the title stays "", which is not null, so an empty title is shown.
        // With arguments but no title key it becomes null and the fallbacks below apply.
        String title = "";
        loggingPath = "";
        boolean showHomeAsUp = true;

        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(TITLE_KEY);
            showHomeAsUp = args.getBoolean(SHOW_HOME_AS_UP_KEY, true);
            loggingPath = args.getString("loggingpath");
        }

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage(Strings.get(getActivity(), "general_alert_message_loading"));
        loadingDialog.setCancelable(false);

        // The dialog is still created and the view still styled, but the action bar is not
        // touched.
        if (titleLocked) {
            // the action bar is left to the subclass
            applyStyling(view);
            return;
        }

        // The host must be a TCActivity or this cast fails.
        final ActionBar ab = ((TCActivity) getActivity()).getSupportActionBar();

        //if the title was not explicitly set and there is no title image,
        //use the name of the app.
        if (title == null) {
            final Object navbarTitleImageObj = ThemeColors.getThemeDrawable(getActivity(), "navbarTitleImage");
            // The app name is used only when there is no title image and the app id is set and not
            // "0".
            if (navbarTitleImageObj == null && AppConfig.appId != null && !AppConfig.appId.equals("0")) {
                title = DatabaseHelper.queryMetadata("app", "id", AppConfig.appId).getValue("name");
            }
        }

        if (ab != null) {
            Drawable background = new BitmapDrawable(getResources(), ThemeColors.getThemeBitmap(getActivity()));
            ab.setBackgroundDrawable(background);

            if (title != null) {
                Drawable background2 = new BitmapDrawable(getResources(), ThemeColors.getThemeBitmap(getActivity()));
                ab.setBackgroundDrawable(background2);
                ab.setDisplayShowTitleEnabled(true);
                ab.setTitle(title);

                if (getActivity() != null) {
                    getActivity().setTitle(title);
                }
            } else {
                Drawable dw = ThemeColors.getThemeDrawable(getActivity(), "navbarTitleImage");
                // The theme drawable is assumed to be a BitmapDrawable.
                if (dw != null && ((BitmapDrawable) dw).getBitmap() != null) {
                    final Bitmap bitmap = ThemeColors.getThemeBitmap(getActivity());
                    TypedValue tv = new TypedValue();
                    int actionBarHeight = 0;
                    if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
                        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getActivity().getResources().getDisplayMetrics());
                    // If the theme gives no action bar size, 48dp is used.
                    if (actionBarHeight == 0)
                        actionBarHeight = TextFormatter.dpToPx(48.0f, getActivity());
                    int displayWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

                    Bitmap result = Bitmap.createBitmap(displayWidth, actionBarHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(result);

                    Bitmap scaled = Bitmap.createScaledBitmap(bitmap, displayWidth, actionBarHeight, true);
                    canvas.drawBitmap(scaled, 0, 0, null);
                    Bitmap bmLogo = ((BitmapDrawable) ThemeColors.getThemeDrawable(getActivity(), "navbarTitleImage")).getBitmap();

                    // The logo is scaled to the bar height, keeping its aspect ratio. For example,
                    // with a 168px bar and a 300x100 logo, the factor is 1.68 and the width
                    // becomes 504.
                    double newHeight = (double) actionBarHeight / bmLogo.getHeight();
                    double newWidth = bmLogo.getWidth() * newHeight;

                    final int pad = 10;
                    // The logo shrinks by 20px in width and 10px in height; in the example it
                    // becomes 484x158, leaving a 5px margin above and below.
                    bmLogo = Bitmap.createScaledBitmap(bmLogo, (int) newWidth - pad * 2, actionBarHeight - pad, true);

                    // The logo is centred horizontally on a banner the width of the display; y=5
                    // matches half the 10px height padding.
                    int x = (canvas.getWidth() - bmLogo.getWidth()) / 2;
                    int y = 5;
                    canvas.drawBitmap(bmLogo, x, y, null);
                    Drawable background3 = new BitmapDrawable(getResources(), result);
                    ab.setBackgroundDrawable(background3);
                    ab.setDisplayShowTitleEnabled(false);
                } else {
                    // Reached only when the title was null and no usable title image exists; the
                    // app name is looked up without the app id checks used above.
                    title = DatabaseHelper.queryMetadata("app", "id", AppConfig.appId).getValue("name");

                    ab.setTitle(title);
                    if (getActivity() != null) {
                        getActivity().setTitle(title);
                    }
                }
            }
            // Applied in every branch while an action bar exists.
            ab.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }

        applyStyling(view);
    }

    /**
     * Styles the fragment's root view, only when the given view is a ViewGroup.
     */
    private void applyStyling(View view) {
        if (view != null && view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) getView();
            ViewStyler.applyStyle(group);
        }
    }

    /**
     * Gets the title of this fragment
     *
     * @return The title as set upon creation.
     */
    public String getTitle() {
        return getArguments().getString("title");
    }

    /**
     * Lock the title of this Fragment, so that onViewCreated leaves the action bar
     * alone for subclasses that set their own title. Note that in that case, you
     * need to also implement your own logic for the action bar elements.
     */
    public void lockTitle() {
        titleLocked = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            return false;
        }
        // Home goes back through the activity, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The result is forwarded only when the host is a BaseActivity; otherwise it is dropped.
     */
    public void deliverActivityResult(int requestCode, Intent data) {
        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            if (activity instanceof BaseActivity) {
                BaseActivity tActivity = (BaseActivity) activity;
                tActivity.handleActivityResult(requestCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Check if the first requested permission has been granted
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            String permissionToHandle = "";
            Iterator<RequestPermissionObject> iterator = pendingPermissions.iterator();
            // Every queued entry with this code is removed; if several match, the last one's
            // string is used.
            while (iterator.hasNext()) {
                RequestPermissionObject object = iterator.next();
                if (object.getRequestCode() == requestCode) {
                    permissionToHandle = object.getRationale();
                    iterator.remove();
                }
            }
            if (!StringUtils.isBlank(permissionToHandle)) {
                // For code 80 the stored string is passed to ShareUtils.exportFile; for code 81 it
                // is parsed as the URI to call.
                if (requestCode == 80) {
                    ShareUtils.exportFile(getActivity(), permissionToHandle);
                } else if (requestCode == 81
                        && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // start the call if permission is granted
                    getActivity().startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(permissionToHandle)));
                }
            }
        }
    }

    /**
     * Child classes should return true if they need to override the views back functionality with their own
     *
     * @return boolean
     */
    public boolean allowsBackNavigation() {
        return false;
    }

    public Context getHostContext() {
        return getContext();
    }

    public View getRootView() {
        return getView();
    }

    public FragmentActivity getHostActivity() {
        return getActivity();
    }

    /**
     * The application context of the host, or null while the fragment is not attached.
     */
    public Context getAppContext() {
        return getContext() == null ? null : getContext().getApplicationContext();
    }

    public Bundle getArgs() {
        return getArguments();
    }

    public Handler getHandler() {
        return handler;
    }

    public void startScreen(Intent intent) {
        startActivity(intent);
    }

    /**
     * Does nothing here; a screen that shows a splash image overrides it to release the image.
     */
    public void clearSplashImage() {
    }

    /**
     * Closes the loading dialog if it is showing.
     */
    public void dismissLoader() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Pairs a permission request code with the string that the grant handler uses: the export
     * argument for code 80, or the call URI for code 81.
     */
    public static class RequestPermissionObject {

        private String rationale;
        private int requestCode;

        public RequestPermissionObject(int requestCode, String rationale) {
            this.rationale = rationale;
            this.requestCode = requestCode;
        }

        public String getRationale() {
            return rationale;
        }

        public int getRequestCode() {
            return requestCode;
        }

    }
}
