/*
 * Handles pull-to-refresh. When the device is online it reloads sessions through the fragment,
 * passing a second argument chosen by login state; when offline it stops the spinner and shows the
 * localized offline message in a long snackbar.
 */
package com.melvovio.app.modules.agenda;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.melvovio.app.utils.AppConstants;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.localization.Localization;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    final AgendaFragment2 fragment;

    RefreshListener(AgendaFragment2 fragment){
        this.fragment = fragment;
    }


    @Override
    public void onRefresh() {
        if(DeviceUtils.isOnline(fragment.getActivity())){
            // Only the numeric argument to loadSessions differs between logged-out and logged-in
            // users.
            if(!fragment.isLoggedIn){
                fragment.loadSessions(false,100024);
            }else{
                fragment.loadSessions(false,100025);
            }
        }else {
            // No load starts on this path, so the spinner is cleared here.
            fragment.swipeRefresh.setRefreshing(false);
            Snackbar.make(fragment.rootView, Localization.translateDeprecated(fragment.getActivity(), AppConstants.OFFLINE_MESSAGE_KEY), Snackbar.LENGTH_LONG).show();
        }
    }
}
