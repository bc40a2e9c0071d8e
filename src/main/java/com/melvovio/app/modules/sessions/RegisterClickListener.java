package com.melvovio.app.modules.sessions;

import android.view.View;
import android.widget.Button;

import com.melvovio.app.utils.PersonalProgramManager;
import com.melvovio.app.utils.SessionRegistrationTask;

/**
 * The register button. Opened from the agenda, registering is adding the session to my agenda;
 * otherwise the session is registered in the personal program at the server: a refusal shows in
 * the error dialog (refreshHandler), success shows the screen again (uiHandler).
 */
class RegisterClickListener implements View.OnClickListener {

    final SessionDetailFragment fragment;
    final PersonalProgramManager manager;
    final Button button;

    RegisterClickListener(final SessionDetailFragment fragment, final PersonalProgramManager manager, final Button button) {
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
        if (fragment.loadingDialog != null) {
            fragment.loadingDialog.show();
        }
        new Thread(new SessionRegistrationTask(manager, fragment.refreshHandler, fragment.loadingDialog, fragment.uiHandler)).start();
    }
}
