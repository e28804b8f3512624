package com.zendafen.shapp.module.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.zendafen.shapp.module.zxing.camera.CameraController;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: asks the camera for a preview frame, decodes it with zxing on its own thread and
 * hands a found code to the scan screen. A frame without a code asks for the next one; after a
 * code is found, scanning waits for restartPreviewAndDecode.
 */
public final class CaptureHandler extends Handler {

	/**
	 * DECODE runs on the decode thread; the other two come back to this handler on the main
	 * thread.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final MipcaActivityCapture activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private boolean scanning;

	/**
	 * Null or empty formats let the reader try every format it knows; a null character set keeps
	 * zxing's own guess.
	 */
	public CaptureHandler(MipcaActivityCapture activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// The main looper puts handleDecode and drawViewfinder on the UI thread.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);

		// zxing decoding is slow enough that it runs here instead of on the UI thread.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		// Scanning starts at once. If the camera preview is not running yet, no frame is requested
		// and scanning waits for the next restartPreviewAndDecode.
		restartPreviewAndDecode();
	}

	/**
	 * Runs on the decode thread over the whole frame; the Y plane of the preview's YUV bytes is
	 * the luminance zxing reads.
	 */
	private void decode(byte[] data, int width, int height) {
		// The whole frame is read, not only the framing square. The last argument false means the
		// image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			// Posted to this handler, so the result is handled on the main thread.
			obtainMessage(DECODE_SUCCEEDED, new Object[] { result, barcode })
					.sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(DECODE_FAILED).sendToTarget();
		} finally {
			// Runs on both paths, so state kept by decodeWithState never carries over to the next
			// frame.
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Results that arrive after a code was found or after quit are dropped.
		if (!scanning) {
			return;
		}
		if (msg.what == DECODE_SUCCEEDED) {
			// Cleared before handleDecode, so any message still queued is dropped.
			scanning = false;
			Object[] decoded = (Object[]) msg.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
		} else if (msg.what == DECODE_FAILED) {
			// A frame without a code asks for the next one. The loop keeps going until a code is
			// found or quit is called.
			CameraController.getInstance().requestPreviewFrame(decodeHandler,
					DECODE);
		}
	}

	public void restartPreviewAndDecode() {
		scanning = true;
		CameraController.getInstance().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	public void quit() {
		scanning = false;
		// Ends the decode looper, so frames still queued for decoding are never decoded.
		decodeThread.quit();
		// Removes results already queued; later ones are dropped by the scanning check.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
