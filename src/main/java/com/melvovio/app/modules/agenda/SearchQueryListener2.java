/*
 * Turns each search-box change or submit into an agenda query. A non-blank term is spliced into a
 * session search query, which is joined by UNION with a meeting search when meetings exist, and
 * sent with code 100031. A blank term sends the fragment's stored session query with code 100030.
 * The fragment keeps the latest text and the built query.
 */
package com.melvovio.app.modules.agenda;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.melvovio.app.utils.StringUtils;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {

    final AgendaFragment2 agenda;

    SearchQueryListener2(AgendaFragment2 agenda) {
        this.agenda = agenda;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Typing always hides the empty-state view and shows the list, even before results arrive;
        // submitting leaves both as they are.
        agenda.emptyContainer.setVisibility(View.GONE);
        agenda.listLayout.setVisibility(View.VISIBLE);

        agenda.searchText = newText;

        if(!StringUtils.isBlank(newText.trim())){

            if (AgendaManager.hasMeetings()) {
                // Each filter string is appended straight after its own query part, so sessions
                // and meetings are filtered separately before UNION merges them.
                agenda.searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() +
                        AgendaManager2.sessionSearchFilter + " UNION " +
                        AgendaManager2.buildMeetingsQuery() + AgendaManager2.meetingSearchFilter;
            } else {
                agenda.searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter;
            }

            String theQueryText = newText;

            if (theQueryText.contains("'")) {
                // Doubling single quotes keeps a quote inside its SQL string literal: the term
                // it's becomes it''s.
                theQueryText = theQueryText.replaceAll("'", "''");
            }

            // Every occurrence of the literal text "word" in the built query is replaced by the
            // term. The term lands only where the query text holds that marker.
            agenda.searchCombinedQuery = agenda.searchCombinedQuery.replace("word", theQueryText);

            if(!StringUtils.isBlank(newText.trim())){
                agenda.requestAgenda(agenda.searchCombinedQuery, 100031);
            }else{
                agenda.requestAgenda(agenda.searchSessionsQuery, 100030);
            }

        }else{
            agenda.requestAgenda(agenda.searchSessionsQuery, 100030);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        agenda.searchText = newText;

        if(!StringUtils.isBlank(newText.trim())){

            if (AgendaManager.hasMeetings()) {
                agenda.searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() +
                        AgendaManager2.sessionSearchFilter + " UNION " +
                        AgendaManager2.buildMeetingsQuery() + AgendaManager2.meetingSearchFilter;
            } else {
                agenda.searchCombinedQuery = AgendaManager2.buildSessionSearchQuery() + AgendaManager2.sessionSearchFilter;
            }

            String theQueryText = newText;

            if (theQueryText.contains("'")) {
                theQueryText = theQueryText.replaceAll("'", "''");
            }

            // Submitting builds the same query as typing does; the only difference is that the
            // visibility of the list and the empty view is not changed.
            agenda.searchCombinedQuery = agenda.searchCombinedQuery.replace("word", theQueryText);

            agenda.requestAgenda(agenda.searchCombinedQuery, 100031);

        }else{
            agenda.requestAgenda(agenda.searchSessionsQuery, 100030);
        }
        return true;
    }
}
