/*
 * Supplies a ViewPager with one page per image path; each page holds the image, a loading spinner
 * and an "n/total" counter. Images load through ImageLoader, or, when EXIF rotation is on, are
 * decoded downscaled and turned to the orientation stored in the file. While building pages the
 * adapter registers itself as the pager's page-change listener, so a page selection recolors the
 * matching child of the optional indicator layout. Each page view is also its page key.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melvovio.app.utils.image.ImageLoader;
import com.melvovio.questsoftwareevents300001293.R;

import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter implements ViewPager.OnPageChangeListener{
	
	Context context;
	List<String> imagePaths = new ArrayList<String>();
	LinearLayout indicatorLayout;
	ImageLoader imageLoader;
	/**
	 * Picks the decode path in instantiateItem: true decodes and rotates the file directly, false
	 * hands the path to ImageLoader.
	 */
	boolean rotateByExif = false;
    ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
	boolean clickable = true;
	
	public ImagePagerAdapter(Context context, List<String> imagePaths, LinearLayout indicatorLayout, ImageView.ScaleType scaleType) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.indicatorLayout = indicatorLayout;
		this.scaleType = scaleType;
		imageLoader = new ImageLoader(context);
		
		// The indicator row starts hidden, but onPageSelected still updates its children.
		if(indicatorLayout != null)
			indicatorLayout.setVisibility(View.GONE);
	}
	
	public ImagePagerAdapter(Context context, List<String> imagePaths, LinearLayout indicatorLayout, boolean rotateByExif) {
		this.context = context;
		this.imagePaths = imagePaths;
		this.indicatorLayout = indicatorLayout;
		this.rotateByExif = rotateByExif;
		imageLoader = new ImageLoader(context);

		if(indicatorLayout != null)
			indicatorLayout.setVisibility(View.GONE);
	}

    @Override
	public int getCount() {
		return imagePaths.size();
	}

    @Override
	public Object instantiateItem(View collection, int position) {
		((ViewPager) collection).setOnPageChangeListener(this);
		
		View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.detailviewpager_cell, null);
		
		View spinner = layout.findViewById(R.id.spinner);
		spinner.setVisibility(View.VISIBLE);
		
		ImageView img = (ImageView) layout.findViewById(R.id.icon);
		TextView count = (TextView) layout.findViewById(R.id.count);
		
		img.setScaleType(scaleType);
		
		if(rotateByExif) {
			// The target height is 120dp in pixels, for example 360px at a density factor of 3.
			int dimensionHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
			
			Display display = ((Activity) context).getWindowManager().getDefaultDisplay(); 
			Bitmap b = decodeScaled(imagePaths.get(position), display.getWidth(), dimensionHeight);
			
		    try {
		        ExifInterface exif = new ExifInterface(imagePaths.get(position));
		        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

		        Matrix matrix = new Matrix();
		        if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			        matrix.postRotate(180);
			        // Builds a rotated copy of the bitmap; for 90 and 270 degrees its width and
			        // height are swapped.
			        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			        matrix.postRotate(90);
			        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			        matrix.postRotate(270);
			        b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
		        }
		        
		    } catch (Exception e) {
		        e.printStackTrace();
		    }
		    
		    spinner.setVisibility(View.GONE);
		    img.setImageBitmap(b);
		    // This path always shows the bitmap center-cropped, whatever scaleType holds.
		    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    
		} else {
			imageLoader.displayImage(imagePaths.get(position), img);
			spinner.setVisibility(View.GONE);
		}
		
		if(clickable)
			img.setOnClickListener(new GalleryClickListener(this, position));
		
		// With a single image the counter is hidden, though its text is still set below.
		if(imagePaths.size() == 1) {
			count.setVisibility(View.GONE);
		}
		
		// The label is 1-based: position 0 of 5 images reads "1/5".
		count.setText(position+1 + "/" + imagePaths.size());
		
		((ViewPager) collection).addView(layout);
		
		return layout;
	}
	
	// Decodes the file subsampled so that it roughly fits the given bounds
	public static Bitmap decodeScaled(String file, int ww, int hh) {
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    int inSampleSize = 1;
	    // The first pass reads only the image dimensions into o, without decoding pixels.
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(file, o);

	    int height = o.outHeight;
	    int width = o.outWidth;

	    // RGB_565 stores 2 bytes per pixel and has no alpha channel.
	    o.inPreferredConfig = Bitmap.Config.RGB_565;

	    if (height > hh) {
	        // Example with ww=1080 and hh=360: a 4000x3000 file gives round(3000/360)=8, and the
	        // width check 4000/8=500 does not exceed 1080, so 8 stays.
	        inSampleSize = Math.round((float)height / (float)hh);
	    }

	    if (width / inSampleSize > ww) {
	        // The width ratio replaces the height-based value outright. Example: 6000x1000 gives 3
	        // from the height, then 6000/3=2000 exceeds 1080, so the value becomes round(5.56)=6.
	        inSampleSize = Math.round((float)width / (float)ww);
	    }

	    o.inSampleSize = inSampleSize;
	    o.inJustDecodeBounds = false;
	    return BitmapFactory.decodeFile(file, o);
	}

    @Override
	public void destroyItem(View arg0, int arg1, Object arg2) {
		((ViewPager) arg0).removeView((View) arg2);
	}
	
	@Override
	public boolean isViewFromObject(View paramView, Object paramObject) {
		// Works because instantiateItem returns the page view itself as its key.
		return paramView == ((View) paramObject);
	}

    @Override
	public void finishUpdate(View arg0) { }
	
    @Override
	public void onPageSelected(int position) {
		if(indicatorLayout == null)
			return;
		
        int childCount = indicatorLayout.getChildCount();
        // Indicator child i stands for page i; every child must be an ImageView.
        for (int i = 0; i < childCount; i++) {
        	ImageView v = (ImageView) indicatorLayout.getChildAt(i);
        	
        	if(i == position)
        		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.viewpager_marker_active));
        	else
        		v.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.viewpager_marker_inactive));
        }
	}
    
    @Override
	public Parcelable saveState() {
		// No adapter state is saved, and restoreState ignores what it receives.
		return null;
	}
    
    @Override
	public void onPageScrollStateChanged(int state) { }
    
    @Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {  }
    
    @Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) { }
	
    @Override
	public void startUpdate(View arg0) { }
}
