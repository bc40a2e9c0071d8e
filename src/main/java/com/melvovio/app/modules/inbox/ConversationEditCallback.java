/*
 * Handles a successful conversation-edit response by copying the edit into the local database and
 * then closing the dialog. It renames the conversation and replaces its participant rows with the
 * dialog's selected ids.
 */
package com.melvovio.app.modules.inbox;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.RequestBuilder;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

class ConversationEditCallback extends RequestBuilder.RequestCallback {
    final ConversationEditDialog dialog;

    ConversationEditCallback(ConversationEditDialog conversationEditDialog) {
        dialog = conversationEditDialog;
    }

    @Override
    protected void onJsonObject(JSONObject jSONObject) throws JSONException {
        super.onJsonObject(jSONObject);
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", dialog.nameField.getText().toString());
        // The id is quoted with sqlEscapeString because it is joined straight into the where
        // clause.
        DatabaseHelper.update("conversation", contentValues, "id = " + DatabaseUtils.sqlEscapeString(String.valueOf(dialog.record.getText("id"))));
        // Deleting every participant row before reinserting makes the stored set match the
        // selection exactly; an empty selection leaves no participant rows.
        DatabaseHelper.deleteWhere("conversationparticipant", "conversationid", dialog.record.getText("id"));
        Iterator<Integer> it = dialog.selectedParticipantIds.iterator();
        while (it.hasNext()) {
            int intValue = it.next().intValue();
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("eventid", EventManager.getEventManager().getEventId());
            contentValues2.put("conversationid", dialog.record.getText("id"));
            // Joining to the empty string stores the id as text, so 42 becomes "42".
            contentValues2.put("registrantid", "" + intValue);
            contentValues2.put("status", "joined");
            DatabaseHelper.insert("conversationparticipant", contentValues2);
        }
        Navigator.dismiss(dialog);
    }
}
