/*
 * Builds and runs a rotating banner of ads inside a container view, and counts how often each ad
 * path is viewed. showCarousel turns a ContentTracker.Carousel into one ImageView per ad. With
 * several ads, each image is wrapped in an AdView that holds its own timer and slide animations; a
 * single ad is shown statically and logged once. View counts are kept in the logscores table
 * through updateAdScore, then sent to Analytics and cleared on every pause. The static
 * hostActivity stands in for getActivity() whenever the fragment is detached, and AdViews need a
 * non-null activity from one of these two sources.
 */
package com.melvovio.app.modules.launcher;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melvovio.app.utils.Analytics;
import com.melvovio.app.utils.AppConfig;
import com.melvovio.app.utils.ConfigRecord;
import com.melvovio.app.utils.ContentTracker;
import com.melvovio.app.utils.DeviceUtils;
import com.melvovio.app.utils.EventManager;
import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.app.utils.localization.Localization;
import com.melvovio.app.utils.metadata.DatabaseHelper;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class AdCarouselFragment extends Fragment {
    /**
     * Shared by all instances and set by attachCarousel; it is the fallback wherever getActivity()
     * is null, and onDestroyView clears it.
     */
    private static Activity hostActivity;
    private ViewGroup container;
    private ImageLoader imageLoader;
    /**
     * Carousel kept when showCarousel ran without a fragment view, so that onResume can show it
     * again.
     */
    ContentTracker.Carousel carousel;
    /**
     * Holds one entry per ad only when the carousel has more than one ad; it stays empty for a
     * single ad, which gets no timer.
     */
    List<AdView> adViews;
    /**
     * Index of the AdView whose timer startAds starts and pauseAds cancels.
     */
    int currentIndex;
    int pageIndex = 0;
    


    /**
     * Set when onCreateView hands back the kept rootView, so that onActivityCreated skips its
     * one-time setup.
     */
    private boolean viewReused;
    private View rootView;
    
    /**
     * Last path passed to updateAdScore; a call that repeats it is not counted again.
     */
    private String lastPath = "";
    
    /**
     * Counts one view for path unless it equals the previous path. An existing row has its text
     * score parsed, incremented and written back, so '4' becomes '5'; a new path is inserted with
     * score '1'. A null or empty path writes nothing but still replaces lastPath.
     */
    private void updateAdScore(String adid, String path){
    	if(path != null && !path.isEmpty()){
			if(!lastPath.equals(path)){
				ConfigRecord logrow = DatabaseHelper.queryFirst("logscores", "path", path);
				if(logrow.hasValue("path")){
					String scoreString = logrow.getTextOrDefault("score", "0");
					int score = Integer.parseInt(scoreString);
					score++;
					ContentValues val = new ContentValues();
					val.put("score", score + "");
					DatabaseHelper.update("logscores", val, "path = '" + logrow.getText("path") +"'");	
				}else{
					ContentValues val = new ContentValues();
					val.put("adid", adid);
					val.put("path", path);
					val.put("score", "1");
					DatabaseHelper.insert("logscores", val);
				}
			}
		}
		lastPath = path;
	}

	public static AdCarouselFragment newInstance(){
        return new AdCarouselFragment();
    }
    
    /**
     * Gives the banner full width and the height from getBannerHeight. It does nothing without a
     * container, because that height is read from the container's display metrics.
     */
    private void applyBannerSize(ImageView topAd) {
    	if(container == null || container.getResources() == null || topAd == null) return;
    	int bannerHeight = getBannerHeight();
        ViewGroup.LayoutParams lp1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                bannerHeight);
        topAd.setLayoutParams(lp1);
    }
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the shared activity and the kept root view, so the next onCreateView inflates a
		// fresh layout.
		hostActivity = null;
		rootView = null;
	}
    
	@Override
	public void onPause() {
		// Sends and clears the stored view scores, then cancels the timer of the ad at
		// currentIndex.
		Activity activity = this.getActivity();
        if(activity != null){
			Context context = activity.getApplicationContext();
			if(context != null){
				logAdScores(context);
			}
        }
		super.onPause();
        pauseAds();
	}

	@Override
    public void onResume() {
        super.onResume();
        // A carousel stashed while there was no view is shown now; otherwise ContentTracker.track
        // is called for this fragment when DeviceUtils reports the activity class as trackable.
        if (carousel!=null) {
            showCarousel(carousel);
        } else {
        	if(DeviceUtils.isTrackable(this.getActivity().getClass())){
        		ContentTracker.track(this, "");
        	}
        }
        startAds();
    }
	
	/**
	 * Converts 55dp to pixels with the container's display metrics and doubles the result when
	 * AppConfig.loaded is set. At density 2.0 that gives 110px, or 220px doubled. Needs container
	 * to be non-null.
	 */
	public int getBannerHeight(){
		int dp = 55;
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, container.getResources().getDisplayMetrics());
		if(AppConfig.loaded){
			return px * 2;
		}else{
			return px;
		}
	}

    /**
     * Only the timer of the AdView at currentIndex is started; with no AdViews, as for a single
     * ad, nothing happens.
     */
    public void startAds() {
        if (adViews!=null && adViews.size()>0) {
            adViews.get(currentIndex).startTimer();
        }
    }
    
    public void pauseAds() {
        if (adViews!=null && adViews.size()>0) {
            adViews.get(currentIndex).stopTimer();
        }
    }
    
    /**
     * Wraps one ad image with its rotation timer and the slide animations that move it on and off
     * screen. The constructor adds the image to the container and hides it, so an ad is visible
     * only once it is shown explicitly.
     */
    static class AdView {
        private ImageView imageView;
        private CountDownTimer timer;
        private AdCarouselFragment fragment;
        private String path;
        private String adId;
        TranslateAnimation slideIn, slideOut;

        public AdView(CountDownTimer timer, ImageView imageView,
                      ViewGroup container, AdCarouselFragment fragment, String path, String adId) {
            
        	// Falls back to the shared hostActivity when the fragment is detached; initAnimations
        	// needs a non-null activity to read the screen width.
        	Activity activity;
        	if(fragment.getActivity() == null){
        		activity = hostActivity;
        	}else{
        		activity = fragment.getActivity();
        	}
        	
        	this.timer = timer;
            this.imageView = imageView;
            this.fragment = fragment;
            this.path = path;
            this.adId = adId;

            

            container.addView(this.imageView);
            initAnimations(activity);

            hide();
        }

        /**
         * Builds horizontal slides over the current display width. slideIn moves from one screen
         * width to the right into place, and slideOut moves from its place to one width to the
         * left. Each runs for 500ms and stays at its end position. With a width of 1080, that is
         * 1080→0 and 0→-1080.
         */
        private void initAnimations(Activity activity) {
            WindowManager wm = activity.getWindowManager();
            final int screenWidth = wm.getDefaultDisplay().getWidth();
            slideIn = new TranslateAnimation(screenWidth, 0, 0, 0);
            slideOut = new TranslateAnimation(0, -screenWidth, 0, 0);

            slideIn.setDuration(500);
            slideOut.setDuration(500);
            
            slideOut.setFillAfter(true);
            slideOut.setAnimationListener(new AdAnimationListener(AdView.this));
            slideIn.setFillAfter(true);
        }

        public void hide() {
            imageView.setVisibility(View.GONE);
        }
        
        public void slideIn() {

        	Activity activity;
        	if(fragment.getActivity() == null){
        		activity = hostActivity;
        	}else{
        		activity = fragment.getActivity();
        	}
        	// Animations are rebuilt on each slide so they use the display width at that moment;
        	// with no activity, the previous ones are reused.
        	if(activity != null){
        		initAnimations(activity);
        	}
            
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(slideIn);
            
            // Counts a view for the path with '/view' appended when tracking is enabled or no
            // tracked value is set.
            if(path != null && !path.isEmpty())
            	if(ContentTracker.trackingEnabled || DeviceUtils.isNull(ContentTracker.trackedValue))
            		fragment.updateAdScore(adId, path + "/view");
            	
        }

        public void slideOut() {

        	Activity activity;
        	if(fragment.getActivity() == null){
        		activity = hostActivity;
        	}else{
        		activity = fragment.getActivity();
        	}
        	if(activity != null){
        		initAnimations(activity);
        	}
        	
            imageView.setVisibility(View.GONE);
            imageView.startAnimation(slideOut);

        }


        public void setVisible() {
            imageView.setVisibility(View.VISIBLE);
        }

        public void startTimer() {
            timer.start();
        }
        
        public void stopTimer() {
            timer.cancel();
        }

        /**
         * Cancels the timer and hides the image, leaving the AdView ready to be started again.
         */
        public void reset() {
            timer.cancel();
            hide();
        }
    }
	/**
	 * After a configuration change, calls initialize on each AdView's animations with the new
	 * screen width and hides every ad; slideIn and slideOut rebuild the animations again on their
	 * next run.
	 */
	@Override
	public void onConfigurationChanged (Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Activity activity = getActivity();
    	if(adViews != null && activity != null){
			WindowManager wm = activity.getWindowManager();
			final int screenWidth = wm.getDefaultDisplay().getWidth();
    		for(AdView a : adViews){
				a.slideIn.initialize(screenWidth, 0, 0, 0);
				a.slideOut.initialize(0, -screenWidth, 0, 0);
				a.hide();
			}
    	}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A reused root view was already set up on the first pass, so the loader and separator are
		// left as they are.
		if(viewReused) return;
		Activity activity;
    	if(this.getActivity() == null){
    		activity = hostActivity;
    	}else{
    		activity = this.getActivity();
    	}
    	if(activity != null){
    		imageLoader = new ImageLoader(activity);
    	}
		
        this.getView().findViewById(R.id.sep).setVisibility(View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout is kept across view destructions. On reuse it is first detached from
		// its old parent, because a view can have only one parent, and viewReused is set.
		if(DeviceUtils.isNull(rootView)){
			rootView = inflater.inflate(R.layout.ads, container, false);
		}else{
			((ViewGroup)rootView.getParent()).removeView(rootView);
			viewReused = true;
		}
		// The parent passed in becomes the ad container until attachCarousel replaces it.
		this.container = container;
		return rootView;
	}
	
	/**
	 * Chooses the activity from the argument, then getActivity(), then the shared hostActivity. It
	 * stores that activity as hostActivity and uses its R.id.container view as the ad container,
	 * then shows the carousel and starts the current ad.
	 */
	public void attachCarousel(ContentTracker.Carousel carousel, Activity activity) {
		if(activity == null){
			if(this.getActivity() == null){
	    		activity = hostActivity;
	    	}else{
	    		activity = this.getActivity();
	    	}
		}
		if(activity != null){
    		imageLoader = new ImageLoader(activity);
    	}
		
		hostActivity = activity;
		if(activity != null){
			container = (ViewGroup)activity.findViewById(R.id.container);
		}
		
		showCarousel(carousel);
		startAds();
	}

	/**
	 * Sends one Analytics adview entry per stored row with its ad id and score, then deletes all
	 * rows, so each pause reports only the views counted since the last one.
	 */
	private void logAdScores(Context context) {
		List<ConfigRecord> logsrow = DatabaseHelper.queryAll("logscores");
		for(ConfigRecord logrow : logsrow){
			AnalyticsParams.Entry param = new AnalyticsParams.Entry<>("score", logrow.getTextOrDefault("score", "0"));
			Analytics.tracker.log("adview", "ad", logrow.getText("adid"), param);
		}
		DatabaseHelper.delete("logscores", null, null);
	}
	
	/**
	 * Rebuilds the ad views for carousel unless one of the guards below keeps the current ones.
	 */
	public void showCarousel(ContentTracker.Carousel carousel) {

		View v = this.getView();

    	Activity activity;
    	if(this.getActivity() == null){
    		activity = hostActivity;
    	}else{
    		activity = this.getActivity();
    	}
    	
    	// Without a fragment view, the container stands in for it.
    	if(v == null){
    		v = container;
    	}
    	
    	// When ads already exist and the current event's launcherview is 'slidein', the running
    	// carousel is left alone, timers included.
    	if(adViews != null){
    		ConfigRecord evr = DatabaseHelper.queryFirst("events", "id", EventManager.getCurrent().getId() );
    		String style = evr.getTextOrDefault("launcherview", "");
    		if(style.equals("slidein")){
    			return;
    		}
    	}
    	
        // Cancels all old timers before a rebuild.
        if (adViews != null) {
            for (AdView adView : adViews) {
                adView.timer.cancel();
            }
        }

        // With no fragment view, the carousel is kept for onResume; building continues only if a
        // container is available.
        if(this.getView()==null) {
            this.carousel = carousel;
            if(v == null) return;
        }

        // Once AppConfig.loaded is set, an existing set of ads is not rebuilt.
        if(AppConfig.loaded && adViews != null) return;
        
        if(container == null) return;
        adViews = new ArrayList<AdView>();

        List<ContentTracker.Ad> ads = carousel.getAds();

        container.removeAllViews();

        // loop through ad
        int numAds = ads.size();
		for (int i = 0; i < numAds; i++) {
            final ContentTracker.Ad ad = ads.get(i);
            
            // Index of the following ad, wrapping to the start: with 3 ads, i = 2 gives 0.
            int nextIndex = (i + 1) > numAds - 1 ? 0 : i + 1;

			ImageView image = new ImageView(container.getContext());
			applyBannerSize(image);
	        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        image.setContentDescription(Localization.translate("general_action_banner"));
            image.setOnClickListener(new AdClickListener(this, ad, activity));
            imageLoader.load(ad.getImageUrl(), new AdImageCallback(this, image), activity);
            

			// A single ad is added directly, with no AdView or timer, and its view is logged only
			// once per session. When its logged flag is '0', the score and Analytics are updated
			// and the flag is set to '1' both on the ad and in the ad table.
			if (ads.size() == 1) {
				container.addView(image);
				if(ad.getLoggedFlag().equals("0")) {
					if(ad.getPath() != null){
						updateAdScore(ad.getId(), ad.getPath() + "/view");
						Analytics.tracker.log("adview", "ad", ad.getId());
						ad.markLogged("1");
						
						ContentValues contentValues = new ContentValues();
						contentValues.put("logged_this_session", "1");
						DatabaseHelper.update("ad", contentValues,
								"id = '" + ad.getId() + "'");

					}
                }

            } else {
                // Each pass over a multi-ad carousel scores the first ad's path. Because
                // updateAdScore skips a path equal to lastPath, three ads still add only one view.
                if(ads.size()>1){
                	ContentTracker.Ad tadv = ads.get(0);
        	        if(tadv != null){
        	        	String p = tadv.getPath();
        	        	if(p != null){
        	        		updateAdScore(tadv.getId(), p+"/view");
        	        	}
        	        }
                }
                
				// AdTimer gets the ad's duration twice, along with this ad's index and the next
				// one.
				AdTimer timer = new AdTimer(this, ad.getDuration(),
						ad.getDuration(), i, nextIndex);
				AdView adView = new AdView(timer, image, container, this,
                        ad.getPath(), ad.getId());
                adViews.add(adView);

            }
        }
        

        // Only the first ad is made visible and started; the rest stay hidden as the AdView
        // constructor left them.
        if(adViews.size()>1) {
            adViews.get(0).setVisible();
            adViews.get(0).startTimer();
        }

        View sep = container.findViewById(R.id.sep);

        // if no ads, don't show the container
        if(carousel.getAds().size()==0) {
            container.setVisibility(View.GONE);
            if(sep!=null) sep.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            if(sep!=null) sep.setVisibility(View.VISIBLE);
        }
    }
	
}
