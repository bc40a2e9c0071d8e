package com.melvovio.app.modules.activityFeed1;

import static com.melvovio.app.AppHost.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linkedin.android.spyglass.ui.MentionsEditText;
import com.melvovio.app.AppHost;
import com.melvovio.app.TestTCApplication;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The second activity feed of "Melvovio Summit 2027" (launcher "Activity feed", module 103), with
 * Anna Berg logged in: the speakers and topics to follow, then the feed the stand-in serves.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ActivityFeed2Test {

    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = AppHost.fresh();
    }

    /** From the launcher through the speakers and the topics (Next, Next) to the feed, loaded. */
    private Activity openFeed() {
        Activity speakers = host.openModule(host.toModules(true), "Activity feed");
        assertTrue(content(speakers) instanceof SelectSpeakerFragment);
        shadowOf(speakers).clickMenuItem(111);
        assertTrue(host.runUntil(a -> content(a) instanceof SelectTopicsFragment && content(a).getView() != null, 30000));
        shadowOf(host.top()).clickMenuItem(111);
        assertTrue(host.runUntil(a -> content(a) instanceof ActivityFeedFragment && feed(a).getChildCount() > 0, 30000));
        return host.top();
    }

    private static RecyclerView feed(Activity activity) {
        return content(activity).getView().findViewById(R.id.rv_feed);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the editor from the feed's "what's on your mind" box. */
    private Activity openEditor(Activity feed) {
        feed.findViewById(R.id.view_post).performClick();
        assertTrue(host.runUntil(a -> a != feed && content(a) instanceof AddPostFragment && content(a).getView() != null, 30000));
        return host.top();
    }

    /** Types at the cursor, a character at a time, as the keyboard does. */
    private static void type(MentionsEditText editor, String text) {
        for (char c : text.toCharArray()) {
            editor.getText().insert(editor.getSelectionStart(), String.valueOf(c));
        }
    }

    /** Opens the detail of the feed's post with this text. */
    private Activity openPost(Activity feed, String postText) {
        RecyclerView list = feed(feed);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.tv_post_text).equals(postText)) {
                list.getChildAt(i).performClick();
                assertTrue(host.runUntil(a -> a != feed && content(a) instanceof PostDetailFragment
                        && a.findViewById(R.id.view_data).getVisibility() == View.VISIBLE, 30000));
                return host.top();
            }
        }
        throw new AssertionError(postText + " not in the feed");
    }

    /** Types "Thanks @Car" and picks Carla Rossi, the one suggestion. */
    private MentionsEditText mentionCarla(Activity editor) {
        MentionsEditText text = editor.findViewById(R.id.et_post);
        type(text, "Thanks @Car");
        ListView suggestions = editor.findViewById(R.id.lv_suggestions);
        assertTrue(host.runUntil(a -> suggestions.getVisibility() == View.VISIBLE && suggestions.getCount() == 1, 30000));
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        return text;
    }

    @Test
    public void aPostWithAMentionReachesTheServerAndHeadsTheFeed() {
        Activity feed = openFeed();
        Activity editor = openEditor(feed);
        MentionsEditText text = mentionCarla(editor);
        type(text, " for the keynote");
        assertEquals("Thanks @Carla_Rossi for the keynote", text.getText().toString());

        shadowOf(editor).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == feed && text(feed(a).getChildAt(0), R.id.tv_post_text).startsWith("Thanks"), 30000));
        assertEquals("Thanks @Carla_Rossi for the keynote", text(feed(feed).getChildAt(0), R.id.tv_post_text));
        assertEquals("Anna Berg", text(feed(feed).getChildAt(0), R.id.tv_name));

        // the post's detail knows the mention: a tap on it opens Carla's attendee detail (id 5003)
        Activity detail = openPost(feed, "Thanks @Carla_Rossi for the keynote");
        Spanned shown = (Spanned) ((TextView) detail.findViewById(R.id.tv_post_text)).getText();
        ClickableSpan[] spans = shown.getSpans(7, 8, ClickableSpan.class);
        assertEquals(1, spans.length);
        spans[0].onClick(detail.findViewById(R.id.tv_post_text));
        assertTrue(host.runUntil(a -> a != detail && "5003".equals(a.getIntent().getStringExtra("id")), 30000));
    }

    @Test
    public void aMentionBeingWrittenOutlivesTheAppsProcess() {
        mentionCarla(openEditor(openFeed()));
        MentionsEditText text = host.restore().findViewById(R.id.et_post);
        assertEquals("Thanks @Carla_Rossi", text.getText().toString());
        assertEquals(1, text.getMentionsText().getMentionSpans().size());
    }

    @Test
    public void aFeedThatFailsToLoadKeepsWhatItShowed() throws Exception {
        Activity feed = openFeed();
        int shown = feed(feed).getAdapter().getItemCount();
        // a short outage while the user sorts the feed by likes
        ApiServer.stop();
        try {
            shadowOf(feed).clickMenuItem(12);
            shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
            ((TestTCApplication) feed.getApplication()).afterTest(null);
        } finally {
            ApiServer.start();
        }
        assertEquals(shown, feed(feed).getAdapter().getItemCount());
        assertEquals(View.GONE, feed.findViewById(R.id.view_no_content).getVisibility());
    }

    @Test
    public void aReplyShowsUnderItsPostAndRaisesItsCount() {
        Activity feed = openFeed();
        Activity detail = openPost(feed, "Doors open at 8:30, see you in the main hall!");
        RecyclerView comments = detail.findViewById(R.id.rv_comments);
        assertTrue(host.runUntil(a -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 2, 30000));
        assertEquals("2", text(detail.getWindow().getDecorView(), R.id.tv_reply));

        detail.findViewById(R.id.view_reply).performClick();
        assertTrue(host.runUntil(a -> a != detail && content(a) instanceof AddPostFragment && content(a).getView() != null, 30000));
        Activity editor = host.top();
        type(editor.findViewById(R.id.et_post), "Saving a seat for Dora");
        shadowOf(editor).clickMenuItem(1);

        assertTrue(host.runUntil(a -> a == detail && AppHost.texts(a).contains("Saving a seat for Dora"), 30000));
        assertEquals("3", text(detail.getWindow().getDecorView(), R.id.tv_reply));
    }

    @Test
    public void aPostIsSharedWithItsTextAsTheDetailShowsIt() throws Exception {
        Activity detail = openPost(openFeed(), "Doors open at 8:30, see you in the main hall!");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        detail.findViewById(R.id.ll_share).performClick();
        // the post's picture (none here) is fetched first; the chooser is taken before the host would start it
        Intent chooser = null;
        for (long end = System.currentTimeMillis() + 30000; chooser == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(detail).getNextStartedActivity();
        }
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Doors open at 8:30, see you in the main hall!\n"));
    }

    @Test
    public void aLikeShowsInLikedBy() {
        Activity feed = openFeed();
        Activity detail = openPost(feed, "Slides of the offline-first workshop are up.");
        assertEquals(View.GONE, detail.findViewById(R.id.view_detail).getVisibility());

        detail.findViewById(R.id.view_like).performClick();
        assertTrue(host.runUntil(a -> a.findViewById(R.id.view_detail).getVisibility() == View.VISIBLE, 30000));
        assertEquals("1", text(detail.getWindow().getDecorView(), R.id.tv_like));
        assertEquals("Anna Berg", text(detail.getWindow().getDecorView(), R.id.tv_like_detail));

        detail.findViewById(R.id.tv_like_detail).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof FeedHostFragment
                && ((RecyclerView) a.findViewById(R.id.rv_list)).getChildCount() == 1, 30000));
        assertTrue(AppHost.texts(host.top()).contains("Anna Berg"));
    }

    /** Native graphics: the editor shows the chosen picture from its file, which the legacy decoder can't read. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPhotoChosenForAPostShowsInTheFeed() throws Exception {
        Activity feed = openFeed();
        Activity editor = openEditor(feed);
        type(editor.findViewById(R.id.et_post), "Our stand");
        shadowOf(editor.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        editor.findViewById(R.id.view_add_picture).performClick();
        ListView sources = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        sources.performItemClick(sources.getAdapter().getView(1, null, sources), 1, 1);
        // the gallery hands back a picture
        byte[] picture = ApiServer.class.getResourceAsStream("/stream/place_hcc.png").readAllBytes();
        android.net.Uri uri = android.net.Uri.parse("content://media/external/images/1");
        shadowOf(editor.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(picture));
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadowOf(editor.getApplication()).getNextStartedActivity();
        shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new android.content.Intent().setData(uri));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.iv_picture).getVisibility());

        shadowOf(editor).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == feed && text(feed(a).getChildAt(0), R.id.tv_post_text).equals("Our stand"), 30000));
        assertEquals(View.VISIBLE, feed(feed).getChildAt(0).findViewById(R.id.iv_post_image).getVisibility());
        // the picture is served at the post's url
        String url = ((com.melvovio.app.utils.DataRecord) feed(feed).getChildAt(0).getTag()).getText("PostImage");
        assertTrue(java.util.Arrays.equals(picture, new java.net.URL(url).openStream().readAllBytes()));
    }

    @Test
    public void anEmptyPostIsRefusedAndTheEditorStays() {
        Activity feed = openFeed();
        Activity editor = openEditor(feed);
        shadowOf(editor).clickMenuItem(1);
        assertTrue(host.runUntil(a -> ShadowToast.getLatestToast() != null, 30000));
        assertTrue(ApiServer.requests().contains("activityfeed2/addPost"));
        assertEquals(editor, host.top());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void underModerationAPostIsAnnouncedAndTheFeedStaysAsItWas() {
        Activity feed = openFeed();
        // the event moderates its feed
        DatabaseHelper.updateValue("activityfeedsettings", "moderation", "1", "eventid", "1001");
        int shown = feed(feed).getAdapter().getItemCount();
        Activity editor = openEditor(feed);
        type(editor.findViewById(R.id.et_post), "Lunch is served");
        shadowOf(editor).clickMenuItem(1);
        assertTrue(host.runUntil(a -> ShadowDialog.getLatestDialog() instanceof AlertDialog2 && ShadowDialog.getLatestDialog().isShowing(), 30000));
        assertTrue(ApiServer.requests().contains("activityfeed2/addPost"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        assertTrue(host.runUntil(a -> a == feed, 30000));
        host.run(1000);
        assertEquals(shown, feed(feed).getAdapter().getItemCount());
    }

    @Test
    public void aSpeakerFollowedIsFollowedWhenTheListIsOpenedAgain() {
        Activity launcher = host.toModules(true);
        Activity speakers = host.openModule(launcher, "Activity feed");
        String follow = Localization.translateDeprecated(speakers, "activityfeed_action_follow");
        String unfollow = Localization.translateDeprecated(speakers, "activityfeed_action_unfollow");
        RecyclerView list = speakers.findViewById(R.id.rv_speaker);
        assertTrue(host.runUntil(a -> list.getChildCount() == 2, 30000));
        View carla = list.getChildAt(0);
        assertEquals("Carla Rossi", text(carla, R.id.tv_name));
        assertEquals("CTO, Fabrikam", text(carla, R.id.tv_position));
        assertEquals(follow, text(carla, R.id.tv_status));

        carla.findViewById(R.id.tv_status).performClick();
        assertTrue(host.runUntil(a -> unfollow.equals(text(list.getChildAt(0), R.id.tv_status)), 30000));
        assertEquals(follow, text(list.getChildAt(1), R.id.tv_status));

        // a rotation lists them again
        Activity rotated = host.recreate();
        RecyclerView rotatedList = rotated.findViewById(R.id.rv_speaker);
        assertTrue(host.runUntil(a -> a == rotated && rotatedList.getChildCount() == 2, 30000));
        assertEquals(unfollow, text(rotatedList.getChildAt(0), R.id.tv_status));

        rotated.finish();
        Activity again = host.openModule(launcher, "Activity feed");
        RecyclerView listAgain = again.findViewById(R.id.rv_speaker);
        assertTrue(host.runUntil(a -> a == again && listAgain.getChildCount() == 2, 30000));
        assertEquals(unfollow, text(listAgain.getChildAt(0), R.id.tv_status));
    }
}
