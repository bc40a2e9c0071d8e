/*
 * Runnable that tells the places list fragment to reload its places.
 */
package com.melvovio.app.modules.places;

class RefreshPlacesTask implements Runnable {
	final PlacesListFragment fragment;

	RefreshPlacesTask(PlacesListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		fragment.reloadPlaces();
	}
}
