package com.melvovio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.modules.launcher.EventFragment;
import com.melvovio.app.modules.launcher.EventsFragment;
import com.melvovio.app.modules.launcher.LauncherList;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Does under Robolectric what Android does for the app: starts the activities and services it
 * asks for, hands results back to the activity that asked, closes finished activities, and runs
 * the main looper and the clock, so the program runs from its launcher activity on.
 */
public class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents started for a result, with their request codes (as the starting activity sent them). */
    private final List<ShadowActivity.IntentForResult> requests = new ArrayList<>();
    /** For each activity started for a result: its caller and the request code. */
    private final java.util.Map<Activity, Object[]> callers = new java.util.HashMap<>();

    /** The API stand-in up and back at its seed, no event open: a host to run the app in. */
    public static AppHost fresh() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        EventManager.getInstance().setCurrentEvent(RuntimeEnvironment.getApplication(), null);
        return new AppHost();
    }

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    public Activity launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /**
     * From the launcher activity to the modules of "Melvovio Summit 2027"; first a login as Anna
     * (Partner Day asks for it) when asked.
     */
    public Activity toModules(boolean login) {
        return login ? toModules("anna@melvovio.test", "anna-pass") : toModules(null, null);
    }

    /** As above, with the login of another user (none when null). */
    public Activity toModules(String user, String password) {
        return toModules(user, password, "Melvovio Summit 2027");
    }

    /** As above, to the modules of another event. */
    public Activity toModules(String user, String password, String event) {
        launch();
        assertTrue(runUntil(a -> content(a) instanceof EventsFragment && list(a) != null && list(a).getCount() > 0, 60000));
        Activity events = top();
        if (user != null) {
            click(list(events), "name", "Partner Day 2027");
            assertTrue(runUntil(a -> a instanceof Login, 60000));
            Login screen = (Login) top();
            ((EditText) screen.findViewById(R.id.edittext)).setText(user);
            ((EditText) screen.findViewById(R.id.password)).setText(password);
            screen.findViewById(R.id.submit).performClick();
            assertTrue(runUntil(a -> a == events, 30000));
        }
        click(list(events), "name", event);
        assertTrue(runUntil(a -> a != events && (content(a) instanceof EventFragment || a instanceof LauncherList)
                && list(a) != null && list(a).getCount() > 0, 60000));
        return top();
    }

    /** Taps the module with this title in the launcher and returns the screen it opened. */
    public Activity openModule(Activity launcher, String title) {
        click(list(launcher), "title", title);
        assertTrue(runUntil(a -> a != launcher && a instanceof BaseActivity && content(a) != null && content(a).getView() != null, 30000));
        return top();
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity caller = top();
            ShadowActivity.IntentForResult request = null;
            for (ShadowActivity.IntentForResult r : requests) {
                if (r.intent.filterEquals(intent)) {
                    request = r;
                }
            }
            requests.remove(request);
            if (!stack.isEmpty()) {
                current().pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (request != null && request.requestCode >= 0 && caller != null) {
                shadowOf(controller.get()).setCallingActivity(caller.getComponentName());
                callers.put(controller.get(), new Object[]{caller, request.requestCode});
            }
            controller.setup();
            stack.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ActivityController<? extends Activity> current() {
        return stack.get(stack.size() - 1);
    }

    public Activity top() {
        return stack.isEmpty() ? null : current().get();
    }

    /** The activity in front destroyed and built again by the system, as on a rotation. */
    public Activity recreate() {
        return current().recreate().get();
    }

    /**
     * The activity in front stopped with its state kept as Android keeps it (in a parcel), the
     * app's process ended in the background, and the activity built again from that state.
     */
    public Activity restore() {
        ActivityController<? extends Activity> old = current();
        Bundle state = new Bundle();
        old.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle kept = Bundle.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        kept.setClassLoader(old.get().getClassLoader());
        old.destroy();
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(old.get().getClass(), old.get().getIntent());
        controller.setup(kept);
        stack.set(stack.size() - 1, controller);
        return controller.get();
    }

    /**
     * Runs the program until the activity in front satisfies done, or until timeout (real time)
     * passes; false when it timed out.
     */
    public boolean runUntil(java.util.function.Predicate<Activity> done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            step();
            Activity top = top();
            if (top != null && !top.isFinishing() && done.test(top)) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** Lets the program run for a while. */
    public void run(long millis) {
        runUntil(a -> false, millis);
    }

    /** One round of what the system does. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowApplication shadowApp = shadowOf(app);
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            startService(service);
        }
        Activity top = top();
        if (top != null) {
            ShadowActivity.IntentForResult r;
            while ((r = shadowOf(top).getNextStartedActivityForResult()) != null) {
                requests.add(r);
            }
        }
        Intent next;
        while ((next = shadowApp.getNextStartedActivity()) != null) {
            // a system screen (the permission dialog) has no component here: the test answers it
            if (next.getComponent() != null) {
                start(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // Finished activities close; their result goes to the activity below.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                Object[] caller = callers.remove(activity);
                if (caller != null) {
                    shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                controller.pause().stop().destroy();
                if (wasTop && !stack.isEmpty()) {
                    current().resume();
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen in front shows, in order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts a view shows (a dialog's window, say), in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The fragment the screen shows in its content box. */
    public static Fragment content(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.contentbox1);
    }

    /** The list of the screen's content fragment, or null while it has none. */
    public static ListView list(Activity activity) {
        Fragment content = content(activity);
        return content == null || content.getView() == null ? null : (ListView) content.getView().findViewById(android.R.id.list);
    }

    /** Taps the row of a list of records whose column has the value. */
    public static void click(ListView list, String column, String value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(((DataRecord) list.getAdapter().getItem(i)).getText(column))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError(value + " not listed");
    }

    /** The first view of the type in the tree of view (view itself included), or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
