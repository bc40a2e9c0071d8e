package com.melvovio.app.modules.inbox;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a group conversation (argument "id"): its name and its participants. Save sends both to
 * the server (conversation/edit); ConversationEditCallback stores them once it agreed and closes
 * the dialog, and the conversation on screen shows them. Without an id it is the screen that names
 * a new group of the participants chosen (argument "participants"): Save has the server make it
 * (conversation/create), and GroupCreatedCallback hands its id back ("conversationid").
 */
public class ConversationEditDialog extends DialogFragment {

    DataRecord record;
    /** The conversation being edited (the same row as record). */
    DataRecord conversation;
    /** The participants when the dialog opened. */
    List<Integer> participantIds = new ArrayList<Integer>();
    /** The participants chosen (the add-participants screen hands them back). */
    List<Integer> selectedParticipantIds = new ArrayList<Integer>();
    EditText nameField;

    static ConversationEditDialog newInstance(String conversationId) {
        ConversationEditDialog dialog = new ConversationEditDialog();
        Bundle arguments = new Bundle();
        arguments.putString("id", conversationId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        record = DatabaseHelper.findRecord("conversation", "id", String.valueOf(getArguments().getString("id")));
        conversation = record;
        for (DataRecord participant : DatabaseHelper.queryList("conversationparticipant", "conversationid = ? AND status = 'joined'",
                new String[]{String.valueOf(record.getText("id"))})) {
            participantIds.add(Integer.valueOf(participant.getText("registrantid")));
        }
        int[] chosen = getArguments().getIntArray("participants");
        if (chosen != null) {
            for (int id : chosen) {
                participantIds.add(id);
            }
        }
        selectedParticipantIds.addAll(participantIds);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_conversation_edit, container, false);
        if (getDialog() != null) {
            getDialog().setTitle(Localization.translateDeprecated(getActivity(), "inbox_title_edit_conversation"));
        }
        nameField = view.findViewById(R.id.edittext);
        nameField.setHint(Localization.translateDeprecated(getActivity(), "inbox_label_conversation_name"));
        nameField.setText(record.getTextOrDefault("name", ""));
        ((TextView) view.findViewById(R.id.add_button)).setText(Localization.translateDeprecated(getActivity(), "inbox_title_add_participants"));
        view.findViewById(R.id.add_button).setOnClickListener(new AddParticipantsClickListener(this));
        ((TextView) view.findViewById(R.id.submit)).setText(Localization.translateDeprecated(getActivity(), "general_action_save"));
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    void save() {
        if (!record.hasValue("id")) {
            new RequestBuilder(getActivity(), "conversation/create")
                    .addParam("eventid", EventManager.getEventManager().getEventId())
                    .addParam("name", nameField.getText().toString())
                    .addParam("participants", TextUtils.join(",", selectedParticipantIds))
                    .enableParsing()
                    .setCallback(new GroupCreatedCallback(this))
                    .executeTask();
            return;
        }
        new RequestBuilder(getActivity(), "conversation/edit")
                .addParam("eventid", EventManager.getEventManager().getEventId())
                .addParam("conversationid", record.getText("id"))
                .addParam("name", nameField.getText().toString())
                .addParam("participants", TextUtils.join(",", selectedParticipantIds))
                .setCallback(new ConversationEditCallback(this))
                .executeTask();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The participants chosen on the add-participants screen (request 64).
        if (requestCode == 64 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("participants")) {
            selectedParticipantIds.clear();
            for (int id : data.getIntArrayExtra("participants")) {
                selectedParticipantIds.add(id);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Fragment target = getTargetFragment();
        if (target instanceof ConversationDetailFragment) {
            ((ConversationDetailFragment) target).reloadConversation();
        }
    }
}
