package com.melvovio.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

/**
 * Gives a map cluster its icon: a filled circle showing how many markers it holds.
 */
public class MapIconProvider implements ClusterOptionsProvider {
    private final float density;

    public MapIconProvider(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markers) {
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(markers.size()), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2f, paint);
        return new ClusterOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }
}
