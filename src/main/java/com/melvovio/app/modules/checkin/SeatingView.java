/*
 * Paints a light grey band across the top of the layout with a row of half-circles hanging below
 * it. It also paints a matching row of half-circles rising from the bottom edge. Both rows are
 * drawn in onDraw, so they sit behind the layout's children.
 */
package com.melvovio.app.modules.checkin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SeatingView extends LinearLayout {

	private Paint paint;

	/**
	 * Every constructor calls this, so paint is set before any onDraw.
	 */
	private void initPaint(){
		paint = new Paint();
		paint.setColor(Color.parseColor("#f4f6f8"));
	}

	public SeatingView(Context context) {
		super(context);
		initPaint();
	}

	public SeatingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public SeatingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public SeatingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int width = canvas.getWidth();
		int height = canvas.getHeight();

		canvas.drawRect(0,0,width,70, paint);

		// Arcs are 70 px wide, start at x = 35 and repeat every 105 px. Each bounding box is 105
		// px tall, and a 0 to 180 sweep draws its lower half, which reaches 35 px below the 70 px
		// band. With width 300, arcs are drawn at 35 and 140; the next x, 245, stops the loop
		// because 315 is not below 300. The do-while always draws at least one arc.
		int x = 35;
		do{
			canvas.drawArc(new RectF(x,0,x + 70,105), 0, 180, true, paint);
			x+= 35 + 70;
		} while(x + 70 < width);

		x = 35;
		do{
			// The box spans height - 35 to height + 70, and the -180 sweep draws its upper half,
			// so only the 35 px above the bottom edge are visible.
			canvas.drawArc(new RectF(x, height - 35, x + 70,height + 70), 0, -180, true, paint);
			x+= 35 + 70;
		} while(x + 70 < width);
	}
}
