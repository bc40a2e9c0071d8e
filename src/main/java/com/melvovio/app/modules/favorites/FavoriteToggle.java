/*
 * Adds a favorite toggle cell to an item's view and flips the item's favorite state through
 * FavoritesStore when tapped. A tap first needs a stored email. Without one, an EmailDialog is
 * shown, and its confirmation calls back into onEmailConfirmed, which does the toggle. Each toggle
 * starts a background sync and relabels the cell. Adding also shows an alert whose negative button
 * opens favorites through OpenFavoritesListener, which reads the fragment, item and itemName
 * fields directly.
 */
package com.melvovio.app.modules.favorites;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AppDataClient;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.UserUtils.PreferenceHelper;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.questsoftwareevents300001293.R;

public class FavoriteToggle implements View.OnClickListener, EmailDialog.EmailDialogListener {

    private Cell favoriteCell;
    /**
     * Value stored in favoritesv2.table_value, for example 'sessions'; together with the item's id
     * it locates the item's row.
     */
    private String tableValue;

    Fragment fragment;
    DataRecord item;
    private Context context;
    /**
     * Static, and this class assigns it only while it is null. The title resolved for the first
     * toggle's event is therefore reused by every later toggle in the process, whatever its event.
     */
    static String itemName;

    public FavoriteToggle(Fragment fragment, DataRecord item, String tableName) {
        this.fragment = fragment;
        this.item = item;
        this.tableValue = tableName;
        this.context = fragment.getActivity();

        if (itemName == null)
            itemName = ModuleNames.getTitleForKey(ModuleNames.favoritesV2, item.getText("eventid"));
    }

    private String buildLabel() {
        // The label is chosen from the current stored state, so it has to be rebuilt after every
        // change.
        String label = FavoritesStore.isFavorite(tableValue, item) ?
                String.format(Localization.translateDeprecated(context, "persprog_label_remove_android"), itemName) :
                String.format(Localization.translateDeprecated(context, "persprog_label_add_android"), itemName);

        return label;
    }

    private void toggleFavorite() {
        if (FavoritesStore.isFavorite(tableValue, item)) {
            FavoritesStore.removeFavorite(tableValue, item);
        } else {
            FavoritesStore.addFavorite(tableValue, item);
            // Only adding shows the alert; removal just relabels the cell.
            showAddedDialog();
        }

        // Sync starts after both adds and removals, because each leaves the row with isSynced set
        // to '0'.
        AppDataClient.startSync(fragment.getActivity().getApplicationContext());
        updateLabel();
    }

    // the favorites module is enabled when the event has a launcher of module type 74
    private boolean isFavoritesEnabled() {
        String where = String.format("eventid == %1$s AND moduletypeid", DatabaseUtils.sqlEscapeString(String.valueOf(item.getText("eventid"))));
        return DatabaseHelper.countWhere("launchers", where, "74") > 0;
    }

    private void showAddedDialog() {
        String text = String.format(Localization.translateDeprecated(context, "persprog_alert_message_item_added_android"), itemName);
        String label = String.format(Localization.translateDeprecated(context, "favorites_action_show_android"), itemName);
        OpenFavoritesListener openFavoritesListener = new OpenFavoritesListener(this);
        AlertDialogs.showAlert(context, false, "", text,
                Localization.translateDeprecated(context, "general_alert_button_ok"),
                label, null, openFavoritesListener);
    }

    public void updateLabel() {
        // Null until attach or attachAgenda adds a cell. Both skip this when the module is
        // disabled, so the update then does nothing.
        if (favoriteCell != null) {
            String s = buildLabel();
            favoriteCell.setText(s);
        }
    }

    @Override
    public void onClick(View view) {
        String savedEmail = PreferenceHelper.getEmail(context.getApplicationContext());
        if (savedEmail == null || savedEmail.isEmpty()) {
            // This toggle becomes the dialog's listener, so the favorite changes only after a
            // valid email is confirmed; cancelling leaves it as it was.
            new EmailDialog(context, this, "general_alert_label_need_email_confbag").show();
        } else {
            toggleFavorite();
        }
    }

    public void attach(View view) {
        if (isFavoritesEnabled()) {
            String buildLabel = buildLabel();
            // The cell and the agenda cell share one field, so whichever attach method runs last is
            // the one that gets label updates.
            favoriteCell = ViewStyler.addCell(view, buildLabel, this, ViewStyler.loadIcon(fragment.getActivity(), R.drawable.icon_favorites, ThemeColors.getColor("actionImageOverlayColor")));
        }
    }

    @Override
    public void onEmailConfirmed() {
        toggleFavorite();
    }

    public void attachAgenda(View view) {
        if (isFavoritesEnabled()) {
            String buildLabel = buildLabel();
            favoriteCell = ViewStyler.addAgendaCell(view, buildLabel, this, ViewStyler.loadIcon(fragment.getActivity(), R.drawable.icon_favorites, ThemeColors.getColor("actionImageOverlayColor")));
        }
    }
}
