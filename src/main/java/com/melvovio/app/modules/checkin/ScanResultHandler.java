/*
 * Handles a CheckinFragment's scanner results. On success it finds the registrant in the local
 * database by the scanned code, trying prefixed and unprefixed forms. It builds an upper-case
 * message with the name, the translated status and any category names, and shows it in the
 * fragment's result container as a colored popup. In "scanwithdetailpages" mode it also opens the
 * check-in detail screen with the registrant id, the parent values and a result code. Errors fill
 * the parent fragment's error panel, or open the detail screen for an invalid registrant.
 * Connection failures show an alert.
 */
package com.melvovio.app.modules.checkin;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.DataRecord;
import com.melvovio.app.utils.Database;
import com.melvovio.app.utils.Navigator;
import com.melvovio.app.utils.StringUtils;
import com.melvovio.app.utils.Strings;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.views.AlertDialogs;
import com.melvovio.app.modules.checkin.scancode.CheckinScanner;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

class ScanResultHandler implements CheckinScanner.ScanDoneCallback {
    final CheckinFragment fragment;

    ScanResultHandler(CheckinFragment fragment) {
        this.fragment = fragment;
    }

    // Doubles single quotes so a scanned code cannot break out of the quoted SQL literal.
    private static String escapeQuotes(String value) {
        return value.replace("'", "''");
    }

    /**
     * Inflating with the container applies its layout params, and false keeps the view out of it
     * until the null check passes. Each popup gets its own ScanResultRemover, which clears it
     * after a delay.
     */
    private void showScanResult(String message, int backgroundColor) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        TextView resultView = (TextView) inflater.inflate(R.layout.view_scan_result, this.fragment.resultContainer, false);
        resultView.setText(message);
        resultView.setBackgroundColor(backgroundColor);
        if (this.fragment.resultContainer != null) {
            this.fragment.resultContainer.addView(resultView);
            new ScanResultRemover(this, resultView).start();

            // Keeps at most four popups: adding a fifth pushes the count to 5 and removes the
            // oldest one at index 0.
            if (this.fragment.resultContainer.getChildCount() > 4) {
                this.fragment.resultContainer.removeViewAt(0);
            }
        }
    }

    @Override
    public void onScanResult(String scancode, boolean alreadyCheckedIn) {
        // Results can arrive after the fragment has been detached; without an activity, nothing
        // can be shown or translated.
        if (this.fragment.getActivity() == null) {
            return;
        }

        String numericCode = scancode;
        // Example: "usr123" gives numericCode "123", so the lookup tries "usr123", "123", "usr123"
        // and "USR123". Only a prefix at index 0 is stripped, and "Usr123" stays unchanged.
        if (scancode.indexOf("usr") == 0) {
            numericCode = scancode.replace("usr", "");
        }
        if (scancode.indexOf("USR") == 0) {
            numericCode = numericCode.replace("USR", "");
        }

        String lowerPrefixed = "usr" + numericCode;
        String upperPrefixed = "USR" + numericCode;

        DataRecord registrant = Database.DatabaseHelper.selectFirst("registrant", "scancode == '" + escapeQuotes(scancode) + "' OR scancode == '" + escapeQuotes(numericCode) + "' OR scancode == '" + escapeQuotes(lowerPrefixed) + "' OR scancode", upperPrefixed);
        // When the registrant table has no row with an id, the same lookup is repeated on
        // tmp_registrant.
        if (!registrant.hasValue("id")) {
            registrant = Database.DatabaseHelper.selectFirst("tmp_registrant", "scancode == '" + escapeQuotes(scancode) + "' OR scancode == '" + escapeQuotes(numericCode) + "' OR scancode == '" + escapeQuotes(lowerPrefixed) + "' OR scancode", upperPrefixed);
        }

        String displayText = scancode;
        // The raw scan code is shown only when neither name field has a value.
        if (registrant.hasValue("name") || registrant.hasValue("firstname")) {
            displayText = StringUtils.joinWithSpaces(registrant.getText("firstname"), registrant.getText("name"));
        }

        String statusText;
        if (this.fragment.checkInMode) {
            statusText = alreadyCheckedIn
                    ? Strings.Localization.translateDeprecated(this.fragment.getActivity(), "checkin_label_alreadychecked_in")
                    : Strings.Localization.translateDeprecated(this.fragment.getActivity(), "checkin_label_checked_in");
        } else {
            statusText = Strings.Localization.translateDeprecated(this.fragment.getActivity(), "checkin_label_checked_out");
        }
        String message = displayText + " " + statusText;

        String categoryText = "";
        // Category names are joined with ", ", for example "VIP" and "Press" become "VIP, Press";
        // with no rows the text stays empty and no second line is added.
        List<DataRecord> categories = Database.DatabaseHelper.selectAll("registrantcategory", "registrantid", registrant.getText("id"));
        for (int i = 0; i < categories.size(); i++) {
            if (!categoryText.equals("")) {
                categoryText = categoryText + ", ";
            }
            categoryText = categoryText + categories.get(i).getText("name");
        }

        if (!categoryText.equals("")) {
            message = message + "\n" + categoryText;
        }
        // The whole message, including name and categories, is upper-cased, for example "Ann Lee
        // <status>\nVIP, Press" becomes "ANN LEE <STATUS>\nVIP, PRESS".
        message = message.toUpperCase();

        Intent resultIntent = new Intent();
        resultIntent.putExtra("id", registrant.getText("id"));
        resultIntent.putExtra("parenttype", this.fragment.parentType);
        resultIntent.putExtra("parentid", this.fragment.parentId);

        if (this.fragment.checkInMode) {
            if (alreadyCheckedIn) {
                showScanResult(message, this.fragment.alreadyCheckedColor);
                resultIntent.putExtra("result", "RESULT_ALREADY_CHECK_IN");
            } else {
                showScanResult(message, this.fragment.checkInColor);
                resultIntent.putExtra("result", "RESULT_CHECK_IN_SUCCESS");
            }
        } else {
            if ("fastscan".equals(this.fragment.scanMode)) {
                // This overwrites the fragment's checkOutColor field, so later check-out popups
                // and error icons in this fragment use the fast-scan color as well.
                this.fragment.checkOutColor = this.fragment.fastScanColor;
            }
            showScanResult(message, this.fragment.checkOutColor);
            resultIntent.putExtra("result", "RESULT_CHECK_OUT_SUCCESS");
        }

        // In every other scan mode only the popup is shown and the intent built above is not used.
        if ("scanwithdetailpages".equals(this.fragment.scanMode)) {
            Navigator.open(this.fragment.getActivity(), resultIntent, Navigator.CHECKIN_DETAIL, Strings.Localization.translateDeprecated(this.fragment.getActivity(), "checkin_title_detail"));
            return;
        }

        AppConfig.Dev.logWithTag("CheckIn Scan", "Skipping checkIn Type as its not with detail");
    }

    @Override
    public void onScanError(String message, String code, String fullMessage) {
        if (this.fragment.getActivity() == null) {
            return;
        }

        // Errors are shown in the parent fragment's view, so nothing happens without a parent
        // fragment.
        Fragment fragment = this.fragment.getParentFragment();
        if (fragment != null) {
            String displayMessage;
            // An invalid registrant in detail-page mode opens the detail screen with the scanned
            // code as its id, instead of showing the error panel.
            if ("scanwithdetailpages".equals(this.fragment.scanMode)
                    && ("Invalid registrant".equals(fullMessage) || "RESULT_INVALID_REGISTRANT".equals(fullMessage))) {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("id", code);
                resultIntent.putExtra("result", "RESULT_INVALID_REGISTRANT");
                resultIntent.putExtra("error", fullMessage);
                Navigator.open(this.fragment.getActivity(), resultIntent, Navigator.CHECKIN_DETAIL, Strings.Localization.translateDeprecated(this.fragment.getActivity(), "checkin_title_detail"));
                return;
            }
            if ("Invalid registrant".equals(fullMessage) || "RESULT_INVALID_REGISTRANT".equals(fullMessage)) {
                displayMessage = Strings.Localization.translateDeprecated(this.fragment.getContext(), "checkin_label_invalid_code");
            } else {
                displayMessage = Strings.Localization.translateDeprecated(this.fragment.getContext(), "checkin_label_access_denied");
            }

            View root = fragment.getView();
            if (root != null) {
                View errorView = root.findViewById(R.id.view_error);
                if (errorView != null) {
                    ((TextView) errorView.findViewById(R.id.error_msg)).setText(fullMessage);
                    ((ImageView) errorView.findViewById(R.id.error_icon)).setImageDrawable(ViewStyler.tintedDrawable(this.fragment.getActivity(), R.drawable.icon_acces_denied, this.fragment.checkOutColor));
                    errorView.setVisibility(View.VISIBLE);
                    ((TextView) errorView.findViewById(R.id.error_msg)).setText(displayMessage);
                    // The close button is hidden, so the panel stays on screen until other code
                    // hides it.
                    errorView.findViewById(R.id.bt_close_error).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onConnectionError() {
        AlertDialogs.show(
                this.fragment.getActivity(),
                false,
                "",
                Strings.Localization.translateDeprecated(this.fragment.getActivity(), "general_alert_message_please_check_your_connection"));
    }
}
