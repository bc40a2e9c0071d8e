package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.text.InputType;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.AlertDialog2;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.views.Cell;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.UUID;

/**
 * The conference bag row of a detail screen: adds the item to the bag (a "personal" row, sent to
 * the user's address by the personal-bag sync) or takes it out. Adding asks for the address once.
 */
public class ConfBagHelper {

    public enum Type {session, exhibitor, attendee, catalog, careers, projects}

    public Fragment host;
    public String eventId;
    public String venueId;

    private final View view;
    private final Type type;
    private final String itemId;
    private Cell cell;

    public ConfBagHelper(Fragment host, View view, Type type, String itemId, String eventId, String venueId) {
        this.host = host;
        this.view = view;
        this.type = type;
        this.itemId = itemId;
        this.eventId = eventId == null ? "" : eventId;
        this.venueId = venueId == null ? "" : venueId;
    }

    public String getTitle() {
        return Localization.translate("confbag_title_page");
    }

    public void setup(String launcherId) {
        cell = ViewStyler.addCell(view, getLabel(), new ToggleListener(), icon());
    }

    public void setupAgenda(String launcherId) {
        cell = ViewStyler.addAgendaCell(view, getLabel(), new ToggleListener(), icon());
    }

    /** Shows the row's text for the item's current state. */
    public void refresh() {
        if (cell != null) {
            cell.setText(getLabel());
        }
    }

    /**
     * Ends the question for the address: a blank answer adds nothing; otherwise the address is
     * kept and the item goes into the bag.
     */
    public void finish(String email) {
        if (StringUtils.isBlank(email)) {
            return;
        }
        PreferenceHelper.setEmail(getContext(), email);
        add();
    }

    private Context getContext() {
        return view.getContext();
    }

    private String getTable() {
        switch (TypeSwitchMap.$SwitchMap$com$melvovio$app$utils$ConfBagHelper$Type[type.ordinal()]) {
            case 1:
                return "sessions";
            case 2:
                return "exhibitors";
            case 3:
                return "attendees";
            case 4:
                return "catalog";
            case 5:
                return "careers";
            default:
                return "projects";
        }
    }

    private String where() {
        return "eventid = ? AND venueid = ? AND table_value = ? AND tableid = ?";
    }

    private String[] whereArgs() {
        return new String[]{eventId, venueId, getTable(), itemId};
    }

    boolean isInBag() {
        return DatabaseHelper.count("personal", where(), whereArgs()) > 0;
    }

    private String getLabel() {
        return Localization.translate(isInBag() ? "confbag_action_remove" : "confbag_action_add");
    }

    private android.graphics.drawable.Drawable icon() {
        return ViewStyler.getIconDrawable(getContext(), R.drawable.icon_file, ThemeColors.getColor("actionImageOverlayColor"));
    }

    private void add() {
        ContentValues values = new ContentValues();
        values.put("id", UUID.randomUUID().toString());
        values.put("eventid", eventId);
        values.put("venueid", venueId);
        values.put("table_value", getTable());
        values.put("tableid", itemId);
        values.put("synced", "0");
        DatabaseHelper.insert("personal", values);
        AppDataClient.syncPersonalBag(getContext(), null);
        refresh();
        Context context = getContext();
        AlertDialogs.show(context, true, "", Localization.translate("confbag_alert_message_added"),
                Localization.translateDeprecated(context, "general_alert_button_ok"), getTitle(), null,
                new NegativeClickIntentListener(this));
    }

    private void remove() {
        DatabaseHelper.delete("personal", where(), whereArgs());
        refresh();
    }

    private void askEmail() {
        Context context = getContext();
        AlertDialogs.showInputDialog(context, true, "", Localization.translate("general_alert_label_need_email_confbag"), "",
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                Localization.translate("general_label_email"),
                Localization.translateDeprecated(context, "general_alert_button_ok"),
                Localization.translateDeprecated(context, "general_alert_button_cancel"),
                new EmailListener(), new NegativeClickAdapter(this));
    }

    private final class ToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (isInBag()) {
                remove();
            } else if (StringUtils.isBlank(PreferenceHelper.getEmail(getContext()))) {
                askEmail();
            } else {
                add();
            }
        }
    }

    private final class EmailListener implements AlertDialog2.IPositiveButtonClickListener {
        @Override
        public void onPositiveButtonClick(View v, AlertDialog2 dialog) {
            dialog.dismiss();
            finish(dialog.getInputText());
        }
    }
}
