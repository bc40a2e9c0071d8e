package com.melvovio.app.receiver;

import com.melvovio.app.utils.DismissAndFinishListener;

/**
 * Cancel of the new-message dialog: closes it and the dialog activity.
 */
class CancelMessageListener extends DismissAndFinishListener {

    CancelMessageListener(NewMessageActivity activity) {
        super(activity);
    }
}
