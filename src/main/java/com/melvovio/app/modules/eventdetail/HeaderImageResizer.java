/*
 * Runnable that gives the header background image the measured height of the header container. It
 * then loads the URL from the page config's "eventcoverphoto" value into that image through
 * ImageUtil.
 */
package com.melvovio.app.modules.eventdetail;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melvovio.app.utils.ImageUtil;
import com.melvovio.questsoftwareevents300001293.R;

class HeaderImageResizer implements Runnable {

    final EventDetailPage page;

    HeaderImageResizer(EventDetailPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        // Must run after the header has been measured; otherwise the height copied onto the image
        // is 0.
        final int height = page.rootView.findViewById(R.id.innerheader).getMeasuredHeight();
        final int width = page.rootView.findViewById(R.id.innerheader).getMeasuredWidth();
        final ImageView imageView = (ImageView) page.rootView.findViewById(R.id.header_bgimg);
        FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        p.height = height;
        imageView.setLayoutParams(p);

        ImageUtil.loadImage(page.getContext(), imageView, page.config.getText("eventcoverphoto"));
    }
}
