/*
 * Collects touch input into one Path and redraws it on every invalidate. Strokes pile up in the
 * same path until clear resets it, and each draw repaints the whole white background before the
 * path.
 */
package de.evvenix.qds.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pad to sign on with a finger: black strokes on an opaque white background. The screens save
 * its drawing cache as JPEG, which has no transparency, so the white must be painted.
 */
public class SignatureView extends View {

	private static final float STROKE_WIDTH = 5f;

	private final Paint paint = new Paint();

	private final Path path = new Path();

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(STROKE_WIDTH);
	}

	/**
	 * Erases the signature.
	 */
	public void clear() {
		path.reset();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// White is painted on every frame before the path, so after clear the pad is blank again.
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Each touch starts a new stroke in the same path, so earlier strokes stay.
				path.moveTo(x, y);
				// a dot for a single tap
				path.lineTo(x + 0.1f, y);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// One MOVE event can batch several earlier points; adding them keeps fast strokes
				// curved instead of becoming straight chords.
				for (int i = 0; i < event.getHistorySize(); i++) {
					path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				}
				path.lineTo(x, y);
				break;
			default:
				// Other actions, secondary pointers included, are not consumed and add nothing to
				// the path; returning true for DOWN is what keeps MOVE and UP coming to this view.
				return false;
		}
		invalidate();
		return true;
	}
}
