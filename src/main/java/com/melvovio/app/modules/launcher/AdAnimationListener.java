package com.melvovio.app.modules.launcher;

import android.view.animation.Animation;

/**
 * Hides an ad once it has slid out.
 */
class AdAnimationListener implements Animation.AnimationListener {
    final AdCarouselFragment.AdView adView;

    AdAnimationListener(AdCarouselFragment.AdView adView) {
        this.adView = adView;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        adView.hide();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
