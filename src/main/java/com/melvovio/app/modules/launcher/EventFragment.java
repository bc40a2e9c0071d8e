package com.melvovio.app.modules.launcher;

/**
 * The modules of one event ("type" eventid, "typeid" the event): a module chosen opens its screen.
 */
public class EventFragment extends LauncherListFragment implements LauncherFragment {
}
