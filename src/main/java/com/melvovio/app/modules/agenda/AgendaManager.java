package com.melvovio.app.modules.agenda;

import android.database.Cursor;

import com.melvovio.app.modules.agenda.AgendaFilters.FILTER_VIEW_TYPE;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.List;

/**
 * The agenda's settings and state for the current event: where my agenda is kept, whether it may
 * be changed, whether sessions may overlap, whether registration applies, and the sessions of my
 * agenda that clash with a given time.
 */
public class AgendaManager {
    private static AgendaManager instance;
    private volatile boolean loading;
    private FILTER_VIEW_TYPE filterType = FILTER_VIEW_TYPE.Day;

    public static synchronized AgendaManager getInstance() {
        if (instance == null) {
            instance = new AgendaManager();
        }
        return instance;
    }

    private static String getEventId() {
        return EventManager.getInstance().getEventId();
    }

    /**
     * Meetings take part in the agenda when the event has a meeting request module (type 95).
     */
    public static boolean hasMeetings() {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                "SELECT id FROM launchers WHERE eventid = ? AND moduletypeid = ?",
                new String[]{getEventId(), "95"});
        if (cursor == null) {
            return false;
        }
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    public static Settings getSettings() {
        return new Settings(DatabaseHelper.findRecord("agendasettings", "eventid", getEventId()));
    }

    /**
     * The agendasettings row of the event.
     */
    public static class Settings {
        private final DataRecord record;

        Settings(DataRecord record) {
            this.record = record == null ? new DataRecord() : record;
        }

        /**
         * "both" when searches cover meetings as well as sessions.
         */
        public String getDisplayType() {
            return record.getTextOrDefault("displaytype", "");
        }

        /**
         * My agenda is kept on the device under its id, so no account is needed.
         */
        public boolean isGuest() {
            return "1".equals(record.getText("storelocally"));
        }

        public boolean isRegistrationEnabled() {
            return "1".equals(record.getText("registrationenabled"));
        }

        /**
         * A read-only agenda shows neither the star nor the registration tags.
         */
        public boolean isRegistrationHidden() {
            return "1".equals(record.getText("readonly"));
        }
    }

    public boolean isLoggedIn() {
        return getSettings().isGuest();
    }

    public boolean isLocalAgenda() {
        return isLoggedIn();
    }

    public boolean isFullyCheckedIn() {
        return isLoggedIn();
    }

    public boolean isReadOnly() {
        return getSettings().isRegistrationHidden();
    }

    public boolean isRestricted() {
        return isReadOnly();
    }

    public boolean isLocked() {
        return isReadOnly();
    }

    /**
     * Sessions may overlap unless the personal settings of the event forbid parallel sessions.
     */
    public boolean isAllowOverlap() {
        DataRecord settings = DatabaseHelper.findRecord("personalsettings", "eventid", getEventId());
        return settings == null || !"1".equals(settings.getText("notallowparallelsessions"));
    }

    public boolean allowsOverlap() {
        return isAllowOverlap();
    }

    public boolean isCheckedIn() {
        return isAllowOverlap();
    }

    public boolean isRegistrationEnabled() {
        return getSettings().isRegistrationEnabled();
    }

    public boolean isRegistrationOpen() {
        return isRegistrationEnabled();
    }

    public boolean isLoading() {
        return loading;
    }

    public FILTER_VIEW_TYPE getFilterType() {
        return filterType;
    }

    public void setFilterType(FILTER_VIEW_TYPE filterType) {
        this.filterType = filterType;
    }

    public boolean hasConflict(String date, String start, String end) {
        return !getConflicts(date, start, end).isEmpty();
    }

    public boolean hasOverlap(String date, String start, String end) {
        return hasConflict(date, start, end);
    }

    public boolean hasSessionAt(String date, String start, String end) {
        return hasConflict(date, start, end);
    }

    /**
     * The sessions of my agenda on the same day (date as dd/MM/yyyy) that run during start to end
     * (times as HHhMM).
     */
    public List<DataRecord> getConflicts(String date, String start, String end) {
        return DatabaseHelper.rawQuery(
                "SELECT sessions.* FROM sessions JOIN myagenda ON myagenda.sessionid = sessions.id"
                        + " WHERE sessions.eventid = ? AND myagenda.registrantid = ?"
                        + " AND (sessions.date = ? OR strftime('%d/%m/%Y', sessions.startdate) = ?)"
                        + " AND sessions.starttime < ? AND sessions.endtime > ?"
                        + " GROUP BY sessions.id",
                new String[]{getEventId(), AgendaManager2.getStoreLocallyId(), date, date, end, start});
    }

    public List<DataRecord> getOverlapping(String date, String start, String end) {
        return getConflicts(date, start, end);
    }

    public List<DataRecord> getSessionsAt(String date, String start, String end) {
        return getConflicts(date, start, end);
    }
}
