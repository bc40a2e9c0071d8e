/*
 * Forwards a row tap to the outer adapter's item click listener, passing the agenda adapter's
 * items and the position captured at construction; the tap does nothing while no listener is set.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

class ViewHolderClickListener implements View.OnClickListener {

    final AlphabetAdapter.ViewHolder holder;
    final AgendaAdapter adapter;
    final int position;

    ViewHolderClickListener(AlphabetAdapter.ViewHolder holder, AgendaAdapter adapter, int position) {
        this.holder = holder;
        this.adapter = adapter;
        // The position is fixed when the listener is created, so the row must be rebound if its
        // position changes.
        this.position = position;
    }


    @Override
    public void onClick(View v) {
        if (holder.outerAdapter.itemClickListener == null) {
            return;
        }
        holder.outerAdapter.itemClickListener.onItemClick(adapter.items, position);
    }
}
