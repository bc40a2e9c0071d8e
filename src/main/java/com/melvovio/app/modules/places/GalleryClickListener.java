/*
 * Click handler that starts the Gallery activity and hands it the place detail fragment's
 * imageUrls as the "urls" extra.
 */
package com.melvovio.app.modules.places;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;

class GalleryClickListener implements View.OnClickListener {
	final PlaceDetailFragment owner;

	GalleryClickListener(PlaceDetailFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		Intent myIntent = new Intent(owner.getActivity(), Gallery.class);
		myIntent.putExtra("urls", owner.imageUrls);
		owner.startActivity(myIntent);
	}
}
