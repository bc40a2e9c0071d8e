package com.melvovio.app.modules.sessions;

import android.view.View;
import android.widget.Button;

import com.melvovio.app.utils.PersonalProgramManager;

/**
 * The unregister button. Opened from the agenda, it takes the session out of my agenda (after
 * asking); otherwise the session leaves the personal program and the register button is back.
 */
class UnregisterClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final PersonalProgramManager manager;
    final Button button;

    UnregisterClickListener(final SessionDetailFragment fragment, final PersonalProgramManager manager, final Button button) {
        this.fragment = fragment;
        this.manager = manager;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        if (fragment.isFromAgenda) {
            fragment.toggleAgenda();
            return;
        }
        manager.removeItem(manager.itemId, "session");
        fragment.showRegisterButton(fragment.registerButton, fragment.unregisterButton, fragment.tagContainer);
    }
}
