/*
 * Handles the negative button of the alert shown after adding a favorite. It dismisses the alert,
 * puts the item's eventid into an Intent extra and navigates to Navigator.destination, passing the
 * shared FavoriteToggle.itemName.
 */
package com.melvovio.app.modules.favorites;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.AlertDialog2;

class OpenFavoritesListener implements AlertDialog2.INegativeButtonClickListener {
    final FavoriteToggle toggle;

    OpenFavoritesListener(FavoriteToggle toggle) {
        this.toggle = toggle;
    }

    @Override
    public void onNegativeClick(View view, AlertDialog2 dialog) {
        dialog.dismiss();

        Intent intent = new Intent();
        String eventId = toggle.item.getText("eventid");
        intent.putExtra("eventid", eventId);

        Navigator.navigate(toggle.fragment.getActivity(), intent, Navigator.destination, FavoriteToggle.itemName);
    }
}
