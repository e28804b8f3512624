/*
 * Scans QR codes from the camera preview, turns the decoded text into a device category and serial
 * number, and then either hands the device to another screen or binds it through AdkBridge. Camera
 * start-up follows onResume, the runtime permission check, startCamera, then surfaceCreated and
 * initCamera; onPause quits the decode handler and closes the driver. A bind call that returns a
 * non-zero "at" handle is polled through messageHandler every 250 ms until pollBindResult gets a
 * final code. That code decides whether the activity finishes, opens another screen, shows the
 * link-mode chooser or resumes scanning. The parse, bind and poll steps share serialNumber,
 * rcCode, deviceType and bindAt, and every delayed rescan goes through scheduleRestartPreview.
 */
package com.zendafen.shapp.module.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.devmanage.BusGwAddActivity;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.module.devmanage.InputSNAddActivity;
import com.zendafen.shapp.module.devmanage.SearchDevActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevCompleteActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevInputRCActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1NetConfigActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevStep1TipsActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.user.HttpsWebActivity;
import com.zendafen.shapp.module.zxing.camera.CameraController;
import com.zendafen.shapp.module.zxing.decoding.CaptureHandler;
import com.zendafen.shapp.module.zxing.decoding.InactivityTimer;
import com.zendafen.shapp.module.zxing.view.ViewfinderView;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tormetix.rnadk.AdkBridge;

import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SurfaceHolder.Callback, so the preview surface's lifecycle decides when the
 * camera opens. It is also the single click listener for every button, and onClick tells the
 * buttons apart by reference.
 */
public class MipcaActivityCapture extends BaseActivity implements
		SurfaceHolder.Callback, OnClickListener {

	private static String logTag = "MipcaActivityCapture";

	private enum ScanMode {
		query, wifipair, wired
	};

	/**
	 * Created in initCamera only when null, and quit and set to null in onPause, so each resume
	 * after a pause builds a fresh one. scheduleRestartPreview checks it for null before using it.
	 */
	private CaptureHandler captureHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed. startCamera reads it to choose
	 * between opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * decodeFormats and characterSet are passed to the CaptureHandler constructor, and startCamera
	 * sets both back to null on every call.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer beepPlayer;
	/**
	 * playBeep and vibrate are recomputed in startCamera each time the activity resumes.
	 */
	private boolean playBeep;
	private boolean vibrate;

	private ImageView backButton;

	private ImageView flashButton;

	private LinearLayout bottomInputLayout;

	private ClearEditText snEditText;

	private TextView searchDevButton;

	private CustomTitleBar titleBar;

	private TextView scanTipsView;

	private View noCameraBgView;

	private ConfirmDialog indicateDialog;

	private LinearLayout linkModeLayout;

	private TextView wifiModeButton;

	private TextView wiredModeButton;

	private TextView cancelModeButton;

	private boolean scanEnabled = false;

	/**
	 * Filled in by handleScanResult and then passed to the bind request and, as the "SN" extra, to
	 * the follow-up screens.
	 */
	private String serialNumber;

	// bind parameter
	private int bindAt;
	/**
	 * A message id, not a result code: messageHandler handles it by showing the success toast and
	 * finishing.
	 */
	private final int addSuccessMsg = 19;

	/**
	 * Holds "GW", "IPC" or null after a scan. pollBindResult opens the completion screen only when
	 * it is "IPC".
	 */
	private String deviceType;

	private ScanMode scanMode = ScanMode.query;

	/**
	 * Checked when a delayed rescan fires, so a restart queued before onPause does nothing.
	 */
	private boolean isResumed = false;

	// 1: wifi, 2: wired
	public static int linkMode = 1;

	// ipc
	private String rcCode;

	/**
	 * Only finds views and wires listeners here. The camera is opened later, on the onResume path.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers with ActivityStack, and onDestroy calls finishActivity to undo it.
		ActivityStack.getInstance().addActivity(this);

		setContentView(R.layout.lyt_activity_qrcode_scan);

		// Must run before any CameraController.getInstance() call, and the lifecycle methods below
		// make several such calls.
		CameraController.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		titleBar = (CustomTitleBar) findViewById(R.id.activity_mipcature_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);

		flashButton = titleBar.getTitleBarRight();
		flashButton.setOnClickListener(this);

		noCameraBgView = (View) findViewById(R.id.no_camera_bg_view);

		// The flash icon starts in the off state; startCamera later matches it to the camera's
		// actual flash mode. SkinManager supplies the image when a skin is active, otherwise the
		// plain resource is used.
		if (SkinManager.getInstance().hasSkin()) {
			SkinManager.getInstance().setImageSrc(flashButton,
					R.drawable.icon_lightning_off);
		} else {
			flashButton.setImageResource(R.drawable.icon_lightning_off);
		}

		bottomInputLayout = (LinearLayout) findViewById(R.id.bottom_input_lyt);
		bottomInputLayout.setOnClickListener(this);
		snEditText = (ClearEditText) findViewById(R.id.edittext_sn);
		snEditText.setOnClickListener(this);

		searchDevButton = (TextView) findViewById(R.id.search_dev_in_net);
		searchDevButton.setOnClickListener(this);

		hasSurface = false;
		// The timer is reset on each decode through onActivity and shut down in onDestroy.
		inactivityTimer = new InactivityTimer(this);

		// This chooser stays hidden until showLinkModeLayout makes it visible after certain bind
		// results.
		linkModeLayout = (LinearLayout) findViewById(R.id.add_dev_chose_link_mode_lyt);
		wifiModeButton = (TextView) findViewById(R.id.add_dev_chose_link_mode_wifi);
		wifiModeButton.setOnClickListener(this);
		wiredModeButton = (TextView) findViewById(R.id.add_dev_chose_link_mode_wired);
		wiredModeButton.setOnClickListener(this);
		cancelModeButton = (TextView) findViewById(R.id.add_dev_chose_link_mode_cancel);
		cancelModeButton.setOnClickListener(this);

		scanTipsView = (TextView) findViewById(R.id.scan_tips);
	}

	/**
	 * Stops the preview and closes the driver even though onPause has already done so, and shuts
	 * down the inactivity timer.
	 */
	@Override
	protected void onDestroy() {
		ActivityStack.getInstance().finishActivity(this);
		inactivityTimer.shutdown();
		CameraController.getInstance().stopPreview();
		CameraController.getInstance().closeDriver();
		super.onDestroy();
	}

	/**
	 * Clears isResumed first, so any pending scheduleRestartPreview runnable drops its work. The
	 * handler is set to null, which makes initCamera build a new one when the activity resumes.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isResumed = false;
		if (captureHandler != null) {
			captureHandler.quit();
			captureHandler = null;
		}
		CameraController.getInstance().stopPreview();
		CameraController.getInstance().closeDriver();
	}

	/**
	 * Request code 1 matches the request made in onResume. startCamera runs whether or not the
	 * permission was granted; if opening the camera then fails, initCamera's catch shows the
	 * camera tip dialog and the no-camera background.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if (requestCode == 1) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
						.getHolder();
			}
			startCamera();
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;

		// Asks for the permission at runtime only above API 22. On older versions the permission
		// is granted at install. The early return leaves startCamera to
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
				&& ContextCompat.checkSelfPermission(
						this, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { "android.permission.CAMERA" }, 1);
			return;
		}
		startCamera();
	}

	/**
	 * 处理扫描结果
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Catches and prints any exception thrown while parsing or binding, so a malformed scan
		// cannot end the activity. A restart of scanning is not scheduled from this catch.
		try {
			// Resets the inactivity timer on each decoded result, before the beep and the
			// vibration.
			inactivityTimer.onActivity();
			playBeepAndVibrate();

			String text = result.getText();
			handleScanResult(text);

			Log.d(logTag, text);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits on commas and returns the first piece that contains key, with "key:" removed, or null
	 * if no piece contains it. For example, in "SN:AB12,RC:XY9" with key "RC", the second piece
	 * matches and "XY9" is returned. The match uses contains, so an earlier piece whose value
	 * holds the key text wins.
	 */
	private String extractParam(String in, String key) {
		String[] tmps = in.split(",");
		String out = null;
		for (int i = 0; i < tmps.length; i++) {
			if (tmps[i].contains(key)) {
				out = tmps[i].replace(key + ":", "");
				break;
			}
		}
		return out;
	}

	private void handleScanResult(String text) {
		// dispatch on the format of the scanned content
		String temp;
		// Empty text does nothing. With no network, a toast is shown and scanning restarts after 3
		// s, before any pattern is tried.
		if (!TextUtils.isEmpty(text)) {
			if (!NetworkUtils.isNetworkAvailable(this)) {
				AppUtil.showToast(this,
						getString(R.string.net_unavailable_check_settings),
						Toast.LENGTH_LONG);
				scheduleRestartPreview();
				return;
			}
			// The patterns are tested in order with contains, so the first marker found in the
			// text decides the branch.
			if (text.contains("http://www.smarthome.example/lc/wg")) {
				// Takes the part after the first "sn=" and removes every "$". For example,
				// "...wg?sn=GW001$" gives "GW001".
				String[] strings = text.split("sn=");
				temp = strings[1];
				if (!TextUtils.isEmpty(temp)) {
					temp = temp.replace("$", "");
					serialNumber = temp;
				}
				// Both of the first two markers bind as a Wi-Fi gateway, while the third goes to
				// the bus-gateway path.
				deviceType = "GW";
				bindDevice(deviceType, "GW_Wifi", serialNumber, null, null);
			} else if (text.contains("http://www.smarthome.example/dh/wg")) {
				String[] strings = text.split("sn=");
				temp = strings[1];
				if (!TextUtils.isEmpty(temp)) {
					temp = temp.replace("$", "");
					serialNumber = temp;
				}
				deviceType = "GW";
				bindDevice(deviceType, "GW_Wifi", serialNumber, null, null);
			} else if (text.contains("www.smarthome.example/dh/shg1")) {
				String[] strings = text.split("sn=");
				temp = strings[1];
				if (!TextUtils.isEmpty(temp)) {
					temp = temp.replace("$", "");
					serialNumber = temp;
				}
				deviceType = "GW";
				bindDevice(deviceType, "GW_Bus", serialNumber, null, null);
			} else if (text.contains("www.smarthome.example/app/f2fAuth.do")) {
				String[] strings = text.split("p=");
				temp = strings[1];
				try {
					JSONObject jsonObject = new JSONObject(temp);
					if (jsonObject != null) {
						String phone = jsonObject.optString("phone");
						String meid = jsonObject.optString("meid");
						Log.d(logTag, phone + "," + meid);
					}
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				scheduleRestartPreview();
			} else if (text
					.contains("www.smarthome.example?p=")) {
				String[] strings = text.split("p=");
				temp = strings[1];
				String authKey = null;
				String ip = null;

				try {
					JSONObject jsonObject = new JSONObject(temp);
					if (jsonObject != null) {
						serialNumber = jsonObject.optString("SN");
						authKey = jsonObject.optString("AuthCode");
						ip = jsonObject.optString("IP");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					scheduleRestartPreview();
				}
				deviceType = "GW";
				bindDevice(deviceType, "GW_Bus", serialNumber, ip, authKey);
			} else if (text.contains("www.lechange.cn")) {
				String[] strings = text.split("p=");
				temp = strings[1];
				if (TextUtils.isEmpty(temp)) {
					return;
				}
				// Removes the braces so that extractParam sees a comma-separated "key:value" list,
				// as in "SN:AB12,RC:XY9".
				temp = temp.replace("{", "");
				temp = temp.replace("}", "");

				serialNumber = extractParam(temp, "SN");
				int index = temp.indexOf("RC");
				// rcCode is set only when "RC" occurs after position 0. In "SN:AB12,RC:XY9", "RC"
				// is at index 8, so rcCode becomes "XY9".
				if (index > 0) {
					rcCode = extractParam(temp, "RC");
				}

				deviceType = "IPC";
				bindIpcDevice();
			} else if (text.indexOf("{") == 0
					&& text.indexOf("}") == text.length() - 1) {

				temp = text.replace("{", "");
				temp = temp.replace("}", "");

				serialNumber = extractParam(temp, "SN");
				int index = temp.indexOf("RC");
				if (index > 0) {
					rcCode = extractParam(temp, "RC");
				}

				deviceType = "IPC";
				bindIpcDevice();
			} else {
				// Unrecognised content clears deviceType, shows the format error and resumes
				// scanning after 3 s.
				deviceType = null;
				AppUtil.showToast(this,
						getString(R.string.sn_incorrect_format),
						Toast.LENGTH_LONG);
				scheduleRestartPreview();
			}

		}
	}

	/**
	 * Checks run in order: an empty sn is rejected, then checkDeviceExists makes its server
	 * queries. Only after both pass is the device either handed to the bus-gateway screen or bound
	 * directly with device.Bind.
	 */
	private void bindDevice(String cata, String type, String sn, String ip,
			String authKey) {
		if (TextUtils.isEmpty(sn)) {
			AppUtil.showToast(this, getString(R.string.sn_is_empty),
					Toast.LENGTH_LONG);
			scheduleRestartPreview();
			return;
		}

		if (checkDeviceExists(type, sn)) {
			scheduleRestartPreview();
			return;
		}

		// Bus gateways are not bound here. Their data goes to BusGwAddActivity as a JSON string
		// extra, and authKey and ip are added only when they are non-empty.
		if (type.equals("GW_Bus")) {
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("sn", sn);
				jsonObj.put("cata", cata);
				jsonObj.put("type", type);

				if (!TextUtils.isEmpty(authKey)) {
					jsonObj.put("authKey", authKey);
				}
				if (!TextUtils.isEmpty(ip)) {
					jsonObj.put("ip", ip);
				}

				Intent intent = new Intent(this, BusGwAddActivity.class);
				intent.putExtra("data", jsonObj.toString());
				Log.d(logTag, "extra data sn ==" + sn);
				startActivity(intent);
				// Finishing here removes the scanner from the back stack once the bus-gateway
				// screen has started.
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				scheduleRestartPreview();
			}
		} else {
			try {
				JSONObject json = new JSONObject();
				json.put("method", "device.Bind");

				JSONObject params = new JSONObject();
				params.put("sn", sn);
				params.put("cata", cata);
				params.put("type", type);
				if (TextUtils.isEmpty(ip)) {
					params.put("ip", ip);
				}

				json.put("params", params);

				// addItem returns a JSON string, and its "code" and "at" fields decide the three
				// branches below. A reply that is not valid JSON falls into the JSONException
				// catch.
				String ret = AdkBridge.addItem(json.toString());
				JSONObject retJson = new JSONObject(ret);

				if (retJson != null) {
					// An "at" of 0 means there is no asynchronous handle to poll, so a zero code
					// with no handle counts as bound and closes the screen.
					if (retJson.optInt("code") == 0
							&& retJson.optInt("at") != 0) {
						bindAt = retJson.optInt("at");
						showLoadingDialog();
						// The first poll runs 250 ms later. The message id 13001 is the one
						// messageHandler routes to pollBindResult.
						messageHandler.sendEmptyMessageDelayed(
								13001, 250);
						return;
					} else if (retJson.optInt("code") != 0) {
						AppUtil.showToast(
								this,
								String.format(
										getString(R.string.bind_dev_failed),
										ErrorMessageUtil.getErrorString(this,
												retJson.optInt("code"))),
								Toast.LENGTH_LONG);
					} else {
						// The static flags tell the home list and the device-management screen to
						// reload after this immediate success.
						HomeFragment.devListDirty = true;
						DevManageActivity.needReload = true;
						messageHandler.sendEmptyMessage(addSuccessMsg);
						return;
					}
				} else {
					AppUtil.showToast(
							this,
							String.format(
									getString(R.string.bind_dev_failed),
									getString(R.string.data_is_empty)),
							Toast.LENGTH_LONG);
				}

				// Only the failure branches reach this point, because both success paths return
				// above.
				scheduleRestartPreview();
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.showToast(
						this,
						String.format(
								getString(R.string.bind_dev_failed),
								getString(R.string.abnormal_data_processing)),
						Toast.LENGTH_LONG);
				scheduleRestartPreview();
			}
		}
	}

	/**
	 * Keeps the dialog in a field so that initCamera can check isShowing and not open a second
	 * copy.
	 */
	private void showIndicateDialog(String title, String content) {
		indicateDialog = new ConfirmDialog(this);
		indicateDialog.setContentView(R.layout.lyt_dialog_indicate);
		View contentView = indicateDialog.getContentView();

		TextView titleView = (TextView) contentView
				.findViewById(R.id.dialog_indicate_title);
		TextView contentView2 = (TextView) contentView
				.findViewById(R.id.dialog_indicate_content);
		TextView positiveTxt = (TextView) contentView
				.findViewById(R.id.dialog_indicate_positive);

		titleView.setText(title);
		contentView2.setText(content);
		positiveTxt.setText(getString(R.string.known));

		indicateDialog.setPositiveButton(positiveTxt, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				indicateDialog.dismiss();
			}
		});

		indicateDialog.show();
	}

	/**
	 * Makes two checks and returns true if either one flags the serial. The first fetches the full
	 * device list with "serve" set to "all" and compares "sn" case-insensitively, so "ab12"
	 * matches "AB12". The second runs only for GW_Wifi and looks for code 13005 from
	 * device.SeekUnbind. A JSONException in either request is printed and counts as not found.
	 */
	private boolean checkDeviceExists(String type, String sn) {
		boolean exists = false;

		try {
			JSONObject json = new JSONObject();
			json.put("method", "device.GetList");

			JSONObject params = new JSONObject();
			params.put("serve", "all");

			json.put("params", params);

			String ret = AdkBridge.sendBrowseRequest(json.toString());

			JSONObject jsonObj = new JSONObject(ret);

			if (jsonObj.optInt("code") == 0) {
				JSONArray devListArray = jsonObj.optJSONArray("data");

				// The loop stops at the first match. Entries that are not objects, or that have an
				// empty "sn", are skipped.
				if (devListArray != null && devListArray.length() > 0) {
					for (int i = 0; i < devListArray.length(); i++) {
						JSONObject deviceJson = devListArray.optJSONObject(i);
						if (deviceJson != null) {
							if (!TextUtils.isEmpty(deviceJson.optString("sn"))
									&& TextUtils.equals(deviceJson
											.optString("sn").toUpperCase(), sn
											.toUpperCase())) {
								exists = true;
								AppUtil.showToast(this,
										getString(R.string.err_13025),
										Toast.LENGTH_LONG);
								exists = true;
								break;
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This check runs even when the list check has already matched, so a GW_Wifi serial can
		// produce both toasts.
		if (TextUtils.equals(type, "GW_Wifi")) {
			try {
				JSONObject json = new JSONObject();
				json.put("method", "device.SeekUnbind");

				JSONObject params = new JSONObject();
				params.put("cata", "GW");
				params.put("sn", sn);

				json.put("params", params);

				String ret = AdkBridge.sendBrowseRequest(json.toString());

				JSONObject obj = new JSONObject(ret);
				if (obj.optInt("code") == 13005) {
					exists = true;
					AppUtil.showToast(this, getString(R.string.err_13005),
							Toast.LENGTH_LONG);
					exists = true;
					return exists;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return exists;
	}

	/**
	 * If the surface already exists the camera opens now; otherwise this activity is registered as
	 * the surface callback and surfaceCreated opens it. The beep, the vibration and the flash icon
	 * are then set up for this resume.
	 */
	private void startCamera() {
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view))
				.getHolder();

		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Silent and vibrate ringer modes turn the beep off; vibration stays on in every mode.
		if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

		boolean hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		// Matches flashOn and the icon to the camera's current flash mode. Modes other than off
		// and torch leave both unchanged, and with no camera available the method returns without
		// touching the icon.
		if (hasFlash) {
			Camera camera = CameraController.getInstance().getCamera();
			if (camera == null) {
				return;
			}
			Camera.Parameters parameters = CameraController.getInstance()
					.getCamera().getParameters();
			if (Camera.Parameters.FLASH_MODE_OFF.equals(parameters
					.getFlashMode())) {
				flashOn = false;
				if (SkinManager.getInstance().hasSkin()) {
					SkinManager.getInstance().setImageSrc(flashButton,
							R.drawable.icon_lightning_off);
				} else {
					flashButton.setImageResource(R.drawable.icon_lightning_off);
				}
			} else if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters
					.getFlashMode())) {
				flashOn = true;
				if (SkinManager.getInstance().hasSkin()) {
					SkinManager.getInstance().setImageSrc(flashButton,
							R.drawable.icon_lightning_on);
				} else {
					flashButton.setImageResource(R.drawable.icon_lightning_on);
				}
			}
		}
	}

	/**
	 * Runs on messageHandler 3000 ms later and restarts decoding only if the activity is still
	 * resumed and has a capture handler. It is posted as a Runnable, so its message "what" is 0
	 * and removeMessages(13001) in resetBindState does not cancel it.
	 */
	private void scheduleRestartPreview() {
		messageHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (isResumed && captureHandler != null) {
					captureHandler.restartPreviewAndDecode();
				}
			}
		}, 3000);
	}

	/**
	 * Opens the driver, starts the preview, and reuses or creates the CaptureHandler. Once the
	 * framing rectangle is known, it places the tip text above it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraController.getInstance().openDriver(surfaceHolder);
			// Activate preview immediately.
			CameraController.getInstance().startPreview();
			if (captureHandler == null) {
				captureHandler = new CaptureHandler(this, decodeFormats,
						characterSet);
			}

			noCameraBgView.setVisibility(View.GONE);
			Rect frameRect = CameraController.getInstance().getFramingRect();
			if (frameRect != null) {
				// The top margin is the frame top minus 30 dp (converted with the screen density)
				// minus dpToPx(70). With density 2 and a frame top of 400 px, the first part is
				// (int)(400 - 60) = 340 px, and dpToPx(70) is then subtracted from that.
				float scale = getResources().getDisplayMetrics().density;
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scanTipsView
						.getLayoutParams();
				layoutParams.setMargins(
						AppUtil.dpToPx(this, 30.0F),
						(int) (frameRect.top - 30.0F * scale)
								- AppUtil.dpToPx(this, 70.0F),
						AppUtil.dpToPx(this, 30.0F),
						0);
				scanTipsView.setLayoutParams(layoutParams);
			}
		} catch (Exception ioe) {
			// Any failure to open or start the camera lands here. The tip dialog is shown only if
			// one is not already visible, and the no-camera background covers the preview.
			if (indicateDialog == null || !indicateDialog.isShowing()) {
				showIndicateDialog(getString(R.string.tips),
						getString(R.string.tips_for_camera_abnormal));
			}
			noCameraBgView.setVisibility(View.VISIBLE);
			return;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard lets initCamera run only once per surface, even if the callback were delivered
		// twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next startCamera wait for a new surface instead of opening
		// the camera on one that is gone.
		hasSurface = false;
		CameraController.getInstance().stopPreview();
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null between onPause and the next initCamera call.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Builds the player only once, and only while beeping is on. The volume is fixed at 0.1 on
	 * both channels. An IOException sets the player back to null, so playBeepAndVibrate skips the
	 * beep.
	 */
	private void initBeepSound() {
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.1f, 0.1f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	/**
	 * Seeks back to the start after each playback, so the next decode plays the beep from the
	 * beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.seekTo(0);
		}
	};

	/**
	 * The beep needs both the flag and a prepared player, while the vibration lasts a fixed 200
	 * ms.
	 */
	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	/**
	 * Tracks whether the torch is on. It is synced from the camera parameters in startCamera and
	 * flipped by the flash button.
	 */
	private boolean flashOn = false;

	@Override
	public void onClick(View v) {
		Intent intent;

		if (v == backButton) {
			finish();

		} else if (v == wifiModeButton) {
			if (!NetworkUtils.isWifiConnected(this)) {
				String tipsString = getString(R.string.no_wifi_cannot_add_dev);
				AppUtil.showToast(this, tipsString, Toast.LENGTH_LONG);
				return;
			} else {
				linkMode = 1;
				intent = new Intent(this, AddDevStep1NetConfigActivity.class);
			}

			intent.putExtra("SN", serialNumber);
			intent.putExtra("RC", rcCode);

			startActivity(intent);

			linkModeLayout.setVisibility(View.GONE);

		} else if (v == wiredModeButton) {
			// Wired mode has no connection check. It sets linkMode to 2 and passes the same SN and
			// RC extras.
			linkMode = 2;
			intent = new Intent(this, AddDevStep1TipsActivity.class);

			intent.putExtra("SN", serialNumber);
			intent.putExtra("RC", rcCode);

			startActivity(intent);

			linkModeLayout.setVisibility(View.GONE);

		} else if (v == cancelModeButton) {
			// The preview stopped by showLinkModeLayout starts again at once, while decoding
			// resumes only when the scheduled restart fires 3 s later.
			linkModeLayout.setVisibility(View.GONE);
			CameraController.getInstance().startPreview();
			scheduleRestartPreview();
		} else if (v == flashButton) {
			boolean hasFlash = getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_CAMERA_FLASH);

			if (!hasFlash) {
				AppUtil.showToast(this, getString(R.string.dev_no_flash),
						Toast.LENGTH_SHORT);
				return;
			}

			// Switches the torch mode. If no camera is open, getCamera or getParameters throws
			// before the icon changes, and the exception is caught with flashOn left unchanged.
			try {
				Camera camera = CameraController.getInstance().getCamera();
				Camera.Parameters parameters = camera.getParameters();
				if (flashOn) {
					if (SkinManager.getInstance().hasSkin()) {
						SkinManager.getInstance().setImageSrc(flashButton,
								R.drawable.icon_lightning_off);
					} else {
						flashButton
								.setImageResource(R.drawable.icon_lightning_off);
					}

					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(parameters);
					flashOn = false;

				} else {
					if (SkinManager.getInstance().hasSkin()) {
						SkinManager.getInstance().setImageSrc(flashButton,
								R.drawable.icon_lightning_on);
					} else {
						flashButton
								.setImageResource(R.drawable.icon_lightning_on);
					}

					parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(parameters);
					flashOn = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		} else if (v == snEditText) {
			// Tapping the serial field opens manual serial entry and closes the scanner.
			intent = new Intent(this, InputSNAddActivity.class);
			startActivity(intent);
			finish();
		} else if (v == searchDevButton) {
			// Searching the network for devices also requires Wi-Fi, and the scanner closes once
			// the search screen starts.
			if (!NetworkUtils.isWifiConnected(this)) {
				String tipsString = getString(R.string.wifi_to_scan_dev);
				AppUtil.showToast(this, tipsString, Toast.LENGTH_LONG);
				return;
			}

			intent = new Intent(this, SearchDevActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * The handler is built on the thread that creates the activity, so polls and delayed restarts
	 * run on that thread. A 13001 message starts a poll only while bindAt is non-zero, so a stale
	 * message after resetBindState does nothing.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 13001) {
				if (bindAt != 0) {
					pollBindResult(bindAt);
				}
			} else if (msg.what == addSuccessMsg) {
				Log.d(logTag, "SuccessAddDevice");
				AppUtil.showToast(MipcaActivityCapture.this,
						getString(R.string.add_success), Toast.LENGTH_SHORT);
				MipcaActivityCapture.this.finish();
			}
			return false;
		}
	});

	/**
	 * Reads the async result for handle at and acts on its code: 0 is success, 13001 polls again
	 * in 250 ms, and 1004 offers the video-service dialog. 13026 opens the link-mode chooser,
	 * 13027 moves on to RC entry, and -1 is examined further through its data object. Any other
	 * non-zero code shows an error toast and resets.
	 */
	private void pollBindResult(int at) {
		String ret = AdkBridge.getAsyncResult(at);

		try {
			JSONObject result = new JSONObject(ret);
			if (result != null) {
				if (result.optInt("code") != 0) {
					if (result.optInt("code") == 13001) {
						messageHandler.sendEmptyMessageDelayed(
								13001, 250);
						return;
					} else {
						if (result.optInt("code") == 1004) {
							// Clears the handle and removes queued polls before the dialog opens.
							// The dialog's buttons then decide whether scanning resumes.
							bindAt = 0;
							dismissLoadingDialog();
							messageHandler.removeMessages(13001);
							showOpenLcVideoDialog();
							return;
						} else {
							String tipsString = null;
							// For 13026, the link-mode choice needs a connected network and Wi-Fi;
							// without them the toast is shown and scanning resumes 3 s later.
							if (result.optInt("code") == 13026) {
								bindAt = 0;
								dismissLoadingDialog();
								messageHandler
										.removeMessages(13001);

								if (NetworkUtils.isNetworkAvailable(this)
										&& NetworkUtils
												.isWifiConnected(MipcaActivityCapture.this)) {
									showLinkModeLayout();
									return;
								} else {
									tipsString = getString(R.string.first_connect_wifi);
									AppUtil.showToast(MipcaActivityCapture.this,
											tipsString, Toast.LENGTH_LONG);
									scheduleRestartPreview();
									return;
								}
							} else if (result.optInt("code") == 13027) {
								// The scanner hands over to RC entry with the serial and finishes.
								// A rescan was queued by resetBindState, but it does nothing
								// because the activity is no longer resumed when it fires.
								resetBindState();

								Intent intent = new Intent(
										MipcaActivityCapture.this,
										AddDevInputRCActivity.class);
								intent.putExtra("SN", serialNumber);
								startActivity(intent);

								finish();
								return;
							} else if (result.optInt("code") != -1) {
								AppUtil.showToast(
										this,
										String.format(
												getString(R.string.bind_dev_failed),
												ErrorMessageUtil
														.getErrorString(this,
																result.optInt("code"))),
										Toast.LENGTH_LONG);
								resetBindState();
								return;
							} else {
								// For -1, the code string inside "data" picks the message: no data
								// gives a generic error, and any value other than "DV1007" is
								// looked up by name. "DV1007" leads to the link-mode chooser when
								// both network and Wi-Fi are up.
								resetBindState();
								if (result.optJSONObject("data") == null) {
									tipsString = String
											.format(getString(R.string.bind_dev_failed),
													ErrorMessageUtil
															.getErrorString(this,
																	result.optInt("code")));
								} else if (!result.optJSONObject("data")
										.optString("code").equals("DV1007")) {
									tipsString = String
											.format(getString(R.string.bind_dev_failed),
													ErrorMessageUtil
															.getErrorStringByName(
																	MipcaActivityCapture.this,
																	result.optJSONObject(
																			"data")
																			.optString("code")));
								} else {
									if (NetworkUtils
											.isNetworkAvailable(MipcaActivityCapture.this)
											&& NetworkUtils
													.isWifiConnected(MipcaActivityCapture.this)) {
										showLinkModeLayout();
										return;
									} else {
										tipsString = getString(R.string.first_connect_wifi);
									}
								}
								AppUtil.showToast(MipcaActivityCapture.this,
										tipsString, Toast.LENGTH_LONG);
								return;
							}
						}
					}
				} else {
					// On success the state is cleared and the lists are marked for reload. An IPC
					// device also opens the completion screen with its serial.
					dismissLoadingDialog();
					bindAt = 0;
					messageHandler.removeMessages(13001);
					HomeFragment.devListDirty = true;
					DevManageActivity.needReload = true;
					AppUtil.showToast(this, getString(R.string.add_success),
							Toast.LENGTH_SHORT);

					if (TextUtils.equals(deviceType, "IPC")) {
						Intent intent = new Intent(MipcaActivityCapture.this,
								AddDevCompleteActivity.class);
						intent.putExtra("SN", serialNumber);
						startActivity(intent);
					}
				}

				// Only the zero-code path reaches here, because every non-zero branch above
				// returns first.
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showToast(
					this,
					String.format(
							getString(R.string.bind_dev_failed),
							getString(R.string.abnormal_data_processing)),
					Toast.LENGTH_LONG);
			// A reply that cannot be parsed is treated as a failure, so the handle is cleared and
			// scanning resumes after 3 s.
			resetBindState();
		}
	}

	/**
	 * The preview stays stopped while the chooser is visible. The cancel button starts it again.
	 */
	private void showLinkModeLayout() {
		linkModeLayout.setVisibility(View.VISIBLE);
		CameraController.getInstance().stopPreview();
	}

	/**
	 * Binds an IPC device with an empty type and sends rcCode as authKey when one was scanned. An
	 * empty serial returns without scheduling a rescan. A reply with a non-zero "at" starts
	 * polling, as in bindDevice.
	 */
	private void bindIpcDevice() {
		if (TextUtils.isEmpty(serialNumber)) {
			dismissLoadingDialog();
			return;
		}

		try {
			JSONObject json = new JSONObject();
			json.put("method", "device.Bind");

			JSONObject params = new JSONObject();
			params.put("sn", serialNumber);
			params.put("cata", "IPC");
			params.put("type", "");

			if (!TextUtils.isEmpty(rcCode)) {
				params.put("authKey", rcCode);
			}
			json.put("params", params);

			String ret = AdkBridge.addItem(json.toString());
			JSONObject retJson = new JSONObject(ret);

			String tipsString = null;
			if (retJson != null) {
				if (retJson.optInt("code") == 0
						&& retJson.optInt("at") != 0) {
					bindAt = retJson.optInt("at");
					showLoadingDialog();
					messageHandler.sendEmptyMessageDelayed(13001,
							250);
					return;
				} else if (retJson.optInt("code") != 0) {
					// For -1, a code string inside "data" is looked up by name; without data, the
					// numeric code is used.
					if (retJson.optInt("code") == -1) {
						if (retJson.optJSONObject("data") == null) {
							tipsString = String.format(
									getString(R.string.bind_dev_failed),
									ErrorMessageUtil.getErrorString(this,
											retJson.optInt("code")));
						} else {
							tipsString = String
									.format(getString(R.string.bind_dev_failed),
											ErrorMessageUtil
													.getErrorStringByName(
															MipcaActivityCapture.this, retJson
																	.optJSONObject(
																			"data")
																	.optString(
																			"code")));
						}

						AppUtil.showToast(MipcaActivityCapture.this,
								tipsString, Toast.LENGTH_LONG);
						// This branch queues a rescan and then reaches the shared one below as
						// well, so two restarts end up scheduled.
						scheduleRestartPreview();
					} else {
						AppUtil.showToast(
								this,
								String.format(
										getString(R.string.bind_dev_failed),
										ErrorMessageUtil.getErrorString(this,
												retJson.optInt("code"))),
								Toast.LENGTH_LONG);
					}
				}
			} else {
				AppUtil.showToast(
						this,
						String.format(
								getString(R.string.bind_dev_failed),
								getString(R.string.data_is_empty)),
						Toast.LENGTH_LONG);
			}

			// Reached when no bind was started, so a restart is queued. It runs only if the
			// activity is still resumed after 3000 ms.
			scheduleRestartPreview();
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showToast(
					this,
					String.format(
							getString(R.string.bind_dev_failed),
							getString(R.string.abnormal_data_processing)),
					Toast.LENGTH_LONG);
			scheduleRestartPreview();
		}
	}

	/**
	 * Shared by the failure paths of pollBindResult. Clearing bindAt and removing the 13001
	 * messages stops polling before the 3 s rescan is queued.
	 */
	private void resetBindState() {
		bindAt = 0;
		dismissLoadingDialog();
		messageHandler.removeMessages(13001);
		scheduleRestartPreview();
	}

	/**
	 * The positive button opens the "lcVideoService" URL in HttpsWebActivity with query parameters
	 * built from the locale and the saved user name. For example, locale en_US and user "demo"
	 * give "lang=en_US&u=demo&c=a", and a missing user name gives "u=null" through string
	 * concatenation. An empty URL only shows a toast.
	 */
	private void showOpenLcVideoDialog() {
		final ConfirmDialog dialog = new ConfirmDialog(this);
		View view = SkinManager.getInstance().getLayoutInflater()
				.inflate(R.layout.lyt_dialog_confirm, null);
		dialog.setContentView(view);

		View contentView = dialog.getContentView();

		TextView titleView = (TextView) contentView
				.findViewById(R.id.dialog_confirm_title);
		TextView positiveView = (TextView) contentView
				.findViewById(R.id.dialog_confirm_positive);
		TextView negativeView = (TextView) contentView
				.findViewById(R.id.dialog_confirm_negative);

		titleView.setText(getString(R.string.whether_to_open_lc_video_serve));
		positiveView.setText(getString(R.string.open_lc_video));
		negativeView.setText(getString(R.string.cancel));

		dialog.setPositiveButton(positiveView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String lechangeVideoService = AppUtil
						.fetchServeUrl("lcVideoService");

				if (TextUtils.isEmpty(lechangeVideoService)) {
					AppUtil.showToast(MipcaActivityCapture.this,
							getString(R.string.get_serve_url_is_empty),
							Toast.LENGTH_SHORT);
					return;
				}

				Intent intent = new Intent(MipcaActivityCapture.this,
						HttpsWebActivity.class);
				intent.putExtra("title", getString(R.string.open_lc_video));
				intent.putExtra("url", lechangeVideoService);
				intent.putExtra("params", "lang="
						+ getResources().getConfiguration().locale.toString()
						+ "&u="
						+ PreferenceUtil.getString("UserName",
								null) + "&c=a");
				startActivity(intent);
			}
		});

		// Only the cancel path resumes scanning; after the positive path, the scanner stays idle
		// underneath the web screen.
		dialog.setNegativeButton(negativeView, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				scheduleRestartPreview();
			}
		});
		dialog.show();
	}
}
