/*
 * Handles the dialog's negative button: dismisses the dialog and ends the owning ConfBagHelper
 * with an empty result through finish("").
 */
package com.melvovio.app.utils;

import android.view.View;

import com.melvovio.app.views.AlertDialog2;

class NegativeClickAdapter implements AlertDialog2.INegativeButtonClickListener {

    final ConfBagHelper owner;

    NegativeClickAdapter(ConfBagHelper owner) {

        this.owner = owner;
    }

    @Override
    public void onNegativeClick(View btnGroup, AlertDialog2 dialog) {

        dialog.dismiss();
        owner.finish("");
    }

}
