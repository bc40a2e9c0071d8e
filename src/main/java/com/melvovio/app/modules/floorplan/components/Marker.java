package com.melvovio.app.modules.floorplan.components;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvovio.app.modules.floorplan.FloorplanFragment;
import com.melvovio.app.utils.DataRecord;

/**
 * A point of the floor plan shown as a view over the map image. Its x and y are bitmap pixels:
 * the stored map coordinates divided by the fragment's scale. Its view follows the image matrix,
 * with the bottom centre of the picture on the point. A selected marker shows its name above the
 * picture; tapping the view of a marker opens its item.
 */
public class Marker implements View.OnClickListener {

    protected final FloorplanFragment fragment;
    protected final DataRecord record;
    public float x;
    public float y;
    protected String name;
    protected View view;
    protected Bitmap bitmap;
    private boolean selected;

    public Marker(FloorplanFragment fragment, DataRecord record, String xColumn, String yColumn, String nameColumn, float scale) {
        this(fragment, record, number(record.getText(xColumn)) / scale, number(record.getText(yColumn)) / scale,
                nameColumn == null ? null : record.getText(nameColumn));
    }

    protected Marker(FloorplanFragment fragment, DataRecord record, float x, float y, String name) {
        this.fragment = fragment;
        this.record = record;
        this.x = x;
        this.y = y;
        this.name = name;
    }

    static float number(String text) {
        try {
            return Float.parseFloat(text);
        } catch (Exception e) {
            return 0f;
        }
    }

    /**
     * Adds the marker's view to the container, showing the bitmap (none for markers that draw
     * themselves), placed by the matrix.
     */
    public void addToView(ViewGroup container, Bitmap bitmap, Matrix matrix) {
        this.bitmap = bitmap;
        view = createView(container, bitmap);
        view.setTag(this);
        view.setContentDescription(name);
        view.setOnClickListener(this);
        container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateMatrix(matrix);
    }

    protected View createView(ViewGroup container, Bitmap bitmap) {
        TextView label = new TextView(container.getContext());
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        label.setTextColor(Color.BLACK);
        if (selected) {
            label.setText(name);
        }
        if (bitmap != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, new BitmapDrawable(container.getResources(), bitmap));
        }
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return label;
    }

    /** Moves the view to where the image matrix puts the point. */
    public void updateMatrix(Matrix matrix) {
        if (view == null) {
            return;
        }
        float[] point = {x, y};
        if (matrix != null) {
            matrix.mapPoints(point);
        }
        view.setTranslationX(point[0] - width() / 2f);
        view.setTranslationY(point[1] - height());
    }

    protected int width() {
        if (view.getMeasuredWidth() > 0) {
            return view.getMeasuredWidth();
        }
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    protected int height() {
        if (view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    /** Lets go of the view and the bitmap; the container removes the view. */
    public void destroy() {
        if (view != null) {
            view.setOnClickListener(null);
            view.setTag(null);
        }
        view = null;
        bitmap = null;
    }

    /** Distance in bitmap pixels to the point (x, y). */
    public float distanceTo(float x, float y) {
        float dx = this.x - x;
        float dy = this.y - y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /** The marker shows its name from the next time it is added to a view. */
    public void select() {
        selected = true;
    }

    /** Opens the marker's item; a plain marker has none. */
    protected void open() {
    }

    @Override
    public void onClick(View v) {
        open();
    }
}
