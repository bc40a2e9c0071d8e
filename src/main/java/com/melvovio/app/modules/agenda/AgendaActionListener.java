/*
 * Callbacks for reloading with a date and sort, filter clicks, refresh state and dismissal.
 */
package com.melvovio.app.modules.agenda;

public interface AgendaActionListener {
    void reloadWithDates(String date, String sort);

    void onFilterClicked();

    void setRefreshing(boolean refresh);

    void onDismiss();
}
