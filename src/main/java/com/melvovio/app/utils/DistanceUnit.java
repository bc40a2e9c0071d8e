/*
 * Names a distance unit system, "imperial" or "metric", and gives its long or short localized
 * label through Localization.translateDeprecated. fromLocale chooses the system from the locale's
 * three-letter country code, and values lists both systems.
 */
package com.melvovio.app.utils;

import android.content.Context;

import com.melvovio.app.utils.localization.Localization;

import java.util.ArrayList;
import java.util.Locale;

public class DistanceUnit {
    public static String IMPERIAL = "imperial";
    public static String METRIC   = "metric";

    private String system;

    public DistanceUnit(String system) {
        this.system = system;
    }

    /**
     * A null locale gives imperial. Locale.US gives "USA", which is imperial, and Locale.GERMANY
     * gives "DEU", which is metric. A locale with no country gives an empty code and so metric.
     */
    public static DistanceUnit fromLocale(Locale locale){
        String system = IMPERIAL;

        if(locale!=null){
            String c = locale.getISO3Country();
            if(c!=null){
                if(c.equalsIgnoreCase("usa")) system = IMPERIAL;
                else if(c.equalsIgnoreCase("mmr")) system = IMPERIAL;
                else if(c.equalsIgnoreCase("gbr")) system = IMPERIAL;
                else system = METRIC;
            }
        }

        return new DistanceUnit(system);
    }

    /**
     * Returns an empty string without a context. Any system other than IMPERIAL is labelled as
     * kilometers.
     */
    public String getShortName(Context context){
        if(context==null) return "";

        if(system.equals(IMPERIAL))
            return Localization.translateDeprecated(context, "settings_metric_miles_short");
        return Localization.translateDeprecated(context, "settings_metric_kilometers_short");
    }

    public String getName(Context context){
        if(context==null) return "";

        if(system.equals(IMPERIAL))
            return Localization.translateDeprecated(context, "settings_metric_miles");
        return Localization.translateDeprecated(context, "settings_metric_kilometers");
    }

    @Override
    public String toString() {
        // Returns the system name, so new DistanceUnit(unit.toString()) rebuilds an equal unit.
        return system;
    }

    /**
     * Builds a new list on each call, with imperial first.
     */
    public static ArrayList<DistanceUnit> values() {
        ArrayList<DistanceUnit> l = new ArrayList<>();
        l.add(new DistanceUnit(IMPERIAL));
        l.add(new DistanceUnit(METRIC));
        return l;
    }
}
