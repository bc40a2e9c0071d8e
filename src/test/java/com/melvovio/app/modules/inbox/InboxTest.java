package com.melvovio.app.modules.inbox;

import static com.melvovio.app.AppHost.content;
import static com.melvovio.app.AppHost.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.melvovio.app.AppHost;
import com.melvovio.app.modules.agenda.AgendaTest;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.stub.ApiServer;
import com.melvovio.stub.PubNubServer;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.models.consumer.history.PNHistoryItemResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The inbox of "Melvovio Summit 2027" (launcher "Inbox", module 70) for Anna Berg, with the API
 * stand-in serving her conversations (7001 with Ben Okafor, the group "Speakers lounge" with Ben
 * and Carla Rossi) and the PubNub stand-in carrying the messages. The other side of a chat is the
 * other registrant's own PubNub client, on the same service.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InboxTest {

    private AppHost host;
    private final List<PubNub> others = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = startChat();
    }

    /** The API and PubNub stand-ins up and fresh, no event open: a host to run the app in. */
    public static AppHost startChat() throws Exception {
        // An earlier test's late work (run after its end) can have made a client of its own app
        // that still listens: it goes before this test's messages are sent.
        PubNubHelper.release();
        PubNubServer.start();
        PubNubServer.reset();
        return AppHost.fresh();
    }

    @After
    public void tearDown() {
        // the app's client goes with this app instance
        PubNubHelper.release();
        for (PubNub client : others) {
            client.destroy();
        }
    }

    /** The PubNub client of another registrant, set up as the app sets up its own. */
    private PubNub clientOf(String registrantId) {
        Context context = RuntimeEnvironment.getApplication();
        PNConfiguration configuration = new PNConfiguration();
        configuration.setOrigin(context.getString(R.string.pubnub_origin));
        configuration.setSecure(false);
        configuration.setPublishKey(context.getString(R.string.pubnub_publish_key));
        configuration.setSubscribeKey(context.getString(R.string.pubnub_subscribe_key));
        configuration.setUuid("registrant-" + registrantId);
        PubNub client = new PubNub(configuration);
        others.add(client);
        return client;
    }

    /** A message of the registrant in the conversation, in the shape the app sends. */
    private static JsonObject message(String id, String conversationId, String registrantId, String author, String text, double timestamp) {
        JsonObject message = new JsonObject();
        message.addProperty("id", id);
        message.addProperty("conversationid", conversationId);
        message.addProperty("registrantid", registrantId);
        message.addProperty("author", author);
        message.addProperty("message", text);
        message.addProperty("imageurl", "");
        message.addProperty("timestamp", String.valueOf(timestamp));
        return message;
    }

    /** Anna logs in and opens the inbox from the summit's launcher. */
    private Activity openInbox() {
        Activity inbox = host.openModule(host.toModules(true), "Inbox");
        assertTrue(content(inbox) instanceof InboxFragment);
        return inbox;
    }

    /** The texts of the inbox row whose title is the name, or an empty list. */
    private static List<String> row(Activity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Attendee && name.equals(((Attendee) item).getTitle())) {
                return AppHost.texts(list.getAdapter().getView(i, null, list));
            }
        }
        return new ArrayList<>();
    }

    /** Taps the row whose title is the name (inbox, new chat) and waits for what it opens. */
    private Activity tap(Activity activity, String name) {
        ListView list = list(activity);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Attendee && name.equals(((Attendee) item).getTitle())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                assertTrue(host.runUntil(a -> a != activity && content(a) instanceof ConversationDetailFragment && content(a).getView() != null, 30000));
                return host.top();
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void aMessageSentInANewChatReachesTheOtherSideAndItsReplyShowsUnreadInTheList() throws Exception {
        Activity inbox = openInbox();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Speakers lounge").size() > 0, 30000));

        shadowOf(inbox).clickMenuItem(1);
        assertTrue(host.runUntil(a -> content(a) instanceof NewChatFragment && list(a) != null && list(a).getCount() > 0, 30000));
        Activity chat = tap(host.top(), "Carla Rossi");
        assertTrue(ApiServer.requests().contains("conversation/create"));
        String conversationId = ((ConversationDetailFragment) content(chat)).conversationId;
        String channel = DatabaseHelper.findRecord("conversation", "id", conversationId).getText("channel");

        ((EditText) chat.findViewById(R.id.message)).setText("Hi Carla, shall we meet at the booth?");
        chat.findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> AppHost.texts(a).contains("Hi Carla, shall we meet at the booth?"), 30000));
        assertEquals("", ((EditText) chat.findViewById(R.id.message)).getText().toString());

        // Carla's client finds it on the conversation's channel and answers there
        PubNub carla = clientOf("5003");
        List<PNHistoryItemResult> received = carla.history().channel(channel).sync().getMessages();
        assertEquals(1, received.size());
        assertEquals("Hi Carla, shall we meet at the booth?", received.get(0).getEntry().getAsJsonObject().get("message").getAsString());
        assertEquals("5001", received.get(0).getEntry().getAsJsonObject().get("registrantid").getAsString());

        chat.finish();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Carla Rossi").contains("Hi Carla, shall we meet at the booth?"), 30000));
        carla.publish().channel(channel)
                .message(message("m-carla-1", conversationId, "5003", "Carla Rossi", "Yes, at three", System.currentTimeMillis() / 1000.0)).sync();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Carla Rossi").contains("Yes, at three"), 30000));
        assertTrue(row(inbox, "Carla Rossi").toString(), row(inbox, "Carla Rossi").contains("1"));

        // read once the conversation is open
        Activity again = tap(inbox, "Carla Rossi");
        assertTrue(AppHost.texts(again).contains("Yes, at three"));
        again.finish();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Carla Rossi").contains("Yes, at three") && !row(a, "Carla Rossi").contains("1"), 30000));
    }

    /** Dora shares no conversation with Anna: the new chat's search finds her at the stand-in. */
    @Test
    public void aNewChatFindsSomeoneBySearch() throws Exception {
        Activity inbox = openInbox();
        shadowOf(inbox).clickMenuItem(1);
        assertTrue(host.runUntil(a -> content(a) instanceof NewChatFragment && content(a).getView() != null, 30000));
        NewChatFragment newChat = (NewChatFragment) content(host.top());
        java.lang.reflect.Field helper = NewChatFragment.class.getDeclaredField("searchView");
        helper.setAccessible(true);
        assertTrue(host.runUntil(a -> get(helper, newChat) != null, 30000));
        ((com.melvovio.app.views.ActionBarHelper) get(helper, newChat)).getSearchView().setQuery("Nagy", true);
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("registrant/search") && list(a) != null && list(a).getCount() == 1, 30000));
        assertEquals("Dora Nagy", ((Attendee) list(host.top()).getAdapter().getItem(0)).getTitle());
    }

    private static Object get(java.lang.reflect.Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The link names the sessions launcher: the summit's module 107 (ModuleNames.withSessionIds). */
    @Test
    public void aSessionPickedInTheAgendaIsSentAsItsLink() {
        Activity inbox = openInbox();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Ben Okafor").size() > 0, 30000));
        Activity chat = tap(inbox, "Ben Okafor");
        shadowOf(chat).clickMenuItem(3);
        assertTrue(host.runUntil(a -> AgendaTest.rows(a, 0).contains("Closing panel"), 60000));
        AgendaTest.row(host.top(), "Closing panel").performClick();
        assertTrue(host.runUntil(a -> a == chat && AppHost.texts(a).contains("Closing panel"), 30000));
        assertEquals("path:launcherId:2017/detailId:3003", DatabaseHelper.queryList("conversationmessage", "conversationid = ?",
                new String[]{"7001"}).get(0).getText("message"));
    }

    @Test
    public void aGroupChatWithChosenParticipantsOpensUnderItsName() {
        Activity inbox = openInbox();
        shadowOf(inbox).clickMenuItem(1);
        assertTrue(host.runUntil(a -> content(a) instanceof NewChatFragment && content(a).getView() != null, 30000));
        host.top().findViewById(R.id.group_chat_control).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ParticipantSelectFragment && list(a) != null && list(a).getCount() > 0, 30000));
        Activity picker = host.top();
        for (String name : new String[]{"Ben Okafor", "Dora Nagy"}) {
            ListView people = list(picker);
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                if (name.equals(((Attendee) people.getAdapter().getItem(i)).getTitle())) {
                    people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
                }
            }
        }
        shadowOf(picker).clickMenuItem(1);
        assertTrue(host.runUntil(a -> content(a) instanceof ConversationEditDialog && content(a).getView() != null, 30000));
        Activity naming = host.top();
        ((ConversationEditDialog) content(naming)).nameField.setText("Booth team");
        naming.findViewById(R.id.submit).performClick();

        assertTrue(host.runUntil(a -> content(a) instanceof ConversationDetailFragment && "Booth team".equals(a.getTitle().toString()), 30000));
        assertTrue(AppHost.texts(host.top()).contains("Ben Okafor, Dora Nagy"));
        while (host.top() != inbox) {
            host.top().finish();
            host.step();
        }
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Booth team").size() > 0, 30000));
    }

    @Test
    public void historyLoadsTheMessagesSentWhileTheAppWasAway() throws Exception {
        PubNub ben = clientOf("5002");
        double sent = System.currentTimeMillis() / 1000.0 - 600;
        String[] texts = {"Are you at the summit?", "The keynote starts at nine", "I saved you a seat"};
        for (int i = 0; i < texts.length; i++) {
            ben.publish().channel("conversation-1001-7001").message(message("m-ben-" + i, "7001", "5002", "Ben Okafor", texts[i], sent + i)).sync();
        }

        Activity inbox = openInbox();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Ben Okafor").contains("I saved you a seat"), 30000));
        assertTrue(row(inbox, "Ben Okafor").toString(), row(inbox, "Ben Okafor").contains("3"));

        Activity chat = tap(inbox, "Ben Okafor");
        ListView messages = list(chat);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            shown.addAll(AppHost.texts(messages.getAdapter().getView(i, null, messages)));
        }
        int first = shown.indexOf(texts[0]);
        assertTrue(shown.toString(), first >= 0 && shown.indexOf(texts[1]) > first && shown.indexOf(texts[2]) > shown.indexOf(texts[1]));
        assertEquals("Ben Okafor", chat.getTitle().toString());
    }

    /** Opens "Speakers lounge" from the inbox and its edit dialog (menu item 1). */
    private ConversationEditDialog editSpeakersLounge(Activity inbox) {
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Speakers lounge").size() > 0, 30000));
        Activity chat = tap(inbox, "Speakers lounge");
        shadowOf(chat).clickMenuItem(1);
        host.run(500);
        return (ConversationEditDialog) ((FragmentActivity) chat).getSupportFragmentManager().findFragmentByTag("edit");
    }

    @Test
    public void aRenamedConversationWithAnAddedParticipantShowsItsNewNameAndPeople() {
        Activity inbox = openInbox();
        ConversationEditDialog dialog = editSpeakersLounge(inbox);
        Activity chat = host.top();
        assertEquals("Speakers lounge", dialog.nameField.getText().toString());
        dialog.nameField.setText("Partner lounge");

        dialog.getView().findViewById(R.id.add_button).performClick();
        assertTrue(host.runUntil(a -> content(a) instanceof ParticipantListFragment && list(a) != null && list(a).getCount() > 0, 30000));
        Activity picker = host.top();
        ListView people = list(picker);
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            if ("Dora Nagy".equals(((Attendee) people.getAdapter().getItem(i)).getTitle())) {
                people.performItemClick(people.getAdapter().getView(i, null, people), i, i);
            }
        }
        shadowOf(picker).clickMenuItem(1);
        assertTrue(host.runUntil(a -> a == chat, 30000));

        dialog.getView().findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> a == chat && "Partner lounge".equals(a.getTitle().toString()), 30000));
        assertTrue(ApiServer.requests().contains("conversation/edit"));
        assertTrue(AppHost.texts(chat).toString(), AppHost.texts(chat).contains("Ben Okafor, Carla Rossi, Dora Nagy"));

        chat.finish();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Partner lounge").size() > 0, 30000));
        assertTrue(row(inbox, "Speakers lounge").isEmpty());
    }

    @Test
    public void aConversationCantBeRenamedToNothing() {
        ConversationEditDialog dialog = editSpeakersLounge(openInbox());
        dialog.nameField.setText(" ");
        dialog.getView().findViewById(R.id.submit).performClick();
        assertTrue(host.runUntil(a -> ApiServer.requests().contains("conversation/edit"), 30000));
        host.run(1000);
        assertEquals("Speakers lounge", DatabaseHelper.findRecord("conversation", "id", "7002").getText("name"));
        assertTrue(dialog.isAdded());
    }

    @Test
    public void aLeftConversationIsGoneFromTheInbox() {
        Activity inbox = openInbox();
        assertTrue(host.runUntil(a -> a == inbox && row(a, "Speakers lounge").size() > 0, 30000));
        Activity chat = tap(inbox, "Speakers lounge");
        shadowOf(chat).clickMenuItem(2);
        assertTrue(host.runUntil(a -> a == inbox, 30000));
        assertTrue(ApiServer.requests().contains("conversation/leave"));
        assertEquals(0, DatabaseHelper.count("conversation", "id = ?", new String[]{"7002"}));
        assertTrue(host.runUntil(a -> row(a, "Speakers lounge").isEmpty() && row(a, "Ben Okafor").size() > 0, 30000));
    }
}
