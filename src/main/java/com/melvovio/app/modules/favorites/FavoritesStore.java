/*
 * Keeps favorites in the local favoritesv2 table, keyed by table_value plus tableid, with soft
 * deletes and a pending-sync flag. Adding and removing both set isSynced to '0'. Removal only sets
 * isDeleted to '1', so the row remains and selectUnsynced still returns it until markSynced flags
 * every row synced and then purges the deleted ones. isFavorite and buildFavoritesList ignore
 * soft-deleted rows. buildFavoritesList turns one event's favorites into a flat list of section
 * titles, each followed by its entries.
 */
package com.melvovio.app.modules.favorites;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.ModuleNames;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class FavoritesStore {

    /**
     * String.valueOf turns null into the text null, so escaping gets a value to work on. The
     * result is a single-quoted, escaped literal; for example, O'Neil becomes 'O''Neil'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    public static List<DataRecord> selectAll() {
        return DatabaseHelper.query("SELECT * FROM favoritesv2");
    }

    public static List<DataRecord> selectUnsynced() {
        // Rows added or removed since the last markSynced; removed rows come back with isDeleted
        // '1'.
        return DatabaseHelper.query("SELECT * FROM favoritesv2 WHERE isSynced == '0'");
    }

    public static void addFavorite(String tableName, DataRecord item) {
        ContentValues cv = new ContentValues();
        cv.put("isDeleted", "0");
        cv.put("isSynced", "0");
        String where = String.format("table_value == %1$s AND tableid == %2$s", sqlLiteral(tableName), sqlLiteral(item.getText("id")));
        // Updating first revives a soft-deleted row instead of creating a second row for the same
        // table and id. A new row is inserted only when the update reports zero rows.
        int updateCount = DatabaseHelper.update("favoritesv2", cv, where);
        if (updateCount == 0) {
            ContentValues cv1 = new ContentValues();
            cv1.put("tableid", item.getText("id"));
            cv1.put("eventid", item.getText("eventid"));
            cv1.put("venueid", item.getText("venueid"));
            cv1.put("table_value", tableName);
            cv1.put("isDeleted", "0");
            cv1.put("isSynced", "0");
            DatabaseHelper.insert("favoritesv2", cv1);
        }
    }

    public static void markSynced() {
        ContentValues cv = new ContentValues();
        cv.put("isSynced", "1");
        DatabaseHelper.updateAll("favoritesv2",cv);
        // Flagging comes before purging, and after both steps no row is pending and no
        // soft-deleted row remains.
        DatabaseHelper.deleteWhere("favoritesv2", "isDeleted", "1");
    }

    public static void markUnsynced() {
        ContentValues cv = new ContentValues();
        cv.put("isSynced", "0");
        // Marks every row pending again, so the next selectUnsynced returns the whole table,
        // soft-deleted rows included.
        DatabaseHelper.updateAll("favoritesv2", cv);
    }

    public static  boolean isFavorite(String tableName, DataRecord item) {
        String query = String.format("SELECT * FROM favoritesv2 WHERE table_value == %1$s AND tableid == %2$s AND isDeleted == '0'", sqlLiteral(tableName), sqlLiteral(item.getText("id")));
        List<DataRecord> favorites = DatabaseHelper.query(query);
        return favorites.size() > 0;
    }

    public static void removeFavorite(String tableName, DataRecord item) {
        deleteFavorite(tableName, item.getText("id"));
    }

    public static void deleteFavorite(String tableName, String tableId) {
        ContentValues cv = new ContentValues();
        cv.put("isDeleted", "1");
        cv.put("isSynced", "0");
        String where = String.format("table_value == %1$s AND tableid == %2$s", sqlLiteral(tableName), sqlLiteral(tableId));
        // This is a soft delete. When no row matches the table and id, the update changes nothing
        // and no row is created.
        DatabaseHelper.update("favoritesv2", cv, where);
    }

    public static ArrayList<Object> buildFavoritesList(Context context, String eventId) {
        // The list mixes String section titles with Attendee entries. Sections come in the order
        // exhibitors, sessions, catalog, attendees, other, and each title comes before its
        // entries.
        ArrayList<Object> list = new ArrayList<Object>();

        // Each query keeps only favorites of this event that are not soft-deleted.
        String exhibitorQuery = String
                .format("SELECT t.id, t.name, t.booth "
                        + "FROM exhibitors t "
                        + "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'exhibitors' "
                        + "WHERE favoritesv2.eventid == %1$s AND favoritesv2.isDeleted == '0' "
                        + "ORDER BY t.name COLLATE NOCASE", sqlLiteral(eventId));
        List<DataRecord> exhibitorRecords = DatabaseHelper.query(exhibitorQuery);
        String exhibitorTitle = ModuleNames.getTitleForKey(ModuleNames.exhibitors, eventId);
        // A title is added only when its section has rows. The contains check also drops a title
        // equal to one already listed: if two modules resolved to the same title, the second
        // section's entries would follow the first under one heading.
        if (exhibitorRecords.size() > 0 && !list.contains(exhibitorTitle))
            list.add(exhibitorTitle);
        for (DataRecord record: exhibitorRecords) {
            // The booth text is formatted only when the record has a booth value; otherwise the
            // subtitle is empty.
            String booth = record.hasValue("booth") ?
                    String.format(Localization.translateDeprecated(context, "exhibitor_label_booth"), record.getText("booth")) : "";
            // Entry ids are the module key, a colon and the row id, so the source module can be
            // read from each entry.
            list.add(new Attendee(ModuleNames.exhibitors + ":" + record.getText("id"), record.getText("name"), booth, null, null));
        }

        // Sessions are ordered by startdate, while the time range shown comes from starttime and
        // endtime.
        String sessionQuery = String
                .format("SELECT t.id, t.name, t.starttime, t.endtime "
                        + "FROM sessions t "
                        + "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'sessions' "
                        + "WHERE favoritesv2.eventid == %1$s AND favoritesv2.isDeleted == '0' "
                        + "ORDER BY DATETIME(t.startdate)", sqlLiteral(eventId));
        List<DataRecord> sessionRecords = DatabaseHelper.query(sessionQuery);
        String sessionTitle = ModuleNames.getTitleForKey(ModuleNames.sessions, eventId);
        if (sessionRecords.size() > 0 && !list.contains(sessionTitle))
            list.add(sessionTitle);

        for (DataRecord record: sessionRecords) {
            list.add(new Attendee(ModuleNames.sessions + ":" + record.getText("id"), record.getText("name"), record.getText("starttime") + " - " + record.getText("endtime"), null, null));
        }

        String productQuery = String
                .format("SELECT t.id, t.name "
                        + "FROM catalog t "
                        + "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'catalog' "
                        + "WHERE favoritesv2.eventid == %1$s AND favoritesv2.isDeleted == '0' "
                        + "ORDER BY t.name COLLATE NOCASE", sqlLiteral(eventId));
        List<DataRecord> productRecords = DatabaseHelper.query(productQuery);
        String productTitle = ModuleNames.getTitleForKey(ModuleNames.catalog, eventId);
        if (productRecords.size() > 0 && !list.contains(productTitle))
            list.add(productTitle);

        for (DataRecord record: productRecords) {
            list.add(new Attendee(ModuleNames.catalog + ":" + record.getText("id"), record.getText("name"), "", null, null));
        }

        String attendeeQuery = String
                .format("SELECT t.id, t.name, t.company "
                        + "FROM attendees t "
                        + "INNER JOIN favoritesv2 ON favoritesv2.tableid == t.id AND favoritesv2.table_value == 'attendees' "
                        + "WHERE favoritesv2.eventid == %1$s AND favoritesv2.isDeleted == '0' "
                        + "ORDER BY t.name COLLATE NOCASE", sqlLiteral(eventId));
        List<DataRecord> attendeeRecords = DatabaseHelper.query(attendeeQuery);
        String attendeeTitle = ModuleNames.getTitleForKey(ModuleNames.attendees, eventId);
        if (attendeeRecords.size() > 0 && !list.contains(attendeeTitle))
            list.add(attendeeTitle);

        for (DataRecord record: attendeeRecords) {
            list.add(new Attendee(ModuleNames.attendees + ":" + record.getText("id"), record.getText("name"), record.getText("company"), null, null));
        }

        // Favorites of table 'other' have no joined table, so they are read straight from
        // favoritesv2.
        String otherQuery = String.format("SELECT * FROM favoritesv2 WHERE favoritesv2.table_value == 'other' AND favoritesv2.eventid == %1$s AND favoritesv2.isDeleted == '0'", sqlLiteral(eventId));
        List<DataRecord> otherRecords = DatabaseHelper.query(otherQuery);
        String otherTitle = Localization.translateDeprecated(context, "favorites_label_other");
        if (otherRecords.size() > 0 && !list.contains(otherTitle))
            list.add(otherTitle);

        for (DataRecord record: otherRecords) {
            // Every entry here has the id 'other' and passes the stored tableid where the other
            // sections pass the record name.
            list.add(new Attendee("other", record.getText("tableid"), null, null, null));
        }

        return list;
    }
}
