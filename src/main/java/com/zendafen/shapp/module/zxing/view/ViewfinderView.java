/*
 * Draws the scan overlay from the framing square that the camera controller computes. When no
 * controller has been initialised it draws nothing, and drawViewfinder asks for a redraw.
 */
package com.zendafen.shapp.module.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zendafen.shapp.module.zxing.camera.CameraController;

/**
 * Lies over the camera preview: dims everything outside the framing square and outlines the
 * square the user aims the code at.
 */
public final class ViewfinderView extends View {

	/**
	 * Translucent black (alpha 0x60) for the dimmed area; the frame outline colour is opaque.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff1e88e5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraController controller = CameraController.getInstance();
		Rect frame = controller == null ? null : controller.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// Four bands cover everything but the square: full-width strips above and below it, and
		// strips to its left and right between its top and bottom.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		// Two density-independent pixels, for example 6 px at density 3.
		paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
