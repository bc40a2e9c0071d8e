/*
 * Formats dates as UTC text. convertToUtc reads a string in the device's time zone and writes it
 * with the same pattern in UTC. For example "10:00" with "HH:mm", on a device two hours ahead of
 * UTC, gives "08:00".
 */
package com.melvovio.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class UtcDateFormatter {
    public static String convertToUtc(String dateStr, String srcFormatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(srcFormatStr, Locale.getDefault());

        try {
            Date date = sdf.parse(dateStr);
            // The zone is set only after parsing, so one formatter reads local time and writes
            // UTC.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            return sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails, so unparsable input gives an empty string.
        return "";
    }

    public static String formatUtc(Date date, String dstFormatStr) {
        SimpleDateFormat sdf = new SimpleDateFormat(dstFormatStr, Locale.getDefault());
        // Formats the given instant directly in UTC, with no local parsing step.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        return sdf.format(date);
    }
}
