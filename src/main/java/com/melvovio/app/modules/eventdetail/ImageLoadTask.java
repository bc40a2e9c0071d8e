/*
 * Runnable that loads the event's "image1" image into the detail screen's icon view, requesting it
 * at that view's current height and width.
 */
package com.melvovio.app.modules.eventdetail;

import android.widget.ImageView;

import com.melvovio.questsoftwareevents300001293.R;
import com.melvovio.app.utils.ImageUtils;

class ImageLoadTask implements Runnable {
	final EventDetailScreen fragment;

	ImageLoadTask(EventDetailScreen fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		ImageUtils.ImageLoader imageLoader = new ImageUtils.ImageLoader(fragment.getActivity());
		ImageView img = (ImageView) fragment.rootView.findViewById(R.id.icon);
		// The size is read when run executes, and before the view has been laid out both values
		// are zero.
		int height = img.getHeight();
		int width = img.getWidth();
		imageLoader.loadImage(fragment.event.getText("image1"), img, height, width);
	}
}
