package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.AppDateFormatter;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.UserUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.TagView;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox list of conversations for the current event, refreshed on resume and whenever a
 * channel-loading broadcast completes.
 */
public class InboxFragment extends AbstractListFragment {

    private List<Object> conversations;
    private BroadcastReceiver channelsStartedReceiver = new ChannelsStartedReceiver(this);
    private BroadcastReceiver messageReceivedReceiver = new MessageReceivedReceiver(this);
    private BroadcastReceiver channelsCompletedReceiver = new ChannelsLoadedReceiver(this);
    private BroadcastReceiver channelsErrorReceiver = new ErrorBroadcastReceiver(this);
    private boolean openedFromNotification;

    final View getLoadingBar() {
        return contentView.findViewById(R.id.loading_bar);
    }

    /**
     * Every value spliced into the raw inbox query passes through here so it becomes a quoted SQL
     * literal.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void openNewChat() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        Navigator.navigate(activity, new Intent(), Navigator.NEW_CHAT_TARGET, Localization.translateDeprecated(activity, "inbox_title_new_chat"));
    }

    /**
     * Rebuilds the list from the local database; returns early when detached, since both the user
     * id and the views need the activity.
     */
    final void loadConversations() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The messaging-settings conversation is excluded from the inbox below; this assumes a
        // settings row exists for the event.
        DataRecord targetRecord = DatabaseHelper.queryFirst("messagingsettings", "eventid", EventManager.getEventManager().getEventId());

        // The joins fan out one row per message and participant; GROUP BY collapses them back to
        // one row per conversation. Public conversations are kept only once they have a last
        // message, private ones only when the current user has joined, and public ones sort first.
        List<DataRecord> conversationRows = DatabaseHelper.query("" +
                        "SELECT conversation.* " +
                        "FROM conversation " +

                        "LEFT JOIN conversationmessage " +
                        "ON conversationmessage.isdeleted = '0' AND conversationmessage.conversationid = conversation.id " +

                        "LEFT JOIN conversationparticipant " +
                        "ON conversationparticipant.conversationid = conversation.id " +

                        "LEFT JOIN registrant " +
                        "ON registrant.id = conversationparticipant.registrantid AND registrant.eventid = " + sqlLiteral(EventManager.getEventManager().getEventId()) + " " +

                        "LEFT JOIN messagingsettings " +
                        "ON messagingsettings.eventid = " + sqlLiteral(EventManager.getEventManager().getEventId()) + " AND messagingsettings.conversationid != conversation.id " +

                        "WHERE conversation.id != " + sqlLiteral(targetRecord.getText("conversationid")) + " AND conversation.eventid = " + sqlLiteral(EventManager.getEventManager().getEventId()) + " " +
                        "AND ((conversation.public != '1') OR (conversation.public = '1' AND NULLIF(conversation.lastmessage, '') IS NOT NULL)) " +
                        "AND ((registrant.id = " + sqlLiteral(UserUtils.PreferenceHelper.getUserId(activity)) + " AND conversationparticipant.status = 'joined') OR conversation.public = '1') " +
                        "GROUP BY conversation.id " +
                        "ORDER BY conversation.public DESC, conversationmessage.timestamp DESC"
        );
        // The query can outlast the fragment's view, so stop if it is gone.
        if (getView() == null) {
            return;
        }
        // Empty or failed query shows the placeholder instead of the list.
        if (conversationRows == null || conversationRows.isEmpty()) {
            getView().findViewById(android.R.id.list).setVisibility(View.GONE);

            getView().findViewById(R.id.no_content).setVisibility(View.VISIBLE);
            ((ImageView) getView().findViewById(R.id.no_content_img)).setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_no_messages, null));
            ((TextView) getView().findViewById(R.id.no_content_text)).setText(Localization.translateDeprecated(getContext(), "messaging_label_empty_inbox_text"));

        } else {
            getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.no_content).setVisibility(View.GONE);

            conversations = new ArrayList<>();

            DataRecord userRecord = UserUtils.PreferenceHelper.getUserRecord(activity);
            // Built with the same "firstname name" layout as author names so the comparison below
            // can match.
            String currentUserName = userRecord.getTextOrDefault("firstname", "") + " " + userRecord.getTextOrDefault("name", "");

            for (DataRecord conversationRow : conversationRows) {
                String id = conversationRow.getText("id");
                String name = conversationRow.getText("name");
                String lastmessageauthor = conversationRow.getText("lastmessageauthor");
                String lastmessage = conversationRow.getText("lastmessage");
                String timestamp = conversationRow.getText("lastmessagedate");
                String imageUrl = conversationRow.getTextOrDefault("imageurl", "");

                // Unnamed one-on-one chats take the other registrant's name, and their image when
                // the conversation has none.
                if (name == null && conversationRow.hasValue("one_on_one_registrant_id")) {
                    DataRecord otherRecord = DatabaseHelper.queryFirst("registrant", "id", conversationRow.getTextOrDefault("one_on_one_registrant_id", ""));

                    name = otherRecord.getTextOrDefault("firstname", "") + " " + otherRecord.getTextOrDefault("name", "");
                    imageUrl = imageUrl.equals("") ? otherRecord.getTextOrDefault("imageurl", "") : imageUrl;
                }

                // Organizer conversations show an info label instead of message text; the former
                // text becomes the author line if none was set.
                if (conversationRow.getTextOrDefault("fromorganizer", "0").equals("1")) {
                    lastmessageauthor = lastmessageauthor == null ? conversationRow.getText("lastmessage") : lastmessageauthor;
                    lastmessage = "&nbsp;" + Localization.translateDeprecated(getActivity(), "messaging_label_organizer_info_text");
                }

                // Hide the author name when it matches the conversation name or the current user
                lastmessageauthor = name != null && lastmessageauthor != null && (name.equals(lastmessageauthor) || lastmessageauthor.equals(currentUserName)) ? null : lastmessageauthor;

                if (timestamp != null) {
                    try {
                        // Stored in seconds; e.g. "1.5" becomes 1500 ms. A zero result keeps the
                        // raw text, and unparsable text is left unchanged.
                        double timestampMilliseconds = Double.valueOf(timestamp) * 1000;
                        long asLong = new Double(timestampMilliseconds).longValue();
                        if (asLong != 0) {
                            timestamp = AppDateFormatter.formatElapsedShort(activity, asLong);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Attendee newRecord = new Attendee(id, name, lastmessageauthor, lastmessage, timestamp, imageUrl);
                String unreadCount = conversationRow.getTextOrDefault("unreadcount", "0");
                if (conversationRow.getTextOrDefault("muted", "0").equals("1")) {
                    newRecord.addTag(new TagView(getContext(), "\uD83D\uDD07", Color.WHITE, Color.TRANSPARENT));
                }
                // Any count other than the literal "0" shows a badge.
                if (!unreadCount.equals("0")) {
                    newRecord.addTag(new TagView(getContext(), unreadCount, ThemeColors.getColor("navigationColor"), ThemeColors.getColor("navbarColor")));
                }
                conversations.add(newRecord);
            }

            // The adapter gets the raw rows too, indexed in the same order as the display objects.
            Attendee.TCListObjectAdapter adapter = new MessagingAdapter(activity, conversations, conversationRows);
            adapter.setRowLayout(R.layout.cell_tcobject_with_right_text);
            setListAdapter(adapter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        // Unregistered here to pair with the registration in onResume, so no broadcast reaches a
        // paused fragment.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(channelsStartedReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(channelsCompletedReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(channelsErrorReceiver);
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(messageReceivedReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Context appContext = activity.getApplicationContext();
        if (appContext == null) {
            return;
        }
        // Loads before registering, so a completion broadcast only triggers a second refresh.
        loadConversations();
        BroadcastRegistry.register(appContext, "TC.PUBNUB.loading_channels_started", channelsStartedReceiver);
        BroadcastRegistry.register(appContext, "TC.PUBNUB.loading_channels_completed", channelsCompletedReceiver);
        BroadcastRegistry.register(appContext, "TC.PUBNUB.loading_channels_error", channelsErrorReceiver);
        BroadcastRegistry.register(appContext, "TC.PUBNUB.message_received", messageReceivedReceiver);

        if (activity instanceof TCActivity) {
            BroadcastRegistry.attach((TCActivity) activity);
        }
    }

    @Override
    public void onStart(Bundle extras) {
        super.onStart(extras);
        ContentTracker.track(this, ContentTracker.createPath("70", "list", null));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (UserUtils.PreferenceHelper.canStartChat(getContext())) {
            MenuItem item = menu.add(0, 1, 0, Localization.translateDeprecated(getActivity(), "inbox_title_new_chat"));
            item.setIcon(R.drawable.new_post);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Object selectedObject = l.getItemAtPosition(position);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (selectedObject.getClass() == Attendee.class) {
            Attendee selectedRecord = (Attendee) selectedObject;

            Intent intent = new Intent();
            intent.putExtra("id", selectedRecord.getId());
            Navigator.navigate(activity, intent, Navigator.CONVERSATION_TARGET, selectedRecord.getTitle());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Id 1 matches the new-chat item added in onCreateOptionsMenu, which exists only when the
        // user may start chats.
        if (item.getItemId() == 1) {
            openNewChat();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused across recreations; it must be detached from its old parent
        // before being returned again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.listview, container, false);
        } else {
            isLoaded = true;
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        }

        // Assumes arguments are always set. A notification launch jumps straight to that
        // conversation on top of the inbox.
        openedFromNotification = getArguments().getBoolean("fromNotification", false);
        if (openedFromNotification)  {
            FragmentActivity activity = getActivity();
            Intent intent = new Intent();
            intent.putExtra("id", getArguments().getString("conversationId"));
            intent.putExtra("fromNotification", openedFromNotification);
            Navigator.navigate(activity, intent, Navigator.CONVERSATION_TARGET, "New message");
        }
        return contentView;
    }

    @Override
    public boolean allowsBackNavigation() {
        boolean fromNotification = openedFromNotification;
        return super.allowsBackNavigation();
    }

    class MessagingAdapter extends Attendee.TCListObjectAdapter {

        List<DataRecord> conversationRows;

        public MessagingAdapter(Context context, List objects, List<DataRecord> conversationRows) {
            super(context, objects);
            this.conversationRows = conversationRows;
        }

        InboxFragment getFragment() {
            return InboxFragment.this;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);

            // Guards against a display list longer than the raw rows.
            if (position < conversationRows.size()) {
                DataRecord thisConversation = conversationRows.get(position);
                String isPublic = thisConversation.getTextOrDefault("public", "0");
                String fromOrganizer = thisConversation.getTextOrDefault("fromorganizer", "0");

                if (isPublic.equals("1")) {
                    convertView.setBackgroundColor(Color.parseColor("#e9e9e9"));
                }
                if (fromOrganizer.equals("1")) {
                    TextView sub2 = (TextView) convertView.findViewById(R.id.sub2);
                    ViewTreeObserver vto = sub2.getViewTreeObserver();
                    // The icon is sized from the text's measured height, which is known only after
                    // layout.
                    vto.addOnGlobalLayoutListener(new InfoIconLayoutListener(this, sub2));
                }
                // Group conversations without an image show a generic group icon instead of the
                // initial.
                if (thisConversation.getTextOrDefault("imageurl", "").equals("") &&
                        !thisConversation.hasValue("one_on_one_registrant_id")) {
                    convertView.findViewById(R.id.initial).setVisibility(View.GONE);
                    ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                    if (icon != null) {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(R.drawable.icon_group);
                    }
                }
                String unreadCount = thisConversation.getTextOrDefault("unreadcount", "0");
                if (unreadCount.equals("0")) {
                    // Screen readers hear the title, plus the unread count when nonzero.
                    convertView.setContentDescription(((TextView) convertView.findViewById(R.id.text)).getText());
                } else {
                    convertView.setContentDescription(((TextView) convertView.findViewById(R.id.text)).getText() + "," + thisConversation.getText("unreadcount") + " " + Localization.translate("messaging_label_unread"));
                }
            }

            return convertView;
        }

    }
}
