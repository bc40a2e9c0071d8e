package com.melvovio.app.modules.agenda;

/**
 * What a list row or dialog asks of the agenda page: add a session locally or on the server,
 * remove it, or remove it in favour of a replacement.
 */
public interface AgendaActions {

    void onAgendaItemUpdate(Object item, Object replacement);

    void onAddToAgenda(Object item);

    void onToggleMyAgenda(Object item);

    void onAgendaItemRemoved(Object item, Object replacement);
}
