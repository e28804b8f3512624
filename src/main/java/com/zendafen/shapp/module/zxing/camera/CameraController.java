package com.zendafen.shapp.module.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera, runs its preview on the scan screen's surface and hands single preview
 * frames to a decoding handler. init makes the one instance that getInstance returns.
 */
public final class CameraController {

	private static CameraController instance;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraController(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			// The application context keeps the static instance from holding on to the scan
			// screen. Later calls to init are ignored.
			instance = new CameraController(context.getApplicationContext());
		}
	}

	public static CameraController getInstance() {
		// Null until init has been called.
		return instance;
	}

	/**
	 * Opens the camera once and shows its preview on holder; a device without a camera, or one
	 * held by another app, ends in an IOException or a RuntimeException from Camera.open.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call while the camera is open does nothing, even with a different holder.
		if (camera == null) {
			camera = Camera.open();
			// Camera.open returns null on a device with no back-facing camera.
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// previewing is cleared with the camera so that startPreview runs again after the next
			// openDriver.
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public Camera getCamera() {
		return camera;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the one-shot callback stops a frame requested earlier from arriving after
			// the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with the frame's width and height
	 * in arg1 and arg2 and its YUV bytes in obj. Nothing is asked while the preview is stopped.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The square the user aims the code at, in screen pixels: five eighths of the shorter screen
	 * side, centred. For example, a 1080 x 1920 screen gives 675 px at left 202, top 622.
	 */
	public Rect getFramingRect() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Multiplying before dividing keeps integer precision: 1080 * 5 / 8 is 675. Odd remainders
		// round the offsets down.
		int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
		int left = (metrics.widthPixels - side) / 2;
		int top = (metrics.heightPixels - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}
