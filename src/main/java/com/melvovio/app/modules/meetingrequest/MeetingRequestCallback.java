package com.melvovio.app.modules.meetingrequest;

import com.melvovio.app.modules.meetingrequest.api.MeetingRequests;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.views.AlertDialogs;

/**
 * Listener for the meeting request sent from MeetingRequestFragment: an error is shown and the
 * form stays; a sent request closes the form.
 */
class MeetingRequestCallback implements MeetingRequests.MeetingRequestRequestListener {

    final MeetingRequestFragment fragment;

    MeetingRequestCallback(MeetingRequestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String errorMessage) {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        AlertDialogs.showMessage(fragment.getActivity(), false, "", errorMessage);
    }

    @Override
    public void onSuccess() {
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }
        Navigator.close(fragment);
    }
}
