package com.melvovio.app.modules.activityfeedposts;

import static com.melvovio.app.AppHost.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.AppHost;
import com.melvovio.app.modules.activityFeed1.AddPostFragment;
import com.melvovio.app.modules.activityfeed.view.ActivityFeedView;
import com.melvovio.app.modules.agenda.AgendaFilters;
import com.melvovio.app.modules.agenda.AgendaManager;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.modules.attendees.AttendeeDetailFragment;
import com.melvovio.app.modules.launcher.Login;
import com.melvovio.app.modules.sessions.SessionDetailFragment;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The activity feed of "Melvovio Summit 2027" (module 94, launcher "Community wall"), with the API
 * stand-in serving its posts: Ben's "Slides..." (12:15, no likes), Carla's "Great questions..."
 * (10:05), a tweet (09:30) and Anna's "Doors open..." (08:30, liked by Ben and Carla, with two
 * comments), and the leaderboard scores Ben 120, Anna 75, dora 9 and Carla 0.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedTest {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** The feed opened from the summit's launcher (after a login as Anna when asked), its posts fetched. */
    private Activity openFeed(boolean login) {
        Activity feed = host.openModule(host.toModules(login), "Community wall");
        assertTrue(content(feed) instanceof FeedTabsFragment);
        assertTrue(host.runUntil(a -> "2".equals(post(a, "3501").getText("numberoflikes")), 30000));
        return feed;
    }

    private static ActivityFeedView feedView(Activity activity) {
        return AppHost.find(activity.getWindow().getDecorView(), ActivityFeedView.class);
    }

    /** The position of the post in the feed's list, -1 when it is not listed. */
    private static int position(Activity activity, String postId) {
        ActivityFeedView feed = feedView(activity);
        ListAdapter adapter = feed == null ? null : feed.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof DataRecord && postId.equals(((DataRecord) item).getText("postid"))) {
                return i;
            }
        }
        return -1;
    }

    private static DataRecord post(Activity activity, String postId) {
        int position = position(activity, postId);
        return position < 0 ? new DataRecord() : (DataRecord) feedView(activity).getAdapter().getItem(position);
    }

    private static List<String> postTexts(ActivityFeedView feed) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            Object item = feed.getAdapter().getItem(i);
            if (item instanceof DataRecord) {
                texts.add(((DataRecord) item).getText("text"));
            }
        }
        return texts;
    }

    /** Taps the like icon of the post's row, as drawn in the list. */
    private static void tapLike(Activity activity, String postId) {
        ActivityFeedView feed = feedView(activity);
        View row = feed.getAdapter().getView(position(activity, postId), null, feed);
        row.findViewById(R.id.likes).performClick();
    }

    /** Fetches the feed again, as a pull to refresh does, and waits for the answer. */
    private void reload(Activity feed) {
        int fetched = Collections.frequency(ApiServer.requests(), "activity/getPosts");
        feedView(feed).startLoading();
        assertTrue(host.runUntil(a -> Collections.frequency(ApiServer.requests(), "activity/getPosts") > fetched, 30000));
        host.run(500);
    }

    @Test
    public void theFeedShowsTheSeededPostsNewestFirstAfterTheComposeCell() {
        Activity feed = openFeed(false);
        ActivityFeedView list = feedView(feed);
        assertEquals(Arrays.asList("Slides of the offline-first workshop are up.", "Great questions at the keynote, thank you all!",
                "Day one of the summit is live #melvovio27", "Doors open at 8:30, see you in the main hall!"), postTexts(list));
        assertTrue(!(list.getAdapter().getItem(0) instanceof DataRecord));
        assertTrue(ApiServer.requests().contains("getSocialmedia/complete"));
        // the session's post and the comments stay out of the overview
        assertEquals(-1, position(feed, "3506"));
        assertEquals(-1, position(feed, "3504"));
    }

    @Test
    public void aLikeRaisesTheCountAtTheServerAndAnUnlikeLowersIt() {
        Activity feed = openFeed(true);
        assertEquals("0", post(feed, "3502").getText("numberoflikes"));

        tapLike(feed, "3502");
        assertTrue(host.runUntil(a -> "1".equals(post(a, "3502").getText("liked")), 30000));
        reload(feed);
        assertEquals("1", post(feed, "3502").getText("numberoflikes"));
        assertEquals("1", post(feed, "3502").getText("liked"));

        tapLike(feed, "3502");
        assertTrue(host.runUntil(a -> "0".equals(post(a, "3502").getText("liked")), 30000));
        reload(feed);
        assertEquals("0", post(feed, "3502").getText("numberoflikes"));
        assertEquals(1, Collections.frequency(ApiServer.requests(), "activity/addLike"));
        assertEquals(1, Collections.frequency(ApiServer.requests(), "activity/removeLike"));
    }

    @Test
    public void aLikeWithoutLoginOpensTheLoginAndSendsNothing() {
        Activity feed = openFeed(false);
        tapLike(feed, "3502");
        assertTrue(host.runUntil(a -> a instanceof Login, 30000));
        assertTrue(!ApiServer.requests().contains("activity/addLike"));
    }

    @Test
    public void aPostIsSharedAsTextWhereTheEventAllowsSharing() {
        Activity feed = openFeed(true);
        ActivityFeedView list = feedView(feed);
        View row = list.getAdapter().getView(position(feed, "3503"), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_share).getVisibility());
        row.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Great questions at the keynote, thank you all!", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The detail of Anna's "Doors open..." opened from the feed, its comments fetched. */
    private Activity openPost(boolean login) {
        Activity feed = openFeed(login);
        ActivityFeedView list = feedView(feed);
        int position = position(feed, "3501");
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(host.runUntil(a -> a != feed && content(a) instanceof PostDetailFragment && position(a, "3504") >= 0, 30000));
        return host.top();
    }

    @Test
    public void aPostOpensWithItsCommentsNewestFirst() {
        Activity detail = openPost(false);
        assertEquals(Arrays.asList("Coffee is ready at the entrance.", "On my way!"), postTexts(feedView(detail)));
        assertTrue(AppHost.texts(detail).contains("Doors open at 8:30, see you in the main hall!"));
        assertTrue(AppHost.texts(detail).contains("Anna Berg"));
    }

    @Test
    public void theSessionDetailShowsThePostsFetchedForTheSession() {
        AgendaManager.getInstance().setFilterType(AgendaFilters.FILTER_VIEW_TYPE.Day);
        Activity agenda = AgendaTest.openAgenda(host, false);
        AgendaTest.row(agenda, "Opening keynote").performClick();
        // counted by the stand-in: the row came from activity/getPosts for the session
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof SessionDetailFragment
                && "0".equals(post(a, "3506").getText("numberoflikes")), 30000));
        assertEquals(Arrays.asList("The keynote starts in five minutes."), postTexts(feedView(host.top())));
    }

    /** Taps the cell that writes into a feed of the screen and sends the text from the editor it opens. */
    private void write(Activity screen, String text) {
        ActivityFeedView list = feedView(screen);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && !(item instanceof DataRecord)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                break;
            }
        }
        assertTrue(host.runUntil(a -> a != screen && content(a) instanceof AddPostFragment && content(a).getView() != null, 30000));
        Activity editor = host.top();
        ((EditText) editor.findViewById(R.id.et_post)).getText().append(text);
        shadowOf(editor).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == screen, 30000));
        // shown again the screen fetches its feed (in onStart, which the host's pause and resume leave
        // out): the stand-in keeps the post where the screen looks
        feedView(screen).startLoading();
        assertTrue(host.runUntil(a -> postTexts(feedView(a)).contains(text), 30000));
    }

    @Test
    public void aCommentWrittenOnAPostShowsUnderThePost() {
        write(openPost(true), "Saving a seat for Dora");
    }

    @Test
    public void aPostWrittenOnASessionShowsInItsDetail() {
        AgendaManager.getInstance().setFilterType(AgendaFilters.FILTER_VIEW_TYPE.Day);
        Activity agenda = AgendaTest.openAgenda(host, true);
        AgendaTest.row(agenda, "Opening keynote").performClick();
        assertTrue(host.runUntil(a -> a != agenda && content(a) instanceof SessionDetailFragment && position(a, "3506") >= 0, 30000));
        write(host.top(), "Slides of the keynote, please");
    }

    /** The leaderboard tab of the feed, after its scores were fetched. */
    private LeaderboardFragment openLeaderboard() {
        Activity feed = openFeed(false);
        // the tab jumps to the leaderboard page (a smooth scroll needs frames drawn)
        ((ViewPager) feed.findViewById(R.id.pager)).setCurrentItem(1, false);
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("activity/getLeaderBoard"), 30000));
        host.run(500);
        for (Fragment fragment : content(feed).getChildFragmentManager().getFragments()) {
            if (fragment instanceof LeaderboardFragment) {
                return (LeaderboardFragment) fragment;
            }
        }
        throw new AssertionError("no leaderboard");
    }

    @Test
    public void theLeaderboardOrdersByScoreAndDropsZeroScores() {
        LeaderboardFragment leaderboard = openLeaderboard();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < leaderboard.getListAdapter().getCount(); i++) {
            names.add(((Attendee) leaderboard.getListAdapter().getItem(i)).getName());
        }
        assertEquals(Arrays.asList("Ben Okafor", "Anna Berg", "dora"), names);
    }

    @Test
    public void aLeaderboardRowOpensItsAttendeeOnlyWhenTheAttendeeIsKnown() {
        ListView list = openLeaderboard().getListView();
        Activity feed = host.top();
        // dora has no attendee row
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        host.run(500);
        assertSame(feed, host.top());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(host.runUntil(a -> a != feed && content(a) instanceof AttendeeDetailFragment, 30000));
        assertEquals("5002", content(host.top()).getArguments().getString("id"));
    }
}
