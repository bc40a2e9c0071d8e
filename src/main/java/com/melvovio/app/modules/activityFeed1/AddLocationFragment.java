/*
 * Lets the user type a location and hands it back to the calling activity as its result.
 * onViewCreated fills the label and the input hint with translated text and, when fine or coarse
 * location permission is held, asks the fused location provider for the last known location and
 * passes it, together with this fragment, to LocationAddressCallback. The Save item added in
 * onCreateOptionsMenu reads the input field when tapped, puts the text into the result intent,
 * sets RESULT_OK and finishes the activity.
 */
package com.melvovio.app.modules.activityFeed1;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovio.app.BaseFragment;
import com.melvovio.app.utils.ThemeColors;
import com.melvovio.app.utils.ViewStyler;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.questsoftwareevents300001293.R;

public class AddLocationFragment extends BaseFragment {


    /**
     * Only the Save item is handled here; every other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case saveLocationMenuId:
                Intent intent = new Intent();
                // The text is read as it stands when Save is tapped, with no check, so an empty
                // field returns an empty string.
                String text = locationInput.getText().toString();
                intent.putExtra("KEY_EXTRA_DATA", text);
                intent.putExtra("type", "KEY_LOCATION_SUCCESS");
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
                return false;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called and the Save item does not appear.
        setHasOptionsMenu(true);
        // The retained instance gets a new view after a configuration change, and onViewCreated
        // then points locationInput at the new field.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View nrView = inflater.inflate(R.layout.layout_add_location, container, false);
        return nrView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept in a field so the Save handler can read what the user typed.
        locationInput = (EditText) view.findViewById(R.id.et_location);
        final TextView message = (TextView) view.findViewById(R.id.tv_location);
        message.setText(Localization.translateDeprecated(getContext(), "meetingrequest_label_location"));

        locationInput.setHint(Localization.translateDeprecated(getContext(), "actvityfeed_label_your_location"));

        // Either permission is enough. With neither, no lookup is made and the field shows only
        // its hint.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Any exception thrown while calling Play services is printed, and the screen keeps
            // working without a location.
            try {
                com.google.android.gms.common.api.GoogleApiClient.Builder builder = new com.google.android.gms.common.api.GoogleApiClient.Builder(getContext().getApplicationContext());
                builder.addApi(com.google.android.gms.location.LocationServices.API);
                builder.build();

                // getLastLocation completes later, and the listener runs only on success. A
                // successful result can still be a null location when the device has none cached.
                com.google.android.gms.location.LocationServices
                        .getFusedLocationProviderClient(getContext().getApplicationContext())
                        .getLastLocation()
                        .addOnSuccessListener(new LocationAddressCallback(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ViewStyler.applyStyle((ViewGroup) view);
        // Applied after applyStyle, so this colour replaces whatever the style pass gave the
        // label.
        int textColor = ThemeColors.getColor("textcolor");
        message.setTextColor(textColor);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item uses saveLocationMenuId as its id, which is how onOptionsItemSelected
        // recognises it. It is always shown in the action bar.
        MenuItem item = menu.add(
                Menu.NONE,
                saveLocationMenuId,
                Menu.NONE,
                Localization.translateDeprecated(getActivity(), "inbox_action_save"));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Null until onViewCreated runs.
     */
    EditText locationInput;
    /**
     * Final with a constant initializer, so it can serve as a case label in onOptionsItemSelected.
     */
    private final int saveLocationMenuId = 77;
}
