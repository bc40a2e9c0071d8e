/*
 * Orders a mixed list of header strings and Attendee entries. It sorts by name first, and a string
 * sorts before an Attendee with the same name, so the string heads its section. Attendees with the
 * same name are then ordered by their distance text, which is compared as a number when a context
 * is available.
 */
package com.melvovio.app.modules.places;

import android.content.Context;

import com.melvovio.app.utils.Attendee;
import com.melvovio.app.utils.DistanceUnit;

import java.util.Comparator;

class PlaceNameComparator implements Comparator<Object> {
	final PlacesListFragment owner;

	PlaceNameComparator(PlacesListFragment owner) {
		this.owner = owner;
	}

	@Override
	public int compare(Object lhs, Object rhs) {

		Context context = owner.getContext();

		String lhsN = (lhs instanceof String) ? (String) lhs : ((Attendee) lhs).getHeader();
		String rhsN = (rhs instanceof String) ? (String) rhs : ((Attendee) rhs).getHeader();

		// For example, a string "A" and an attendee whose header is "A" give -1, so the string
		// comes first.
		if (lhsN.equals(rhsN)) {
			if (lhs instanceof String && rhs instanceof Attendee) {
				return -1;
			} else if (lhs instanceof Attendee && rhs instanceof String) {
				return 1;
			} else {
				// At this point we know both are attendees.
				Attendee l = (Attendee) lhs;
				Attendee r = (Attendee) rhs;
				// If either distance is missing, the pair counts as equal and keeps its relative
				// order.
				if (l.getDistance() == null || r.getDistance() == null)
					return 0;

				String lhsD = l.getDistance().replace(" ", "");
				String rhsD = r.getDistance().replace(" ", "");

				// Two empty distances compare by name; otherwise the attendee that has a distance
				// sorts before the one without.
				if (l.getDistance().equals("") || r.getDistance().equals("")) {
					if (l.getDistance().equals(r.getDistance()))
						return l.getName().compareTo(r.getName());
					else if (r.getDistance().equals(""))
						return -1;
					else
						return 1;
				}

				// Try to get real distance.
				if (context != null) {
					// Every unit's short name is stripped so that only the number is left; any
					// text that still remains makes Double.valueOf throw NumberFormatException.
					java.util.List<DistanceUnit> values = DistanceUnit.values();
					for (DistanceUnit unit : values) {
						lhsD = lhsD.replace(unit.getShortName(context), "");
						rhsD = rhsD.replace(unit.getShortName(context), "");
					}
					Double l1562 = Double.valueOf(lhsD);
					Double r1562 = Double.valueOf(rhsD);
					return l1562.compareTo(r1562);
				}

				// Without a context the units stay in the text, so "10" sorts before "9".
				return lhsD.compareTo(rhsD);

			}
		} else {
			return lhsN.compareTo(rhsN);
		}
	}
}
