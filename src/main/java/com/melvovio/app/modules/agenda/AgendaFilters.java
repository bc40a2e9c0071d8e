package com.melvovio.app.modules.agenda;

/**
 * The ways the agenda can be grouped and filtered. The host screen implements this, so
 * AgendaFragment.FILTER_VIEW_TYPE and AgendaFilters.FILTER_VIEW_TYPE name the same type.
 */
public interface AgendaFilters {

    enum FILTER_VIEW_TYPE {
        Day, Alpha, Location, Topic, Track, TimeLine, MEETINGS
    }
}
