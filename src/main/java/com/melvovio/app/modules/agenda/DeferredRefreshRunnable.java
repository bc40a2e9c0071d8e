/*
 * Redraws every row of the given adapter whenever the Runnable runs, on whichever thread or queue
 * runs it.
 */
package com.melvovio.app.modules.agenda;

class DeferredRefreshRunnable implements Runnable {
    final AgendaAdapter2 listFragment;
    final boolean flag;

    DeferredRefreshRunnable(AgendaAdapter2 listFragment, boolean flag) {
        this.listFragment = listFragment;
        this.flag = flag;
    }

    @Override
    public void run() {
        listFragment.notifyDataSetChanged();
        if(flag){
        }
    }
}
