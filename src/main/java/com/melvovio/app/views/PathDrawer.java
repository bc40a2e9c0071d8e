package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.melvovio.app.modules.floorplan.components.Graph;
import com.melvovio.app.utils.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the part of a route that lies on the shown map over the floor plan image: a line through
 * its points, which are in stored map coordinates (divided by the initial scale to get bitmap
 * pixels), placed by the image matrix.
 */
public class PathDrawer extends View {

    private final List<Graph.Vertex> path = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private float initScale = 1f;

    public PathDrawer(Context context) {
        this(context, null);
    }

    public PathDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    /** The route to draw, keeping its points on map mapId; null clears it. */
    public void setPath(List<Graph.Vertex> route, String mapId) {
        path.clear();
        if (route != null) {
            for (Graph.Vertex vertex : route) {
                if (vertex.mapId != null && vertex.mapId.equals(mapId)) {
                    path.add(vertex);
                }
            }
        }
        invalidate();
    }

    public void setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        invalidate();
    }

    /** Stored map coordinates per bitmap pixel. */
    public void setinitScale(float scale) {
        initScale = scale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path.size() < 2) {
            return;
        }
        float[] points = new float[path.size() * 2];
        for (int i = 0; i < path.size(); i++) {
            points[i * 2] = Float.parseFloat(path.get(i).x) / initScale;
            points[i * 2 + 1] = Float.parseFloat(path.get(i).y) / initScale;
        }
        matrix.mapPoints(points);
        Path line = new Path();
        line.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            line.lineTo(points[i], points[i + 1]);
        }
        paint.setColor(ThemeColors.getColor("buttonBackgroundColor"));
        canvas.drawPath(line, paint);
    }
}
