/*
 * Runnable that builds a two-line list adapter over the owning places fragment's places list,
 * installs it on that fragment, and makes the activity rebuild its options menu.
 */
package com.melvovio.app.modules.places;

import com.melvovio.app.utils.Attendee;
import com.melvovio.questsoftwareevents300001293.R;

class AdapterSetupTask implements Runnable {
	final PlacesListFragment.LocationTask task;

	AdapterSetupTask(PlacesListFragment.LocationTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.owner.adapter = new Attendee.TCListObjectAdapter(task.owner.getActivity(), task.owner.places, R.drawable.icon_place, false);
		task.owner.adapter.setCellLayout(R.layout.cell_tcobject_two_lines);
		task.owner.applyAdapter(task.owner.adapter);
		task.owner.getActivity().invalidateOptionsMenu();
	}
}
