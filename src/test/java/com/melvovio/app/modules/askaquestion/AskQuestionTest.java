package com.melvovio.app.modules.askaquestion;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.speakers.SpeakerListFragment;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Ask a question of "Melvovio Summit 2027", from its ask-a-question launcher (module 102): the
 * session picked in the picker opens its question list, and a question sent reaches the stand-in
 * and shows in the list. Carla Rossi takes questions as a speaker (the summit's speaker module, 2153).
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AskQuestionTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private static RecyclerView list(Activity activity, int id) {
        Fragment content = content(activity);
        return content == null || content.getView() == null ? null : (RecyclerView) content.getView().findViewById(id);
    }

    /**
     * The picker, opened from the summit's launcher row of module 102 (launcher 2150); logged in
     * as Anna, from the program's start.
     */
    private Activity openPicker(boolean login) {
        if (login) {
            host.openModule(host.toModules(true), "Ask a question");
        } else {
            Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
            EventData.open((TCActivity) activity, "1001");
            EventLauncher.open(host.top(), "2150");
        }
        assertTrue(host.runUntil(a -> content(a) instanceof AskAQuestionFragment && list(a, R.id.recycle_view_sessions_speaker) != null
                && list(a, R.id.recycle_view_sessions_speaker).getAdapter() != null
                && list(a, R.id.recycle_view_sessions_speaker).getAdapter().getItemCount() > 0, 30000));
        return host.top();
    }

    /** The question list of the first session of the picker (Opening keynote). */
    private AskQuestionFragment openQuestions(boolean login) {
        Activity picker = openPicker(login);
        RecyclerView sessions = list(picker, R.id.recycle_view_sessions_speaker);
        sessions.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        sessions.layout(0, 0, 1080, 1920);
        View first = sessions.getChildAt(0);
        assertEquals("Opening keynote", ((TextView) first.findViewById(R.id.tv_session_title)).getText().toString());
        first.performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof AskQuestionFragment && content(a).getView() != null, 30000));
        return (AskQuestionFragment) content(host.top());
    }

    /** Asks the question on the list's screen and waits until it is listed. */
    private AskQuestionFragment ask(String text, boolean login) {
        AskQuestionFragment questions = openQuestions(login);
        Activity screen = host.top();
        ((EditText) screen.findViewById(R.id.askquestion_input)).setText(text);
        screen.findViewById(R.id.askquestion_send).performClick();
        assertTrue(host.runUntil(a -> questions.adapter.getItemCount() == 1, 30000));
        return questions;
    }

    @Test
    public void aSpeakerPickedInThePickerGetsTheQuestionAskedOfThem() {
        Activity picker = openPicker(false);
        TextView label = picker.findViewById(R.id.tv_speaker_label);
        assertEquals("Ask the speakers", label.getText().toString());
        label.performClick();
        assertTrue(host.runUntil(a -> {
            SpeakerListFragment speakers = (SpeakerListFragment) ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("speaker");
            return speakers != null && speakers.getView() != null && ((ListView) speakers.getView().findViewById(android.R.id.list)).getCount() == 1;
        }, 30000));
        ListView speakers = picker.findViewById(android.R.id.list);
        assertEquals("Carla Rossi", speakers.getAdapter().getItem(0));
        speakers.performItemClick(speakers.getAdapter().getView(0, null, speakers), 0, 0);
        assertTrue(host.runUntil(a -> content(a) instanceof AskQuestionFragment && content(a).getView() != null, 30000));
        AskQuestionFragment questions = (AskQuestionFragment) content(host.top());
        ((EditText) host.top().findViewById(R.id.askquestion_input)).setText("How did Fabrikam start?");
        host.top().findViewById(R.id.askquestion_send).performClick();
        assertTrue(host.runUntil(a -> questions.adapter.getItemCount() == 1, 30000));
        assertEquals("3101", questions.adapter.questions.get(0).getText("question_speakerid"));
    }

    @Test
    public void aQuestionAskedAboutASessionReachesTheServerAndShowsInItsList() {
        AskQuestionFragment questions = ask("Will the slides be shared?", false);
        assertTrue(ApiServer.requests().contains("question/add"));
        assertEquals("Will the slides be shared?", questions.adapter.questions.get(0).getText("question_description"));
        assertEquals("3001", questions.adapter.questions.get(0).getText("question_sessionid"));
    }

    @Test
    public void aTappedQuestionOpensItsDetail() {
        ask("Where are the slides?", true);
        RecyclerView list = list(host.top(), R.id.askquestion_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        Activity screen = host.top();
        list.getChildAt(0).findViewById(R.id.relative_layout_question_top).performClick();
        assertTrue(host.runUntil(a -> a != screen && content(a) instanceof QuestionDetailFragment
                && AppHost.texts(a).contains("Where are the slides?"), 30000));
        List<String> texts = AppHost.texts(host.top());
        assertTrue(texts.toString(), texts.contains("Anna Berg") && texts.contains("Melvovio"));
    }

    /** Blank, as StringUtils.isBlank has it: empty, one space or the text "null". */
    @Test
    public void anEmptyQuestionIsRefused() {
        AskQuestionFragment questions = openQuestions(false);
        ((EditText) host.top().findViewById(R.id.askquestion_input)).setText(" ");
        host.top().findViewById(R.id.askquestion_send).performClick();
        host.run(1000);
        assertFalse(ApiServer.requests().contains("question/add"));
        assertEquals(Localization.translate("askaquestion_error_empty_question"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, questions.adapter.getItemCount());
    }

    /** The like button of the question's row, as the list shows it. */
    private View likeButton(AskQuestionFragment questions) {
        RecyclerView list = questions.getView().findViewById(R.id.askquestion_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0).findViewById(R.id.iv_like_question_attendee);
    }

    @Test
    public void aTapOnLikeCountsOnceAndASecondTakesItBack() {
        AskQuestionFragment questions = ask("Is there a recording?", true);
        likeButton(questions).performClick();
        // the action sent, then the list fetched again from the stand-in
        assertTrue(host.runUntil(a -> java.util.Collections.frequency(ApiServer.requests(), "question/action") == 1
                && java.util.Collections.frequency(ApiServer.requests(), "question/get") == 3
                && "1".equals(questions.adapter.questions.get(0).getText("like_count")), 30000));
        assertEquals("like", questions.adapter.questions.get(0).getText("like_dislike"));

        likeButton(questions).performClick();
        assertTrue(host.runUntil(a -> java.util.Collections.frequency(ApiServer.requests(), "question/action") == 2
                && java.util.Collections.frequency(ApiServer.requests(), "question/get") == 4
                && "0".equals(questions.adapter.questions.get(0).getText("like_count")), 30000));
    }

    @Test
    public void aModeratorApprovingAQuestionChangesItsState() {
        AskQuestionFragment questions = ask("What comes after the roadmap?", false);
        assertEquals("pending", questions.adapter.questions.get(0).getText("question_questionstatus"));
        questions.role = AppConstants.ROLE_MODERATOR;
        questions.onApprove(questions.adapter.questions.get(0));
        assertTrue(host.runUntil(a -> "approved".equals(questions.adapter.questions.get(0).getText("question_questionstatus")), 30000));
    }
}
