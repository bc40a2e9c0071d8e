package com.melvovio.app.modules.inbox;

import androidx.fragment.app.FragmentActivity;

import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.LinkResolver;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

/**
 * Messages of the inbox that link to content of the app.
 */
public class InboxMessages {

    /**
     * What a linked message ("path:launcherId:L/detailId:D") shows: the module type of its
     * launcher (null when the app has no such launcher), the title, text and image of the item
     * (of the launcher without an item), and its icon. Restricted when the launcher belongs to
     * another event than the open one.
     */
    public static class LinkedMessageObject {
        public boolean restricted;
        public String type;
        public String title;
        public String body;
        public String imageUrl;
        public int icon = R.drawable.icon_activity_message;

        public LinkedMessageObject(FragmentActivity activity, String connection, String link) {
            String launcherId = null;
            String detailId = null;
            for (String part : LinkResolver.resolve(link).split("/")) {
                int colon = part.indexOf(':');
                if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase("launcherId")) {
                    launcherId = part.substring(colon + 1).trim();
                } else if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase("detailId")) {
                    detailId = part.substring(colon + 1).trim();
                }
            }
            DataRecord launcher = DatabaseHelper.findRecord("launchers", "id", String.valueOf(launcherId));
            if (!launcher.hasValue("id")) {
                return;
            }
            type = launcher.getText("moduletypeid");
            restricted = !launcher.getTextOrDefault("eventid", "").equals(EventManager.getEventManager().getEventId());
            title = launcher.getText("title");
            body = launcher.getText("description");
            if (StringUtils.isBlank(detailId)) {
                return;
            }
            DataRecord item = new DataRecord();
            if (type.equals("10") || type.equals("107")) {
                item = DatabaseHelper.findRecord("sessions", "id", detailId);
                title = item.getText("name");
                icon = R.drawable.icon_agenda;
            } else if (type.equals("4") || type.equals("54")) {
                item = DatabaseHelper.findRecord("places", "id", detailId);
                title = item.getText("title");
                icon = R.drawable.icon_location_agenda;
            }
            if (item.hasValue("description")) {
                body = item.getText("description");
            } else if (item.hasValue("info")) {
                body = item.getText("info");
            }
            imageUrl = item.getText("imageurl");
        }
    }
}
