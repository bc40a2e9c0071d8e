package com.melvovio.app.utils;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.metadata.DatabaseHelper;

/**
 * Reads in-app links, "path:launcherId:&lt;launcher&gt;/detailId:&lt;item&gt;", as routes to screens.
 */
public class LinkResolver {

    /**
     * The link without its "path:" prefix.
     */
    public static String resolve(String link) {
        return link == null ? null : link.replace("path:", "").trim();
    }

    /**
     * The screen a link opens: a session or place detail when it names one, else the launcher's
     * module. Null when the link names no launcher of the app.
     */
    public static Navigator.NavigationObject resolve(FragmentActivity activity, String link) {
        String path = resolve(link);
        if (StringUtils.isBlank(path)) {
            return null;
        }
        String launcherId = null;
        String detailId = null;
        for (String part : path.split("/")) {
            int colon = part.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = part.substring(0, colon).trim();
            String value = part.substring(colon + 1).trim();
            if (key.equalsIgnoreCase("launcherId")) {
                launcherId = value;
            } else if (key.equalsIgnoreCase("detailId")) {
                detailId = value;
            }
        }
        if (StringUtils.isBlank(launcherId)) {
            return null;
        }
        DataRecord launcher = DatabaseHelper.findRecord("launchers", "id", launcherId);
        if (!launcher.hasValue("id")) {
            return null;
        }
        String title = launcher.getTextOrDefault("title", "");
        String type = launcher.getTextOrDefault("moduletypeid", "");
        Intent arguments = new Intent();
        if (!StringUtils.isBlank(detailId)) {
            arguments.putExtra("id", detailId);
            arguments.putExtra("eventid", launcher.getText("eventid"));
            if (type.equals("10") || type.equals("107")) {
                return new Navigator.NavigationObject(Navigator.SESSION_DETAIL, arguments, title);
            }
            if (type.equals("4") || type.equals("54")) {
                return new Navigator.NavigationObject(Navigator.PLACE_DETAIL, arguments, title);
            }
        }
        arguments.putExtra("launcherid", launcherId);
        return new Navigator.NavigationObject(Navigator.LAUNCHER, arguments, title);
    }
}
