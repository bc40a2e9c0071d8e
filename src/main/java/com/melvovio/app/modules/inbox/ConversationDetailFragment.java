package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvovio.app.AbstractListFragment;
import com.melvovio.app.modules.agenda.AgendaFragment;
import com.melvovio.app.modules.agenda.AgendaManager2;
import com.melvovio.app.modules.pubnub.views.ChatMessageView;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.PreferenceHelper;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A conversation (argument "id"): its messages, oldest first, and the field to send one through
 * PubNub. While it shows, its messages count as read and each new one is listed at once. A session
 * picked in the agenda is sent as its link. Group conversations can be renamed, get participants,
 * or be left.
 */
public class ConversationDetailFragment extends AbstractListFragment {

    /** Request codes of the photo pickers and of the session picker. */
    static final int REQUEST_GALLERY = 65;
    static final int REQUEST_CAMERA = 66;
    static final int REQUEST_SESSION = 67;

    String conversationId;
    DataRecord conversation;
    ConversationEditDialog editDialog;
    private final BroadcastReceiver messageReceiver = new ConversationIdReceiver(this);

    /** A registrant's "firstname name". */
    static String nameOf(String registrantId) {
        DataRecord registrant = DatabaseHelper.findRecord("registrant", "id", registrantId);
        return StringUtils.fullName(registrant.getText("firstname"), registrant.getText("name"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        conversationId = getArguments().getString("id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_conversation, container, false);
        } else {
            isLoaded = true;
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ContentTracker.track(this, ContentTracker.buildEventKey("70", "detail", conversationId));

        ((EditText) view.findViewById(R.id.message)).setHint(Localization.translateDeprecated(getContext(), "inbox_label_type_message"));
        ((TextView) view.findViewById(R.id.submit)).setText(Localization.translateDeprecated(getContext(), "inbox_action_send"));
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        view.findViewById(R.id.picture).setOnClickListener(new PhotoPickClickListener(this));
        view.findViewById(R.id.header).setOnClickListener(new OwnerClickListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        if (context == null) {
            return;
        }
        PubNubHelper.openConversationId = conversationId;
        BroadcastRegistry.register(context.getApplicationContext(), "TC.PUBNUB.message_received", messageReceiver);
        reloadConversation();
        List<String> channels = new ArrayList<String>();
        channels.add(conversation.getText("channel"));
        PubNubHelper.subscribe(context, channels);
    }

    @Override
    public void onPause() {
        if (conversationId.equals(PubNubHelper.openConversationId)) {
            PubNubHelper.openConversationId = null;
        }
        Context context = getContext();
        if (context != null) {
            LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(messageReceiver);
        }
        super.onPause();
    }

    /** Reads the conversation and its messages again; they are all read now. */
    void reloadConversation() {
        FragmentActivity activity = getActivity();
        if (activity == null || getView() == null) {
            return;
        }
        conversation = DatabaseHelper.findRecord("conversation", "id", conversationId);
        PubNubHelper.markRead(conversationId);
        String title = StringUtils.getRegistrantName(conversation);
        activity.setTitle(title);
        if (((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar() != null) {
            ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().setTitle(title);
        }
        ((TextView) getView().findViewById(R.id.header_text)).setText(participantNames());

        List<DataRecord> messages = DatabaseHelper.queryList("conversationmessage", "conversationid = ? AND isdeleted = '0'",
                new String[]{conversationId});
        Collections.sort(messages, new Comparator<DataRecord>() {
            @Override
            public int compare(DataRecord a, DataRecord b) {
                return Double.compare(seconds(a), seconds(b));
            }
        });
        setListAdapter(new ConversationAdapter(activity, messages));
        getListView().setSelection(messages.size() - 1);
    }

    private static double seconds(DataRecord message) {
        try {
            return Double.parseDouble(message.getTextOrDefault("timestamp", "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The names of the other participants who joined. */
    private String participantNames() {
        List<DataRecord> participants = DatabaseHelper.queryList("conversationparticipant", "conversationid = ? AND status = 'joined'",
                new String[]{conversationId});
        String userId = PreferenceHelper.getUserId(getContext());
        List<String> names = new ArrayList<String>();
        for (DataRecord participant : participants) {
            if (!participant.getTextOrDefault("registrantid", "").equals(userId)) {
                names.add(nameOf(participant.getText("registrantid")));
            }
        }
        return android.text.TextUtils.join(", ", names);
    }

    void sendMessage() {
        EditText field = getView().findViewById(R.id.message);
        String text = field.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        PubNubHelper.sendMessage(getContext(), conversation, PubNubHelper.newMessage(getContext(), conversationId, text, ""));
        field.setText("");
    }

    /** The other registrant's profile, for a one-to-one conversation with one who attends. */
    void showOwnerProfile() {
        if (!conversation.hasValue("one_on_one_registrant_id")) {
            return;
        }
        DataRecord attendee = DatabaseHelper.findRecord("attendees", "registrantid", conversation.getText("one_on_one_registrant_id"));
        if (attendee.hasValue("id")) {
            Intent intent = new Intent();
            intent.putExtra("id", attendee.getText("id"));
            Navigator.open(getActivity(), intent, Navigator.ATTENDEE_DETAIL, Localization.translateDeprecated(getActivity(), "attendee_title_detail"));
        }
    }

    private boolean isGroup() {
        return !conversation.hasValue("one_on_one_registrant_id") && !"1".equals(conversation.getText("public"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (conversation == null) {
            conversation = DatabaseHelper.findRecord("conversation", "id", conversationId);
        }
        menu.add(Menu.NONE, 3, Menu.NONE, Localization.translateDeprecated(getContext(), "agenda_title_sessions"));
        if (isGroup()) {
            menu.add(Menu.NONE, 1, Menu.NONE, Localization.translateDeprecated(getContext(), "inbox_action_edit"));
            menu.add(Menu.NONE, 2, Menu.NONE, Localization.translateDeprecated(getContext(), "inbox_action_leave"));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            editDialog = ConversationEditDialog.newInstance(conversationId);
            editDialog.setTargetFragment(this, 0);
            editDialog.show(getFragmentManager(), "edit");
            return true;
        }
        if (item.getItemId() == 3) {
            Intent intent = new Intent();
            intent.putExtra("eventid", EventManager.getEventManager().getEventId());
            intent.putExtra("viewtype", AgendaManager2.chatType);
            Navigator.startForResult(getActivity(), intent, AgendaFragment.class.getName(),
                    Localization.translateDeprecated(getContext(), "agenda_title_sessions"), REQUEST_SESSION);
            return true;
        }
        if (item.getItemId() == 2) {
            new RequestBuilder(getActivity(), "conversation/leave")
                    .addParam("eventid", EventManager.getEventManager().getEventId())
                    .addParam("conversationid", conversationId)
                    .setProgressDialog(loadingDialog)
                    .setCallback(new ConversationRemovedCallback(this))
                    .executeTask();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session picked in the agenda goes into the conversation as its link.
        if (requestCode == REQUEST_SESSION) {
            if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("path")) {
                PubNubHelper.sendMessage(getContext(), conversation, PubNubHelper.newMessage(getContext(), conversationId, data.getStringExtra("path"), ""));
            }
            return;
        }
        // The edit dialog over this screen asked for it (the participants to add).
        if (editDialog != null) {
            editDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The messages as chat cells: sender, text or linked content, photo and time. */
    class ConversationAdapter extends ArrayAdapter<DataRecord> {
        final ConversationDetailFragment fragment = ConversationDetailFragment.this;
        private final LayoutInflater inflater;
        private final String userId;

        ConversationAdapter(Context context, List<DataRecord> messages) {
            super(context, 0, messages);
            inflater = LayoutInflater.from(context);
            userId = PreferenceHelper.getUserId(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DataRecord message = getItem(position);
            boolean own = message.getTextOrDefault("registrantid", "").equals(userId);
            int layout = own ? R.layout.cell_chat_message_own : R.layout.cell_chat_message;
            ChatMessageView view = (ChatMessageView) inflater.inflate(layout, parent, false);
            String sender = own ? null : nameOf(message.getText("registrantid"));
            String text = message.getTextOrDefault("message", "");
            if (text.startsWith("path:")) {
                view.showLinkedMessage(getActivity(), sender, text, "1".equals(conversation.getText("fromorganizer")));
            } else {
                view.setSender(sender);
                view.setText(text);
            }
            view.showImage(message.getTextOrDefault("imageurl", ""), false);
            view.findViewById(R.id.image).setOnClickListener(new ImageClickListener(this, message));
            view.setTime(message.getText("timestamp"));
            return view;
        }
    }
}
