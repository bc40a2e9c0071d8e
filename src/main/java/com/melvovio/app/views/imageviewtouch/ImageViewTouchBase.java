package com.melvovio.app.views.imageviewtouch;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view whose picture can be moved and zoomed. The picture is first fitted into the view
 * (when fit to screen is on), then moved and scaled by the user's matrix; the listeners hear of
 * every change of the resulting matrix and of the zoom, where 1 is the fitted size.
 */
public class ImageViewTouchBase extends ImageView {

    protected static final float MAX_ZOOM = 8f;

    private final Matrix baseMatrix = new Matrix();
    protected final Matrix suppMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    private boolean fitToScreen;
    private OnMatrixChangedListener matrixChangedListener;
    private OnZoomChangedListener zoomChangedListener;
    private ValueAnimator scrollAnimator;

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setFitToScreen(boolean fitToScreen) {
        this.fitToScreen = fitToScreen;
        updateBaseMatrix();
    }

    public void setOnMatrixChangedListener(OnMatrixChangedListener listener) {
        matrixChangedListener = listener;
    }

    public void setOnZoomChangedListener(OnZoomChangedListener listener) {
        zoomChangedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets a drawable from the layout before the fields exist.
        if (suppMatrix == null) {
            return;
        }
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            updateBaseMatrix();
        }
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (fitToScreen && drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /**
     * The matrix the picture is drawn with: the fitted matrix followed by the user's.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return new Matrix(displayMatrix);
    }

    /**
     * The zoom of the user's matrix; 1 is the fitted size.
     */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    protected void postTranslate(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Zooms to scale (kept between 1 and MAX_ZOOM) around the point (x, y) of the view.
     */
    protected void zoomTo(float scale, float x, float y) {
        float target = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float delta = target / getScale();
        suppMatrix.postScale(delta, delta, x, y);
        applyMatrix();
        if (zoomChangedListener != null) {
            zoomChangedListener.onZoomChanged(getScale());
        }
    }

    /**
     * Moves the picture by (dx, dy) pixels over durationMs milliseconds.
     */
    public void scrollBy(float dx, float dy, double durationMs) {
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        final float[] done = new float[2];
        final float totalX = dx;
        final float totalY = dy;
        scrollAnimator = ValueAnimator.ofFloat(0f, 1f);
        scrollAnimator.setDuration((long) durationMs);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float x = totalX * fraction;
                float y = totalY * fraction;
                postTranslate(x - done[0], y - done[1]);
                done[0] = x;
                done[1] = y;
            }
        });
        scrollAnimator.start();
    }

    private void applyMatrix() {
        Matrix matrix = getImageViewMatrix();
        setImageMatrix(matrix);
        // Without a picture there is nothing for the listener to follow.
        if (matrixChangedListener != null && getDrawable() != null) {
            matrixChangedListener.onMatrixChanged(matrix);
        }
    }

    public interface OnMatrixChangedListener {
        void onMatrixChanged(Matrix matrix);
    }

    public interface OnZoomChangedListener {
        void onZoomChanged(float scale);
    }
}
