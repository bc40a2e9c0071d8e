/*
 * Handles the server reply to the email-leads request made by
 * LeadTrackingFragment.sendLeadsByEmail. It first dismisses the fragment's shared progress dialog,
 * which sendLeadsByEmail showed. It then shows a success alert when the JSON field "status" reads
 * "200", and a generic error alert otherwise.
 */
package com.melvovio.app.modules.leadtracking;

import com.melvovio.app.modules.leadtracking.api.LeadApi;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.views.AlertDialogs;

import org.json.JSONObject;

class EmailLeadResponseListener implements LeadApi.LeadRequestListener {
    final LeadTrackingFragment fragment;

    EmailLeadResponseListener(LeadTrackingFragment fragment) {
        this.fragment = fragment;
    }

    private void showErrorAlert(){
        AlertDialogs.showMessage(fragment.getActivity(), false, "", Localization.translateDeprecated(fragment.getActivity(), "general_alert_message_something_wrong"));
    }

    private void showSuccessAlert(){
        AlertDialogs.showMessage(fragment.getActivity(), false, "", Localization.translateDeprecated(fragment.getActivity(), "leadtracking_alert_message_email_has_been_sent"));
    }

    @Override
    public void onResponse(String response) {
        // The dialog may already be gone or never created, so it is only dismissed while actually
        // showing.
        if (fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
            fragment.progressDialog.dismiss();
        }

        // Unparsable JSON or a missing "status" field throws and lands in the catch, so each
        // response still ends in exactly one alert.
        try {
            JSONObject json = new JSONObject(response);

            String status = json.getString("status");

            if (status.equals("200")) {
                showSuccessAlert();
            } else {
                showErrorAlert();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorAlert();
        }
    }
}
