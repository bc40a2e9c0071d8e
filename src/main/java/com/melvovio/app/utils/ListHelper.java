package com.melvovio.app.utils;

import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds list rows (Attendee) from a query, reading each row's texts and image from the columns a
 * TCListHelperObject names. The row's key is its "id" column.
 */
public class ListHelper {

    /**
     * Which columns hold a row's title, subtitles, premium label and image; a null column is left
     * out.
     */
    public static class TCListHelperObject {
        final String text;
        final String sub1;
        final String sub2;
        final String sub3;
        final String premium;
        final String img;
        final boolean highlighted;

        public TCListHelperObject(String text, String sub1, String img) {
            this(text, sub1, null, null, img, false, null);
        }

        /**
         * @param premium     a column that, when it holds a value, marks the row as premium (shown
         *                    in the premium colours)
         * @param highlighted whether every row is premium
         * @param sub3        the third subtitle's column
         */
        public TCListHelperObject(String text, String sub1, String sub2, String premium, String img, boolean highlighted, String sub3) {
            this.text = text;
            this.sub1 = sub1;
            this.sub2 = sub2;
            this.sub3 = sub3;
            this.premium = premium;
            this.img = img;
            this.highlighted = highlighted;
        }

        Attendee toRow(DataRecord record) {
            boolean premiumRow = premium != null && record.hasValue(premium);
            return new Attendee(record.getText("id"), value(record, text), value(record, sub1), value(record, sub2),
                    value(record, sub3), value(record, img), highlighted || premiumRow);
        }

        private static String value(DataRecord record, String column) {
            return column == null ? null : record.getText(column);
        }
    }

    /**
     * The query's rows; with sections each row also gets its section (the title's first letter in
     * capitals) and a String header row starts each section.
     */
    public static ArrayList<Object> createList(String sql, TCListHelperObject columns, boolean sections) {
        ArrayList<Object> list = new ArrayList<>();
        String section = null;
        for (Attendee row : query(sql, columns, sections)) {
            if (sections && row.getHeader() != null && !row.getHeader().equals(section)) {
                section = row.getHeader();
                list.add(section);
            }
            list.add(row);
        }
        return list;
    }

    public static ArrayList<Object> load(String sql, TCListHelperObject columns) {
        return createList(sql, columns, false);
    }

    public static ArrayList<Object> load(String sql, String[] args, TCListHelperObject columns) {
        return new ArrayList<Object>(query(sql, args, columns, false));
    }

    /**
     * The query's rows, with their sections set when asked, but no header rows.
     */
    public static ArrayList<Attendee> query(String sql, TCListHelperObject columns, boolean sections) {
        return query(sql, null, columns, sections);
    }

    public static ArrayList<Attendee> query(String sql, String[] args, TCListHelperObject columns, boolean sections) {
        ArrayList<Attendee> rows = new ArrayList<>();
        // A list with nothing to show comes as an empty statement (GroupItemsFragment's premium rows).
        if (StringUtils.isBlank(sql)) {
            return rows;
        }
        List<DataRecord> records = DatabaseHelper.rawQuery(sql, args);
        for (DataRecord record : records) {
            Attendee row = columns.toRow(record);
            if (sections) {
                String title = row.getTitle() == null ? "" : row.getTitle().trim();
                row.setHeader(title.isEmpty() ? "#" : title.substring(0, 1).toUpperCase());
            }
            rows.add(row);
        }
        return rows;
    }
}
