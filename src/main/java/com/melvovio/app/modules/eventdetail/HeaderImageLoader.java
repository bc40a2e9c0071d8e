/*
 * Runnable that makes the header background image as tall as the measured header container. It
 * then starts an asynchronous bitmap load sized to that container. An ImageViewBitmapListener
 * receives the bitmap and puts it into the image view.
 */
package com.melvovio.app.modules.eventdetail;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.List;

class HeaderImageLoader implements Runnable {
    final EventDetailPage page;
    final List imageUrls;

    HeaderImageLoader(EventDetailPage page, List imageUrls) {
        this.page = page;
        this.imageUrls = imageUrls;
    }

    @Override
    public void run() {
        // Reads measured sizes, so it has to run after layout has measured innerheader; before
        // that, both values are 0 and the image would collapse.
        final int height = page.rootView.findViewById(R.id.innerheader).getMeasuredHeight();
        final int width = page.rootView.findViewById(R.id.innerheader).getMeasuredWidth();
        final ImageView imageView = (ImageView) page.rootView.findViewById(R.id.header_bgimg);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        p.height = height;
        imageView.setLayoutParams(p);

        // An empty list falls back to the config's "eventlogobig" URL. Otherwise only the first
        // entry is used, cast to String because the list is raw.
        String url = (imageUrls.size() == 0
                ? page.config.getText("eventlogobig")
                : (String) imageUrls.get(0));
        new ImageLoader(page.getActivity()).loadBitmap(
                url, new ImageViewBitmapListener(this, imageView), height, width, page.getActivity());
    }
}
