package com.melvovio.app.modules.askaquestion;

import androidx.fragment.app.FragmentActivity;

/** A screen that hands out its activity (the question screen). */
interface HostActivityHolder {
    FragmentActivity getActivity();
}
