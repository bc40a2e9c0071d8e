package com.melvovio.app.modules.launcher;

/**
 * A launcher's own content (the list of events, the modules of an event): unlike the module
 * screens it stays open while no event is chosen.
 */
public interface LauncherFragment {
}
