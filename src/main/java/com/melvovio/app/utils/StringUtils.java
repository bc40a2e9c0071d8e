package com.melvovio.app.utils;

import android.content.Context;
import android.database.DatabaseUtils;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.View;
import android.widget.TextView;

import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;

import java.util.Date;
import java.util.Formatter;

public class StringUtils {

	/**
	 * Returns the second "_"-separated part as a number: "item_42" gives 42. Fewer than two parts,
	 * a blank id or a part that isn't a number (as in "a_b_7") gives 0.
	 */
	public static long parseIdSuffix(String id) {
		try {
			if (! isBlank(id)) {
				String[] parts = id.split("_");
				if (parts.length >= 2) {
					return Long.valueOf(parts[1]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String escapeUnicode(String input) {
		if(isBlank(input)) {
			return input;
		}
		StringBuilder b = new StringBuilder(input.length());
		Formatter f = new Formatter(b);
		for (char c : input.toCharArray()) {
			if (c < 128) {
				b.append(c);
			} else {
				f.format("\\u%04x", (int) c);
			}
		}
		return b.toString();
	}

	public static String unescapeUnicode(String input) {
		if(isBlank(input)) {
			return input;
		}
		if(input.indexOf("\\u") == -1) {
		    return input;
		}
		String out="";
		int index = input.indexOf("\\u");
		String inputFragment = input;
		// Copies the text before the marker, decodes the four hex digits into one char, then keeps
		// searching in the rest after those six characters.
		while(index != -1){
			if(index != 0){
				out += inputFragment.substring(0,index);
			}
			String hex = inputFragment.substring(index+2,index+6);
			inputFragment = inputFragment.substring(index+6);
			out += (char) Integer.parseInt(hex, 16);
			index = inputFragment.indexOf("\\u");
		}
		out += inputFragment;
		return out;
	}

	public static boolean isBlank(final String input) {
		// Only exactly one space counts, so two spaces or a tab are not blank.
		return (input == null) || input.isEmpty() || "null".equals(input) || " ".equals(input);
	}

    private static void logMessage(final String message) {
        ViewStyler.log(message);
    }

    public static void saveDeviceInfo(Context ctx) {
        final String lastToken = NotificationHelper.getKey() + ImageUtil.token;
        final String decryptedDeviceId = EncryptionUtils.decrypt(ctx, lastToken, Tools.getKeyPart());
        logMessage(decryptedDeviceId);
    }

	/**
	 * Blank values are dropped and the joiner goes only between kept values: join(", ", "a", null,
	 * "b") gives "a, b".
	 */
	public static String join(String joiner, String... values){
		String out = "";
		for (String value : values) {
			if (! isBlank(value)){
				if (! out.equals("")){
					out += joiner;
				}
				out += value;
			}
		}
		return out;
	}

	public static String joinWithSpaces(String... values){
		return join(" ", values);
	}

	public static String fullName(String firstName, String name){
		return joinWithSpaces(firstName, name);
	}
	
	/**
	 * The split keeps at most two parts, so "Ann Marie Smith" splits into "Ann" and "Marie Smith"
	 * and gives "AM".
	 */
	public static String initials(String... values){
		final String[] split = joinWithSpaces(values).split(" ", 2);
		String out = "";
		for (String part : split) {
			if(part.length() > 0) {
				out += part.charAt(0);
			}
		}
		return out.toUpperCase();
	}

	
	/**
	 * Returns a new SpannedString holding the trimmed range, with the spans from that range.
	 */
	public static Spanned trimSpanned(Spanned src) {
		if(src == null){
			return new SpannedString("");
		}

		if(src.length() == 0){
			return new SpannedString("");
		}

	    int start = 0;
	    int end = src.length() - 1;

	    // An all-whitespace input of three characters stops with start and end both at 2, so one
	    // whitespace character is returned.
	    while (start < end && Character.isWhitespace(src.charAt(start))) {
	         start++;
	    }

	    while (end > start && Character.isWhitespace(src.charAt(end))) {
	         end--;
	    }

	    CharSequence charSequence = src.subSequence(start, end + 1);
	    return new SpannedString(charSequence);
	}
	
	/**
	 * Both strings are expected as yyyy-MM-dd; after the dashes are removed, digits 0-3, 4-5 and
	 * 6-7 give year, month and day, and any other shape makes parsing throw.
	 */
	public static String formatDateRange(final Context context, String startDateStr, String endDateStr) {
		if(startDateStr == null || endDateStr == null){
			return "";
		}
		
		// Returns "" for this start value whatever the end is.
		if(startDateStr.equals("1970-01-01")){
			return "";
		}
		
		startDateStr = startDateStr.replace("-", "");
		endDateStr = endDateStr.replace("-", "");
		int year = Integer.parseInt(startDateStr.substring(0,4));
		int month = Integer.parseInt(startDateStr.substring(4,6));
		int day = Integer.parseInt(startDateStr.substring(6,8));
		// The deprecated Date constructor takes years since 1900 and a zero-based month, hence the
		// two subtractions.
		Date beginDate = new Date(year-1900, month-1, day);
		
		year = Integer.parseInt(endDateStr.substring(0,4));
		month = Integer.parseInt(endDateStr.substring(4,6));
		day = Integer.parseInt(endDateStr.substring(6,8));
		Date endDate = new Date(year-1900, month-1, day);

		String value = "";
		// Equal start and end print one date; otherwise both dates are joined with " - ".
		if(startDateStr.equalsIgnoreCase(endDateStr)){
			value = AppDateFormatter.formatMonthDayYear(context, beginDate);
		}
		else{
			value = AppDateFormatter.formatMonthDayYear(context, beginDate) + " - " + AppDateFormatter.formatMonthDayYear(context, endDate);
		}

		return value;
	}

	/**
	 * A record without an id gives "". A record with a name gives that name; otherwise the
	 * registrant found by one_on_one_registrant_id supplies first name and name, joined by a space
	 * even when either one is empty.
	 */
	public static String getRegistrantName(DataRecord record) {
		if (!record.hasValue("id")) {
			return "";
		}
		if (record.hasValue("name")) {
			return record.getText("name");
		}
		ConfigRecord registrantRecord = DatabaseHelper.findRecord("registrant", "id", record.getTextOrDefault("one_on_one_registrant_id", ""));
		return registrantRecord.getTextOrDefault("firstname", "")
				+ " "
				+ registrantRecord.getTextOrDefault("name", "");
	}

	public static String getScannedByLabel(final Context context, String userName) {
        // An empty user name gives "" rather than a label with nothing after it.
        if (context == null || userName.isEmpty()) {
            return "";
        }
        return Localization.translateDeprecated(context, "leadtracking_label_scanned_by") + " " + userName;
	}

	/**
	 * DatabaseUtils.sqlEscapeString wraps the value in single quotes and doubles any quotes inside
	 * it.
	 */
	public static String sqlEscape(String input){
		return DatabaseUtils.sqlEscapeString(input);
	}

    /**
     * Checked in this order, "categories" becomes "category" and "events" becomes "event"; names
     * without a trailing s are returned unchanged.
     */
    public static String singularize(final String name) {
        if (name == null) {
            return null;
        }
        if (name.endsWith("ies")) {
            return name.substring(0, name.length() - 3) + "y";
        } else if (name.endsWith("s")) {
            return name.substring(0, name.length() - 1);
        } else {
            return name;
        }
    }
    
    /**
     * Sets the initials of input, not the full text, and always makes the view visible; does
     * nothing if viewId isn't found under parentView.
     */
    public static void bindTextOrHide(final View parentView, final int viewId, final String input) {
        final TextView textView = (TextView)parentView.findViewById(viewId);
        if (textView == null) {
            return;
        }
        final String initials = initials(input);
        textView.setText(initials);
        textView.setVisibility(View.VISIBLE);
    }

}
