/*
 * Opens the Gallery screen for a tapped image. It joins the adapter's image paths into one string,
 * passes it with the tapped index and the adapter's rotateByExif flag, then logs a photos
 * analytics event.
 */
package com.melvovio.app.utils;

import android.content.Intent;
import android.view.View;

import com.melvovio.app.modules.Gallery;

class GalleryClickListener implements View.OnClickListener {

	final ImagePagerAdapter adapter;
	final int index;

	GalleryClickListener(ImagePagerAdapter adapter, int i) {
		this.adapter = adapter;
		index = i;
	}

	@Override
	public void onClick(View view) 
	{
		String urls = "";
		// Every path gets a trailing comma, so the paths a and b give "a,b,".
		for (String path : adapter.imagePaths) {
			urls += path+",";
		}

		Intent i = new Intent(adapter.context,Gallery.class);
		i.putExtra("local", adapter.rotateByExif);
		i.putExtra("urls",urls);
		i.putExtra("index",index);
		adapter.context.startActivity(i);
		
		Analytics.tracker.trackEvent("photos", "image", urls);

	}
}
