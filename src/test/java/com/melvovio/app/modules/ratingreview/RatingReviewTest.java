package com.melvovio.app.modules.ratingreview;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melvovio.app.AppHost;
import com.melvovio.app.EventData;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.askaquestion.AskAQuestionFragment;
import com.melvovio.app.utils.EventLauncher;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Rating a session of "Melvovio Summit 2027" from its rating launcher (module 106, launcher 2151): the session
 * picked opens the rating screen, and the rating submitted is kept by the stand-in and counted in
 * the session's overview.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RatingReviewTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    private static RecyclerView sessions(Activity activity) {
        Fragment content = content(activity);
        return content == null || content.getView() == null ? null : (RecyclerView) content.getView().findViewById(R.id.recycle_view_sessions_speaker);
    }

    @Test
    public void aRatingSentForASessionCountsInItsOverview() {
        Activity activity = host.start(new Intent(RuntimeEnvironment.getApplication(), TCActivity.class));
        EventData.open((TCActivity) activity, "1001");
        EventLauncher.open(host.top(), "2151");
        assertTrue(host.runUntil(a -> content(a) instanceof AskAQuestionFragment && sessions(a) != null && sessions(a).getAdapter() != null
                && sessions(a).getAdapter().getItemCount() > 0, 30000));
        RecyclerView list = sessions(host.top());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        View first = list.getChildAt(0);
        assertEquals("Opening keynote", ((TextView) first.findViewById(R.id.tv_session_title)).getText().toString());
        first.performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof RatingReviewFragment && content(a).getView() != null, 30000));

        Activity screen = host.top();
        ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
        shadowOf(screen).clickMenuItem(777);
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("rating/post"), 30000));
        host.run(500);

        // the overview the session detail opens for a rated session
        new RatingApi().openOverview(host.top(), "2", "3001", "Opening keynote", true, false, "", "", "", true, true);
        assertTrue(host.runUntil(a -> content(a) instanceof RatingOverviewFragment
                && AppHost.texts(a).contains("4.0"), 30000));
        assertEquals(String.format(Localization.translate("rating_label_ratings_android"), "1"),
                ((TextView) host.top().findViewById(R.id.tv_rating_description)).getText().toString());
    }
}
