package com.melvovio.app.modules.sessions;

/** "No" to removing sessions from my agenda; it closes the dialog as the replace dialog's does. */
class DismissRemoveItemsListener extends DismissRemoveListener {

    DismissRemoveItemsListener(final SessionDetailFragment fragment) {
        super(fragment);
    }
}
