/*
 * Turns dates, timestamps and time strings into display text for the current event. Most
 * formatters read a stored "datetimeformat" pattern from the event record, falling back to the app
 * record. They rewrite its tokens into SimpleDateFormat syntax and build a formatter for the
 * event's language. Three of them keep that formatter in a shared static cache keyed by event id,
 * a kind word and the locale. Parsing helpers read an input string with a caller-given pattern in
 * the device locale and pass the Date to those formatters, returning an empty string when parsing
 * fails. The "ago" helpers compare a timestamp with the current clock and append translated unit
 * labels.
 */
package com.melvovio.app.utils;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import androidx.collection.ArrayMap;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class AppDateFormatter {

	/**
	 * Shared by formatLocalizedDate, formatDateTime and formatTimeLocalized. Keys are the event id
	 * plus "todate", "todatetime" or "totime" plus the locale, so a formatter built once is reused
	 * by later calls for the same event and language.
	 */
	private static HashMap<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();
    private static ArrayMap<String, String> stringCache = new ArrayMap<String, String>();
    /**
     * Translates a key once and keeps the text for the life of the process; later calls return the
     * stored text without asking Strings.Localization again.
     */
    private static String getCachedString(Context con, String key) {
        if (!stringCache.containsKey(key)) {
            stringCache.put(key, Strings.Localization.translateDeprecated(con, key));
        }
        return stringCache.get(key);
    }
    /**
     * Uses the default input pattern "yyyy-MM-dd HH:mm:ss"; the three-argument overload renders
     * only the time part of the parsed value.
     */
    public static String toLocalDate(Context con, String time){
        return toLocalDate(con, time, "yyyy-MM-dd HH:mm:ss");
    }
	public static String formatLocalizedDate(Context con, Date d, String locale){

        String eventId = EventManager.getInstance().getEventId();

        // Built on the first call for this event and locale; later calls reuse the cached
        // formatter without rereading the settings.
        if (!formatCache.containsKey(eventId+"todate"+locale)) {
            DataRecord settings = null;
            // The event's own pattern wins. The app record is used only when the event has no
            // "datetimeformat", and the hard-coded default only when that is also missing.
            settings = Database.DatabaseHelper.getFirstRecord("events", "id", eventId);
            if (!settings.hasValue("datetimeformat")) {
                settings = Database.DatabaseHelper.getFirstRecord("app", "id", AppConfig.appId);
            }


            String df = settings.getTextOrDefault("datetimeformat", "yyyy-MM-dd HH:mm:ss");
            df = df.replace("YY", "yyyy");

            df = df.replace("i", "m");
            // A stored "MMM" is parked under a placeholder so that the next step, which widens
            // "MM" to "MMM", cannot turn it into "MMMM"; it is restored further down.
            df = df.replace("MMM", "tempformat");
            df = df.replace("MM", "MMM");
            // Example: "dd-mm-YY H:i" has become "dd-mm-yyyy H:m" by now, this step makes it
            // "dd-MM-yyyy H:m", and the split below keeps "dd-MM-yyyy".
            df = df.replace("mm", "MM");
            df = df.replace("FF", "MMMM");

            df = df.replace("tempformat", "MMM");

            // Only the text before the first space is kept, so a pattern without a space is used
            // whole.
            df = df.split(" ")[0];

            // "en_US" and "en-US" both give language "en" with country "US", and a bare "en" gives
            // a language only; any part after a second separator is dropped. The other formatters
            // split the locale the same way.
            Locale loc;
            if (locale.contains("_")) {
                loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
            } else if (locale.contains("-")) {
                loc = new Locale(locale.split("-")[0], locale.split("-")[1]);
            } else {
                loc = new Locale(locale);
            }

            SimpleDateFormat format = new SimpleDateFormat(df, loc);

            formatCache.put(eventId+"todate"+locale, format);
        }

        SimpleDateFormat format = formatCache.get(eventId+"todate"+locale);

        return format.format(d);
	}
	public static String toLocalDateTime(Context con, String time){
        return toLocalDateTime(con, time, "yyyy-MM-dd HH:mm:ss");
    }
	/**
	 * Parses with inFormat in the device locale, then renders with the cached full date-time
	 * pattern; any failure is printed and yields an empty string.
	 */
	public static String formatParsedDateTime(Context con, String time, String inFormat){
		try {
			SimpleDateFormat informat = new SimpleDateFormat(inFormat, Locale.getDefault());
			Date d = informat.parse(time);
			return formatDateTime(con, d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * DateUtils.isToday checks against the device's current day, so a timestamp from today shows
	 * only its time and any other day shows date and time.
	 */
	public static String formatSmartDateTime(Context con, long date) {
		if(DateUtils.isToday(date)){
			return formatTime(con, new Date(date));
		}
		return formatDateTime(con, new Date(date));
	}

	public static String formatTime(Context con, Date d){
		String locale = DeviceInfo.getLanguage(con, EventManager.getInstance().getEventId());
		return formatTimeLocalized(con, d, locale);
	}
	// Builds a new formatter on every call; not cached like the other formats
	public static String formatEventDateTime(Context con, Date d){

        String eventId = EventManager.getInstance().getEventId();

        String locale = DeviceInfo.getLanguage(con, eventId);

        DataRecord settings = null;
        settings = Database.DatabaseHelper.getFirstRecord("events", "id", eventId);
        if (!settings.hasValue("datetimeformat")) {
            settings = Database.DatabaseHelper.getFirstRecord("app", "id", AppConfig.appId);
        }


        String df = settings.getTextOrDefault("datetimeformat", "yyyy-MM-dd HH:mm:ss");
        df = df.replace("YY", "yyyy");

        // Unlike formatLocalizedDate, this mapping keeps the time part of the pattern and leaves a
        // lowercase "mm" as it is.
        df = df.replace("i", "m");
        df = df.replace("MMM", "tempformat");
        df = df.replace("MM", "MMM");
        df = df.replace("FF", "MMMM");

        df = df.replace("tempformat", "MMM");
        // This runs after the month mapping, so it only matches a stored pattern that now reads
        // "MMM-dd-yyyy", for example one that began as "MM-dd-YY". It becomes a numeric
        // year-month-day date.
        df = df.replace("MMM-dd-yyyy", "yyyy-MM-dd");

        Locale loc;
        if (locale.contains("_")) {
            loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
        } else if (locale.contains("-")) {
            loc = new Locale(locale.split("-")[0], locale.split("-")[1]);
        } else {
            loc = new Locale(locale);
        }

        SimpleDateFormat format = new SimpleDateFormat(df, loc);

        return format.format(d);
	}


	/**
	 * Delegates to toLocalDate, so the result is only the time part of the parsed value.
	 */
	public static String formatTime(Context con, String time, String in){
		return toLocalDate(con, time, in);
	}

	/**
	 * The value is parsed in full, but the result comes from formatTime, so only the time pattern
	 * after the first space is shown; any failure returns an empty string.
	 */
	public static String toLocalDate(Context con, String time, String in){
		try {
			SimpleDateFormat informat = new SimpleDateFormat(in, Locale.getDefault());
			Date d = informat.parse(time);
			return formatTime(con,d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String toLocalDateTime(Context con, String time, String in){
        // A null context returns the input unchanged rather than an empty string; otherwise the
        // parsed value goes through formatDate, which keeps only the date part.
        if (con == null) return time;
		try {
			SimpleDateFormat informat = new SimpleDateFormat(in, Locale.getDefault());
			Date d = informat.parse(time);
			return formatDate(con,d);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String formatDateTime(Context con, Date d){

        String eventId = EventManager.getInstance().getEventId();

        String locale = DeviceInfo.getLanguage(con, eventId);

        // Keeps the whole mapped pattern, date and time, and caches it under the "todatetime"
        // kind.
        if (!formatCache.containsKey(eventId+"todatetime"+locale)) {
            DataRecord settings = null;
            settings = Database.DatabaseHelper.getFirstRecord("events", "id", eventId);
            if (!settings.hasValue("datetimeformat")) {
                settings = Database.DatabaseHelper.getFirstRecord("app", "id", AppConfig.appId);
            }


            String df = settings.getTextOrDefault("datetimeformat", "yyyy-MM-dd HH:mm:ss");
            df = df.replace("YY", "yyyy");

            // Example: "MM/dd/YY h:i a" becomes "MM/dd/yyyy h:i a", then "MM/dd/yyyy h:m a" here,
            // then "MMM/dd/yyyy h:m a" after the month step.
            df = df.replace("i", "m");
            df = df.replace("MMM", "tempformat");
            df = df.replace("MM", "MMM");
            df = df.replace("FF", "MMMM");
            
            df = df.replace("tempformat", "MMM");

            Locale loc;
            if (locale.contains("_")) {
                loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
            } else if (locale.contains("-")) {
                loc = new Locale(locale.split("-")[0], locale.split("-")[1]);
            } else {
                loc = new Locale(locale);
            }

            SimpleDateFormat format = new SimpleDateFormat(df, loc);

            formatCache.put(eventId+"todatetime"+locale, format);
        }

        SimpleDateFormat format = formatCache.get(eventId+"todatetime"+locale);

        return format.format(d);
	}
	public static String formatMonthDayYear(Context con, Date d) {
		// A fixed month-name pattern in the device default locale, independent of the event
		// settings.
		SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
		return format.format(d);
	}

	public static String formatInEventTimeZone(String eventId, String date){
		// The UTC time is parsed in UTC and formatted in the event zone. On a parse failure the
		// input is returned unchanged.
		String timezone = Database.DatabaseHelper.getFirstRecord("events", "id", eventId).getTextOrDefault("timezone", "UTC");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The output zone comes from the event record, or "UTC" when it has none;
		// TimeZone.getTimeZone turns an unknown id into GMT. Example: 12:00:00 as input comes out
		// as 14:00:00 for a zone two hours ahead of UTC.
		format.setTimeZone(TimeZone.getTimeZone(timezone));

		try {			
			String fdate = format.format(utc.parse(date));
			Log.v("FRD_TIME", "UTC: "+fdate);
			return fdate;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	public static String formatDateTimeMillis(long date, Context con){
		Date d = new Date(date);
		return formatRelativeTime(con, d);
	}
	public static String currentTimestamp(){

		// Seconds since the epoch, truncated, cast to int and returned as a decimal string.
		return String.valueOf((int)(System.currentTimeMillis()/1000));
	}
	public static int minutesBetween(Date d1, Date d2){
		// Truncates toward zero: 150 seconds apart gives 2, and a d2 earlier than d1 gives a
		// negative count.
		long diff = d2.getTime() - d1.getTime();
		return (int)(diff / (60 * 1000));
	}

	// Always checks the current event; the argument is not used
	public static boolean is24HourFormat(String eventid) {
		DataRecord event = Database.DatabaseHelper.getFirstRecord("events", "id", EventManager.getInstance().getEventId());
		String df = event.getTextOrDefault("datetimeformat","");
		// Only a pattern ending in a space and "a" (the AM/PM marker) counts as 12-hour; a missing
		// or empty format reports 24-hour.
		return !df.endsWith(" a");
	}
	public static String formatDate(Context con, Date d){
		String locale = DeviceInfo.getLanguage(con, EventManager.getInstance().getEventId());
		return formatLocalizedDate(con, d, locale);
	}
	public static String formatTimeLocalized(Context con, Date d, String locale){
        String eventId = EventManager.getInstance().getEventId();
        String tag = eventId+"totime"+locale;
        if(!formatCache.containsKey(tag)){
            DataRecord settings = null;

            settings = Database.DatabaseHelper.getFirstRecord("events", "id", eventId);
            if(!settings.hasValue("datetimeformat")){
                settings = Database.DatabaseHelper.getFirstRecord("app", "id", AppConfig.appId);
            }

            // Only the year and minute tokens are mapped here; month tokens stay as stored, and
            // the value is read with getText rather than getTextOrDefault.
            String[] arr = settings.getText("datetimeformat").replace("YY", "yyyy").replace("i", "m").split(" ");

            // Everything after the date part is the time pattern
            String df = "";
            // Joins every token after the first with single spaces. Example: "dd.MM.YY H:i a"
            // gives "H:m a". A pattern with no space gives an empty time pattern.
            for(int i = 1 ; i < arr.length; i++){
                if(df.length() > 0) df += " ";
                df += arr[i];
            }
            Locale loc;
            if(locale.contains("_")) loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
            else if(locale.contains("-")) loc = new Locale(locale.split("-")[0], locale.split("-")[1]);
            else loc = new Locale(locale);
            SimpleDateFormat format = new SimpleDateFormat(df, loc);
            formatCache.put(tag, format);
        }

        SimpleDateFormat frm = formatCache.get(tag);

        return frm.format(d);
	}
	public static int secondsBetween(Date d1, Date d2){
		long diff = d2.getTime() - d1.getTime();
		return (int)(diff / (1000));
	}
	/**
	 * Like toLocalDate but with a caller-chosen locale string, which also becomes part of the
	 * cache key.
	 */
	public static String parseAndFormatTime(Context con, String time, String inFormat, String locale){
		try {
			SimpleDateFormat informat = new SimpleDateFormat(inFormat, Locale.getDefault());
			Date d = informat.parse(time);
			return formatTimeLocalized(con, d, locale);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	public static String formatTimeAgo(long timestamp, Context con){
		long currentTimeMillis = System.currentTimeMillis();
		long interval = 0;
		interval = currentTimeMillis - timestamp;
		// A future or equal timestamp is clamped to 1 ms, so it reports as 0 seconds.
		if(interval <= 0) interval = 1;

		// Under a minute the count is whole seconds by integer division: 45,900 ms gives 45.
		if(interval < 60000)
			return Math.round(interval/1000) + Strings.Localization.translateDeprecated(con, "general_label_seconds_ago");


		// From one minute on, Android builds an abbreviated relative phrase with minute
		// resolution.
		return (String) DateUtils.getRelativeTimeSpanString(timestamp, currentTimeMillis, 60000L, DateUtils.FORMAT_ABBREV_RELATIVE); 
	}
	public static String formatRelativeTime(Context con, Date d) {
		long timestamp = d.getTime();
		Date past = new Date(timestamp);
		StringBuffer sb = new StringBuffer();

		Calendar past_cal = Calendar.getInstance();
		past_cal.setTime(past);
		Calendar now_cal = Calendar.getInstance();

		// All differences are truncated spans from the given date to now, not calendar boundaries;
		// a date under 24 hours old has days_diff 0 even across midnight.
		int days_diff = daysBetween(past_cal.getTime(), now_cal.getTime());

		int weeks_diff = days_diff / 7;

		int mins_diff = minutesBetween(past_cal.getTime(), now_cal.getTime());

		int hours_diff = mins_diff / 60;

		// Within the first day, 90 minutes gives hours_diff 1 and an hours label, while 30 minutes
		// gives 1800 seconds and so a minutes label. Exactly 60 minutes still shows as minutes
		// because mins_diff is not above 60, and 40 seconds shows as seconds.
		if (days_diff == 0) {
			int secs_diff = secondsBetween(past_cal.getTime(), now_cal.getTime());
			if (mins_diff > 60) {
				if(hours_diff >= 1 && hours_diff <= 24) sb.append(String.format("%s %s", hours_diff, Strings.Localization.translateDeprecated(con,"general_label_hours_short")));
			} else {
				if (secs_diff <= 60)
					sb.append(String.format("%s %s", secs_diff, Strings.Localization.translateDeprecated(con,"general_label_seconds_short")));
				else if (secs_diff >= 60 && mins_diff <= 60)
					sb.append(String.format("%s %s", mins_diff, Strings.Localization.translateDeprecated(con,"general_label_minutes_short")));
			}
		} else if (hours_diff <= 24 || days_diff >= 7) {
			// Reached when hours_diff is exactly 24 (24:00 to 24:59 elapsed), when a week or more
			// has passed, or for dates more than a day ahead, whose differences are negative; the
			// result is a long locale date in upper case.
			DateFormat dtf;
			String locale = DeviceInfo.getLanguage(con, EventManager.getInstance().getEventId());
			Locale loc;
			if(locale.contains("_")) loc = new Locale(locale.split("_")[0], locale.split("_")[1]);
			else if(locale.contains("-")) loc = new Locale(locale.split("-")[0], locale.split("-")[1]);
			else loc = new Locale(locale);

			dtf = SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, loc);

			return dtf.format(past).toUpperCase();
		} else {
			// Covers 25 hours up to just under seven days; for example, 3 days gives "3" followed
			// by the short days label.
			sb.append(String.format("%s %s", days_diff, Strings.Localization.translateDeprecated(con,"general_label_days_short")));
		}
		return sb.toString();
	}
    public static String formatTimeAgoLocalized(long timestamp, Context con){
        long currentTimeMillis = System.currentTimeMillis();
        long interval = 0;
        interval = currentTimeMillis - timestamp;
        if(interval <= 0) interval = 1;

        // The same clamping and seconds rule as formatTimeAgo, but the suffix is the short seconds
        // label from the string cache.
        if(interval < 60000)
            return Math.round(interval/1000) + getCachedString(con, "general_label_seconds_short");

        String out = (String) DateUtils.getRelativeTimeSpanString(timestamp, currentTimeMillis, 60000L, DateUtils.FORMAT_ABBREV_RELATIVE);
        // The English fragments " days", " min." and " hours" in Android's phrase are swapped for
        // cached short labels; text without those exact fragments passes through unchanged.
        return out.replace(" days", getCachedString(con, "general_label_days_short")).replace(" min.", getCachedString(con, "general_label_minutes_short")).replace(" hours", getCachedString(con, "general_label_hours_short")); 
    }
	public static int daysBetween(Date d1, Date d2){
		long diff = d2.getTime() - d1.getTime();
		// Counts whole 24-hour periods, truncated: 36 hours apart gives 1.
		return (int)(diff / (24 * 60 * 60 * 1000));
	}

	public static String formatElapsedShort(Context context, long timestamp) {
        if(null == context) return "";

        long duration = System.currentTimeMillis()-timestamp;
        // Anything under one second, including a timestamp in the future, counts as zero and ends
        // as "0" with the seconds label.
        if(0 == duration || 1000 > duration) duration = 0;

        // Returns only the largest non-zero unit: 2 days 5 hours gives "2" with the days label,
        // and 90 minutes gives "1" with the hours label.
        long days = TimeUnit.MILLISECONDS.toDays(duration);
        if(0 < days) return ""+days+Strings.Localization.translateDeprecated(context, "general_label_days_short");

        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        if(0 < hours) return ""+hours+Strings.Localization.translateDeprecated(context, "general_label_hours_short");

        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        if(0 < minutes) return ""+minutes+Strings.Localization.translateDeprecated(context, "general_label_minutes_short");

        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);
        if(0 < seconds) return ""+seconds+Strings.Localization.translateDeprecated(context, "general_label_seconds_short");

        return "0"+Strings.Localization.translateDeprecated(context, "general_label_seconds_short");
    }

}
