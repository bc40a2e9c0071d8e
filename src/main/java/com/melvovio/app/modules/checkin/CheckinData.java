package com.melvovio.app.modules.checkin;

import android.content.Context;

/**
 * The check-in scanner, count task and self check-in actions under the names the older screens
 * use; each is the scancode class of the same name.
 */
public class CheckinData {

    public static class CheckinScanner extends com.melvovio.app.modules.checkin.scancode.CheckinScanner {
        public CheckinScanner(Context context, String parentType, String parentId) {
            super(context, parentType, parentId);
        }
    }

    public static class CheckinCountTask extends com.melvovio.app.modules.checkin.scancode.CheckinCountTask {
        public CheckinCountTask(Context context) {
            super(context);
        }
    }

    public static class CheckinActions extends com.melvovio.app.modules.checkin.scancode.CheckinActions {
    }
}
