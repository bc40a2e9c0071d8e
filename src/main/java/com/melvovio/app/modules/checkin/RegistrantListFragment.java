package com.melvovio.app.modules.checkin;

/** The registrant list with check-in per row: the check-in search screen under the name the state lists extend. */
public class RegistrantListFragment extends CheckinSearchFragment {
}
