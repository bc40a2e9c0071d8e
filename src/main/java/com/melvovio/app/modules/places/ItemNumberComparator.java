/*
 * Sorts list entries for SortableListFragment by their number text. Rows that both have a number
 * compare as numbers once spaces and distance unit short names are removed. A row with an empty
 * number sorts after a numbered one, and String header entries sort after all rows.
 */
package com.melvovio.app.modules.places;

import android.content.Context;

import com.melvovio.app.utils.DistanceUnit;
import com.melvovio.app.utils.ListAdapters;

import java.util.Comparator;

class ItemNumberComparator implements Comparator<Object> {
    final SortableListFragment owner;

    ItemNumberComparator(SortableListFragment sortableListFragment) {
        this.owner = sortableListFragment;
    }

    @Override // java.util.Comparator
    public int compare(Object first, Object second) {
        // String entries (section headers) compare as greater than rows and equal to each other.
        if (first instanceof String) {
            return second instanceof String ? 0 : 1;
        }
        if (second instanceof String) {
            return -1;
        }
        Context context = this.owner.getContext();
        ListAdapters r1 = (ListAdapters) first;
        ListAdapters r2 = (ListAdapters) second;
        // A null number on either side makes the pair compare as equal.
        if (r1.getNumber() == null || r2.getNumber() == null) {
            return 0;
        }
        if (!r1.getNumber().equals("") && !r2.getNumber().equals("")) {
            String numberA = r1.getNumber().replace(" ", "");
            String numberB = r2.getNumber().replace(" ", "");
            if (context != null) {
                // Strip distance unit suffixes so the values compare numerically
                for (DistanceUnit unit : DistanceUnit.values()) {
                    numberA = numberA.replace(unit.getShortName(context), "");
                    numberB = numberB.replace(unit.getShortName(context), "");
                }
                // Double.valueOf throws NumberFormatException if anything other than a number is
                // left after stripping.
                return Double.valueOf(numberA).compareTo(Double.valueOf(numberB));
            }
            // Without a context the unit names cannot be resolved, so the cleaned strings compare
            // as text, where "10" sorts before "9".
            return numberA.compareTo(numberB);
        }
        // Reached when at least one number is empty; two empty numbers fall back to ordering by
        // title.
        if (r1.getNumber().equals(r2.getNumber())) {
            return r1.getTitle().compareTo(r2.getTitle());
        }
        if (r2.getNumber().equals("")) {
            return -1;
        }
        return 1;
    }
}
