package com.melvovio.app.modules.askaquestion;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Ask a question of "Melvovio Summit 2027", from its ask-a-question launcher (module 102): the
 * session picked in the picker opens its question list, and a question sent reaches the stand-in
 * and shows in the list.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AskQuestionTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        EventManager.getInstance().setCurrentEvent(RuntimeEnvironment.getApplication(), null);
        host = new AppHost();
    }

    private static RecyclerView list(Activity activity, int id) {
        Fragment content = content(activity);
        return content == null || content.getView() == null ? null : (RecyclerView) content.getView().findViewById(id);
    }

    /** The picker, opened from a launcher row of module 102. */
    private Activity openPicker() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        ContentValues launcher = new ContentValues();
        launcher.put("id", "2099");
        launcher.put("eventid", "1001");
        launcher.put("moduletypeid", "102");
        launcher.put("title", "Ask a question");
        DatabaseHelper.insert("launchers", launcher);
        EventLauncher.open(host.top(), "2099");
        assertTrue(host.runUntil(a -> content(a) instanceof AskAQuestionFragment && list(a, R.id.recycle_view_sessions_speaker) != null
                && list(a, R.id.recycle_view_sessions_speaker).getAdapter() != null
                && list(a, R.id.recycle_view_sessions_speaker).getAdapter().getItemCount() > 0, 30000));
        return host.top();
    }

    @Test
    public void aQuestionAskedAboutASessionReachesTheServerAndShowsInItsList() {
        Activity picker = openPicker();
        RecyclerView sessions = list(picker, R.id.recycle_view_sessions_speaker);
        sessions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sessions.layout(0, 0, 1080, 1920);
        View first = sessions.getChildAt(0);
        assertEquals("Opening keynote", ((TextView) first.findViewById(R.id.tv_session_title)).getText().toString());
        first.performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof AskQuestionFragment && content(a).getView() != null, 30000));

        Activity screen = host.top();
        AskQuestionFragment questions = (AskQuestionFragment) content(screen);
        ((EditText) screen.findViewById(R.id.askquestion_input)).setText("Will the slides be shared?");
        screen.findViewById(R.id.askquestion_send).performClick();
        assertTrue(host.runUntil(a -> questions.adapter.getItemCount() == 1, 30000));
        assertTrue(ApiServer.requests().contains("question/add"));
        assertEquals("Will the slides be shared?", questions.adapter.questions.get(0).getText("question_description"));
        assertEquals("3001", questions.adapter.questions.get(0).getText("question_sessionid"));
    }
}
