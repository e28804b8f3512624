/*
 * Shows one device's detail screen and lets the user act on it: unbind it, promote or demote
 * themselves as admin, get an authorization key for a QR code, open related settings screens, and
 * toggle two per-user display preferences. onStart parses the "data" intent extra into deviceInfo,
 * and onResume then synchronously fetches fresh details through AdkBridge.readItem into detailInfo
 * and binds them to the views, so onStart must run first for anything to appear. The auth-key and
 * admin-change requests return an "at" token that is polled through AdkBridge.getAsyncResult.
 * While a result reports code 13001 it is re-polled every 250 ms through the handler, with
 * authKeyAt and adminAt recording which polls are still live.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.SwipeLinearLayout;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;
import com.tormetix.rnadk.AdkBridge;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BusGwDetailActivity extends BaseActivity implements View.OnClickListener, SwipeLinearLayout.OnSwipeListener {
	
	/**
	 * Tag used for the Log.d output in this activity.
	 */
	private static final String logTag = BusGwDetailActivity.class.getSimpleName();
	
	/**
	 * Message code that onPause removes from the handler; the asynchronous polling uses code 13001
	 * instead.
	 */
	private static int refreshMsgWhat = 1000;
	
	/**
	 * Parsed form of the "data" intent extra; its nested "data" object becomes deviceInfo.
	 */
	private JSONObject intentJson;
	/**
	 * Device summary taken from the intent, supplying "sn" and "serve" for the detail request and
	 * for the auth-user, scene and password screens. It stays null when the extra is missing or
	 * unparsable, and onResume then returns without loading anything.
	 */
	private JSONObject deviceInfo;
	// 从接口获取的最新数据
	private JSONObject detailInfo;
	/**
	 * Value of the "sFrom" extra; "HomeFragment" hides the unbind row and its divider lines.
	 */
	private String fromPage;
	/**
	 * Set in bindDeviceDetail and combined with serialNo to build the per-user, per-device
	 * preference keys; the switch clicks do nothing while either is empty.
	 */
	private String userName;
	private String serialNo;
	
	private LinearLayout rootLayout;
	
	private CustomTitleBar titleBar;
	private ImageView backButton;
	
	private LinearLayout nameLayout;
	private ImageView previewImage;
	private TextView nameText;
	private TextView cityText;
	
	private LinearLayout versionLayout;
	private TextView versionLabel;
	private TextView versionText;
	private View newVersionFlag;
	
	private CommonMenuItem gValueItem;
	private CommonMenuItem showRoomsItem;
	private ImageView showRoomsSwitch;
	private CommonMenuItem showVideoItem;
	private ImageView showVideoSwitch;
	private CommonMenuItem qrcodeAuthItem;
	private CommonMenuItem viewAuthUserItem;
	private CommonMenuItem sceneConfigItem;
	private CommonMenuItem modifyPwdItem;
	private CommonMenuItem changeAdminItem;
	
	private TextView unbindText;
	private View unbindTopLine;
	private View unbindBottomLine;
	
	/**
	 * Request codes for startActivityForResult. The demote screen is expected to answer with a
	 * resultCode equal to demoteRequestCode itself.
	 */
	private final int deleteRequestCode = 0x1001;
	private final int demoteRequestCode = 0x1002;
	
	/**
	 * A fresh dialog is built on each call to showAdminPwdDialog.
	 */
	private ConfirmDialog pwdDialog;
	/**
	 * Password last sent with device.GetAuthKey; it is cached per serial number once the key
	 * arrives.
	 */
	private String adminPwd;
	private String pendingText = "";
	/**
	 * Display flags mirroring the stored preferences; bindDeviceDetail overwrites these initial
	 * values, falling back to false when nothing is stored.
	 */
	private boolean showRooms = true;
	private boolean showVideo = false;
	
	/**
	 * Async tokens for the auth-key and admin-change requests; 0 means no request is pending, and
	 * the handler polls only tokens that are non-zero.
	 */
	private int authKeyAt = 0;
	private int adminAt = 0;
	
	/**
	 * Drives the polling loop: a message with code 13001 is posted 250 ms after a result is still
	 * pending, and each tick re-checks both live tokens. Returning false lets the Handler's own
	 * handleMessage run, which does nothing for a plain Handler.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 13001:
					if(0 != authKeyAt) {
						onAuthKeyResult(authKeyAt);
					}
					if(0 != adminAt) {
						handleModifyAdminResult(adminAt);
					}
					break;
			}
			return false;
		}
	});
	// preference key of the cached preview image
	private String previewCacheKey = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_gw_bus_detail);
		rootLayout = (LinearLayout) findViewById(R.id.activity_gw_bus_detail_lyt);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_gw_bus_detail_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);
		nameLayout = (LinearLayout) findViewById(R.id.gw_bus_detail_name_lyt);
		nameLayout.setOnClickListener(this);
		previewImage = (ImageView) findViewById(R.id.gw_bus_detail_url_img);
		nameText = (TextView) findViewById(R.id.gw_bus_detail_name);
		cityText = (TextView) findViewById(R.id.gw_bus_detail_city);
		
		versionLayout = (LinearLayout) findViewById(R.id.gw_bus_detail_version_lyt);
		versionLayout.setOnClickListener(this);
		versionLabel = (TextView) findViewById(R.id.gw_bus_detail_version_label);
		versionText = (TextView) findViewById(R.id.gw_bus_detail_version);
		newVersionFlag = findViewById(R.id.gw_bus_detail_version_new_flag);
		
		gValueItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_gvalue);
		
		showRoomsItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_is_show_rooms);
		showRoomsSwitch = showRoomsItem.getRightIcon();
		showRoomsSwitch.setOnClickListener(this);
		
		showVideoItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_is_show_video_in_room);
		showVideoSwitch = showVideoItem.getRightIcon();
		showVideoSwitch.setOnClickListener(this);
		
		qrcodeAuthItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_qrcode_auth);
		qrcodeAuthItem.setOnClickListener(this);
		
		viewAuthUserItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_view_auth_user);
		viewAuthUserItem.setOnClickListener(this);
		
		sceneConfigItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_scene_config);
		sceneConfigItem.setOnClickListener(this);
		
		modifyPwdItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_modify_admin_pwd);
		modifyPwdItem.setOnClickListener(this);
		
		changeAdminItem = (CommonMenuItem) findViewById(R.id.menu_gw_bus_detail_change_admin_user);
		// The change-admin row shows only its label, so its right icon is hidden.
		changeAdminItem.getRightIcon().setVisibility(View.GONE);
		changeAdminItem.setOnClickListener(this);
		
		unbindText = (TextView) findViewById(R.id.gateway_detail_dev_unbind);
		unbindText.setOnClickListener(this);
		unbindTopLine = findViewById(R.id.gateway_detail_dev_unbind_top_line);
		unbindBottomLine = findViewById(R.id.gateway_detail_dev_unbind_bottom_line);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued 13001 poll so no result handler runs against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only refreshMsgWhat is removed here, so a queued 13001 poll still fires while the
		// activity is paused.
		handler.removeMessages(refreshMsgWhat);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Nothing can be fetched without the intent's device data.
		if(deviceInfo == null) {
			return;
		}
		// The key must be set before bindDeviceDetail, because loadPreviewImage falls back to
		// loadCachedPreview, which reads it.
		previewCacheKey = "gw_bg_" + deviceInfo.optString("sn");
		// readItem returns its answer directly, so detailInfo is already updated when binding
		// starts; binding is skipped if no fetch has ever succeeded.
		fetchDeviceDetail();
		bindDeviceDetail();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs before every onResume, so the intent is re-parsed before each refresh.
		fromPage = getIntent().getStringExtra("sFrom");
		String intentStr = getIntent().getStringExtra("data");
		if(intentStr != null) {
			try {
				intentJson = new JSONObject(intentStr);
				if(intentJson != null) {
					deviceInfo = intentJson.optJSONObject("data");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Polls the auth-key request for token at. Code 0 caches adminPwd for the serial number and
	 * opens the QR screen with the details and the key, when "data" is present, and then clears
	 * the token. Code 13001 re-posts the poll, and any other code or a parse error clears state
	 * and, for a non-zero code, shows a localized error.
	 */
	private void onAuthKeyResult(int at) {
		String authKeyResult = AdkBridge.getAsyncResult(at);
		try {
			JSONObject authKeyJson = new JSONObject(authKeyResult);
			if(authKeyJson != null) {
				if(authKeyJson.optInt("code") == 0) {
					if(authKeyJson.optJSONObject("data") != null) {
						String authKey = authKeyJson.optJSONObject("data").optString("authKey");
						if(detailInfo != null) {
							AppUtil.cacheAdminPassword(detailInfo.optString("sn"), adminPwd);
						}
						Intent intent = new Intent(BusGwDetailActivity.this, GenerateAuthQRcodeActivity.class);
						intent.putExtra("data", detailInfo.toString());
						intent.putExtra("authCode", authKey);
						startActivity(intent);
					}
					resetAuthKeyState();
				} else if(authKeyJson.optInt("code") == 13001) {
					handler.sendEmptyMessageDelayed(13001, 250L);
					return;
				} else {
					resetAuthKeyState();
					AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed), ErrorMessageUtil.getErrorString(this, authKeyJson.optInt("code"))), Toast.LENGTH_LONG);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			resetAuthKeyState();
		}
	}
	/**
	 * Sends {"method":"device.GetAuthKey","params":{"sn":...,"adminPass":...}} through readItem.
	 * Code 0 with a non-zero "at" stores the token, shows the loading dialog and polls once at
	 * once. Code 0 with "at" 0 returns silently, and any other code shows a toast.
	 */
	private void requestAuthKey(String adminPwd) {
		JSONObject getAuthKeyJson = new JSONObject();
		try {
			getAuthKeyJson.put("method", "device.GetAuthKey");
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("sn", detailInfo.optString("sn"));
			paramsJson.put("adminPass", adminPwd);
			getAuthKeyJson.put("params", paramsJson);
			String authKeyResult = AdkBridge.readItem(getAuthKeyJson.toString());
			JSONObject authKeyJson = new JSONObject(authKeyResult);
			if(authKeyJson != null) {
				if(authKeyJson.optInt("code") == 0) {
					if(authKeyJson.optInt("at") != 0) {
						authKeyAt = authKeyJson.optInt("at");
						showLoadingDialog();
						onAuthKeyResult(authKeyAt);
						return;
					}
					return;
				} else if(authKeyJson.optInt("code") == 13024) {
					AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed), ErrorMessageUtil.getErrorString(this, authKeyJson.optInt("code"))), Toast.LENGTH_LONG);
					showAdminPwdDialog();
					return;
				} else if(authKeyJson.optInt("code") == 0) {
					return;
				}
				AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed), ErrorMessageUtil.getErrorString(this, authKeyJson.optInt("code"))), Toast.LENGTH_LONG);
				return;
			} else {
				AppUtil.showToast(this, String.format(getString(R.string.get_authkey_failed), getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Polls the admin-change request for token at. On code 0 it refetches and rebinds, so the
	 * admin-dependent rows and labels flip, and it flags both device lists for reload. Code 13001
	 * re-posts the poll, and other codes clear state and show the failure.
	 */
	private void handleModifyAdminResult(int at) {
		String modifyResult = AdkBridge.getAsyncResult(at);
		Log.d(logTag, "" + modifyResult);
		try {
			JSONObject modifyJson = new JSONObject(modifyResult);
			if(modifyJson != null) {
				String msg;
				if(modifyJson.optInt("code") == 0) {
					// flush dev manage list
					fetchDeviceDetail();
					bindDeviceDetail();
					// Static flags that let the home list and the device-management list reload
					// when next shown.
					HomeFragment.devListDirty = true;
					DevManageActivity.needReload = true;
					resetAdminState();
					msg = getString(R.string.modify_admin_success);
				} else if(modifyJson.optInt("code") == 13001) {
					handler.sendEmptyMessageDelayed(13001, 250L);
					return;
				} else {
					resetAdminState();
					msg = String.format(getString(R.string.modify_admin_failed), ErrorMessageUtil.getErrorString(this, modifyJson.optInt("code")));
				}
				AppUtil.showToast(this, msg, Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			// A parse error clears both the admin and the auth-key polling state.
			resetAdminState();
			e.printStackTrace();
			resetAuthKeyState();
		}
	}
	
	/**
	 * Most of the screen depends on the "admin" boolean of detailInfo: it decides the change-admin
	 * label, whether the version row is enabled, which menu rows are shown and whether city text
	 * appears.
	 */
	private void bindDeviceDetail() {
		if(detailInfo == null) return;
		if(TextUtils.equals(fromPage, "HomeFragment")) {
			unbindText.setVisibility(View.GONE);
			unbindTopLine.setVisibility(View.GONE);
			unbindBottomLine.setVisibility(View.GONE);
		}
		// An admin sees the remove-admin wording and anyone else sees the become-admin wording,
		// matching the "demote" or "promote" sent by modifyAdmin.
		changeAdminItem.setLabelText(BusGwDetailActivity.this.getString(detailInfo.optBoolean("admin") ? R.string.remove_admin_user : R.string.change_to_admin_user));
		versionLayout.setEnabled(detailInfo.optBoolean("admin"));
		versionLabel.setEnabled(detailInfo.optBoolean("admin"));
		versionText.setEnabled(detailInfo.optBoolean("admin"));
		
		userName = PreferenceUtil.getString("UserName", null);
		serialNo = detailInfo.optString("sn");
		// For a user "u1" and serial "S1" the keys are "u1_S1_showRooms" and
		// "u1_S1_roomShowVideo"; a missing key reads as false.
		showRooms = PreferenceUtil.getBoolean(userName + "_" + serialNo + "_showRooms", false);
		showVideo = PreferenceUtil.getBoolean(userName + "_" + serialNo + "_roomShowVideo", false);
		// When a skin is active, images go through SkinManager; otherwise the plain resources are
		// set.
		if(SkinManager.getInstance().hasSkin()) {
			SkinManager.getInstance().setImageSrc(showRoomsSwitch, showRooms ? R.drawable.switch_on : R.drawable.switch_off);
			SkinManager.getInstance().setImageSrc(showVideoSwitch, showVideo ? R.drawable.switch_on : R.drawable.switch_off);
		} else {
			showRoomsSwitch.setImageResource(showRooms ? R.drawable.switch_on : R.drawable.switch_off);
			showVideoSwitch.setImageResource(showVideo ? R.drawable.switch_on : R.drawable.switch_off);
		}
		qrcodeAuthItem.setVisibility(detailInfo.optBoolean("admin") ? View.VISIBLE : View.GONE);
		viewAuthUserItem.setVisibility(detailInfo.optBoolean("admin") ? View.VISIBLE : View.GONE);
		sceneConfigItem.setVisibility(detailInfo.optBoolean("admin") ? View.VISIBLE : View.GONE);
		modifyPwdItem.setVisibility(detailInfo.optBoolean("admin") ? View.VISIBLE : View.GONE);
		
		nameText.setText(detailInfo.optString("name"));
		cityText.setVisibility(View.GONE);
		// City and "isp" appear only for an admin, and only when the app locale's language equals
		// that of Locale.CHINA; otherwise the line stays hidden.
		if(detailInfo.optBoolean("admin")) {
			String userLanguageCode = LocaleUtil.getInstance().getAppLocale().getLanguage();
			if(Locale.CHINA.getLanguage().equals(userLanguageCode)) {
				String cityAndCompany = detailInfo.optString("city") + " - " + detailInfo.optString("isp");
				cityText.setText(cityAndCompany);
				cityText.setVisibility(View.VISIBLE);
			}
		}
		
		versionText.setText(detailInfo.optString("version"));
		// The new-version marker follows the "isCanUpdate" flag.
		newVersionFlag.setVisibility(detailInfo.optBoolean("isCanUpdate") ? View.VISIBLE : View.GONE);
		
		// Only levels 0 to 3 have icons; any other value leaves the previous icon in place.
		switch(detailInfo.optInt("gLevel")) {
			case 0:
				gValueItem.getRightIcon().setImageResource(R.drawable.icon_g00);
				break;
			case 1:
				gValueItem.getRightIcon().setImageResource(R.drawable.icon_g10);
				break;
			case 2:
				gValueItem.getRightIcon().setImageResource(R.drawable.icon_g20);
				break;
			case 3:
				gValueItem.getRightIcon().setImageResource(R.drawable.icon_g30);
				break;
		}
		loadPreviewImage();
	}
	
	/**
	 * An empty URL, or the literal text "null", falls back to the cached image. Otherwise
	 * ImageCache.loadDrawable may return a drawable at once or deliver one later through the
	 * callback with type 0, and both paths set the image and dismiss the loading dialog.
	 */
	private void loadPreviewImage() {
		if(TextUtils.isEmpty(detailInfo.optString("previewUrl")) || TextUtils.equals(detailInfo.optString("previewUrl"), "null")) {
			loadCachedPreview();
		} else {
			try {
				Drawable drawable = ImageCache.loadDrawable(this, detailInfo.optString("previewUrl"),new ResultCallback() {
					@Override
					public void onResult(int type, Object obj) {
						if(type == 0) {
							dismissLoadingDialog();
							Drawable drawable = (Drawable)obj;
							if (drawable != null) {
								previewImage.setImageDrawable(drawable);
							}
						}
					}
				});
				if(drawable != null) {
					dismissLoadingDialog();
					previewImage.setImageDrawable(drawable);
				}
				
			} catch(Exception e) {
				dismissLoadingDialog();
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The stored string under previewCacheKey is handed to ImageCache.loadBitmap; with no key or
	 * no stored value the image is cleared.
	 */
	private void loadCachedPreview() {
		if(!TextUtils.isEmpty(previewCacheKey) && !TextUtils.isEmpty(PreferenceUtil.getString(previewCacheKey, null))) {
			Bitmap bitmap = ImageCache.loadBitmap(PreferenceUtil.getString(previewCacheKey, null), false);
			previewImage.setImageBitmap(bitmap);
		} else {
			previewImage.setImageBitmap(null);
		}
	}
	
	/**
	 * Sends {"method":"device.GetDetailInfo","params":{"sn":...,"serve":...}} and stores the
	 * returned "data" only on code 0; errors show a toast and leave detailInfo unchanged.
	 */
	private void fetchDeviceDetail() {
		if(deviceInfo == null) {
			return;
		}
		try {
			JSONObject getDetailJson = new JSONObject();
			getDetailJson.put("method", "device.GetDetailInfo");
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("sn", deviceInfo.optString("sn"));
			paramsJson.put("serve", deviceInfo.optString("serve"));
			getDetailJson.put("params", paramsJson);
			String detailData = AdkBridge.readItem(getDetailJson.toString());
			JSONObject detailJson = new JSONObject(detailData);
			if(detailJson != null) {
				if(detailJson.optInt("code") == 0) {
					detailInfo = detailJson.optJSONObject("data");
				} else {
					AppUtil.showToast(this, String.format(getString(R.string.get_dev_detail_failed), ErrorMessageUtil.getErrorString(this, detailJson.optInt("code"))), Toast.LENGTH_LONG);
				}
			} else {
				AppUtil.showToast(this, String.format(getString(R.string.get_dev_detail_failed), getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showToast(this, String.format(getString(R.string.get_dev_detail_failed), getString(R.string.abnormal_data_processing)), Toast.LENGTH_LONG);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == backButton) {
			finish();
		} else if(v == nameLayout) {
			if(detailInfo == null) {
				return;
			}
			Intent intent = new Intent(this, BusGwSettingsActivity.class);
			intent.putExtra("data", detailInfo.toString());
			startActivity(intent);
		} else if(v == unbindText) {
			if(detailInfo == null) {
				return;
			}
			Intent intent = new Intent(this, ConfirmDeleteActivity.class);
			intent.putExtra("data", detailInfo.toString());
			intent.putExtra("iPageFrom", 1);
			// The result arrives in onActivityResult under deleteRequestCode.
			startActivityForResult(intent, deleteRequestCode);
			return;
			
		} else if(v == versionLayout) {
			if(detailInfo == null) {
				return;
			}
		} else if(v == qrcodeAuthItem) {
			if(detailInfo == null) {
				return;
			}
			// Uses the password cached for this serial number when one exists; otherwise the
			// prompt collects one and calls requestAuthKey itself.
			if(TextUtils.isEmpty(AppUtil.getAdminPassword(detailInfo.optString("sn")))) {
				showAdminPwdDialog();
				return;
			} else {
				adminPwd = AppUtil.getAdminPassword(detailInfo.optString("sn"));
				requestAuthKey(adminPwd);
			}
		} else if(v == viewAuthUserItem) {
			Intent intent = new Intent(this, BusGwAuthUserActivity.class);
			// These screens take "sn" and "serve" from the intent's device data rather than from
			// detailInfo.
			intent.putExtra("sn", deviceInfo.optString("sn"));
			intent.putExtra("serve", deviceInfo.optString("serve"));
			startActivity(intent);
		} else if(v == sceneConfigItem) {
			Intent intent = new Intent(this, BusGwRemoteConfigActivity.class);
			intent.putExtra("sn", deviceInfo.optString("sn"));
			intent.putExtra("serve", deviceInfo.optString("serve"));
			startActivity(intent);
		} else if(v == modifyPwdItem) {
			Intent intent = new Intent(this, ModifyAdminPwdActivity.class);
			intent.putExtra("sn", deviceInfo.optString("sn"));
			startActivity(intent);
		} else if(v == changeAdminItem) {
			if(detailInfo == null) {
				return;
			}
			// An admin must confirm the demotion first, and onActivityResult continues the flow;
			// anyone else is promoted at once.
			if(detailInfo.optBoolean("admin")) {
				Intent intent = new Intent(this, ConfirmDemoteActivity.class);
				startActivityForResult(intent, demoteRequestCode);
				return;
			}
			modifyAdmin();
			
		} else if(v == showRoomsSwitch) {
			// The toggles do nothing until bindDeviceDetail has filled userName and serialNo.
			if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(serialNo)) {
				return;
			}
			showRooms = !showRooms;
			PreferenceUtil.putBoolean(userName + "_" + serialNo + "_showRooms", showRooms);
			// Only the rooms toggle flags the home list for reload.
			HomeFragment.devListDirty = true;
			if(SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setImageSrc(showRoomsSwitch, showRooms ? R.drawable.switch_on : R.drawable.switch_off);
			} else {
				showRoomsSwitch.setImageResource(showRooms ? R.drawable.switch_on : R.drawable.switch_off);
			}
		} else if(v == showVideoSwitch) {
			if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(serialNo)) {
				return;
			}
			showVideo = !showVideo;
			PreferenceUtil.putBoolean(userName + "_" + serialNo + "_roomShowVideo", showVideo);
			if(SkinManager.getInstance().hasSkin()) {
				SkinManager.getInstance().setImageSrc(showVideoSwitch, showVideo ? R.drawable.switch_on : R.drawable.switch_off);
			} else {
				showVideoSwitch.setImageResource(showVideo ? R.drawable.switch_on : R.drawable.switch_off);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case deleteRequestCode:
				if(resultCode == 1000) {
					HomeFragment.devListDirty = true;
					DevManageActivity.needReload = true;
					this.finish();
				}
				break;
			case demoteRequestCode:
				Log.d(logTag, "requestCode == " + requestCode + ", resultCode == " + resultCode);
				if(resultCode == demoteRequestCode) {
					modifyAdmin();
				}
				break;
		}
	}
	
	/**
	 * Builds a numeric password prompt. The activity is added to ActivityTracker while the dialog
	 * is open, and each closing path (confirm, cancel or back key) removes it again.
	 */
	private void showAdminPwdDialog() {
		pwdDialog = new ConfirmDialog(this);
		pwdDialog.setCanceledOnTouchOutside(false);
		View editLayout  = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_edit, null);
		pwdDialog.setContentView(editLayout);
		View rootView = pwdDialog.getContentView();
		TextView title = (TextView) rootView.findViewById(R.id.dialog_edit_title);
		title.setText(String.format(getString(R.string.admin_pwd)));
		TextView content = (TextView) rootView.findViewById(R.id.dialog_edit_content);
		content.setText(getString(R.string.input_admin_pwd));
		final ClearEditText editText = (ClearEditText) rootView.findViewById(R.id.dialog_edit_edittext);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		editText.setHint(getString(R.string.admin_pwd));
		TextView confirmPositive = (TextView) rootView.findViewById(R.id.dialog_edit_positive);
		TextView confirmNegative = (TextView) rootView.findViewById(R.id.dialog_edit_negative);
		ActivityTracker.addActivity(this);
		
		pwdDialog.setPositiveButton(confirmPositive, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = editText.getText().toString();
				// An empty entry keeps the dialog open and only shows a hint toast.
				if (!TextUtils.isEmpty(password)) {
					pwdDialog.dismiss();
					ActivityTracker.removeActivity(BusGwDetailActivity.this);
					adminPwd = password;
					requestAuthKey(password);
				} else {
					AppUtil.showToast(BusGwDetailActivity.this, BusGwDetailActivity.this.getString(R.string.input_admin_pwd), Toast.LENGTH_LONG);
				}
			}
		});
		
		pwdDialog.setNegativeButton(confirmNegative, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pwdDialog.dismiss();
				ActivityTracker.removeActivity(BusGwDetailActivity.this);
			}
		});
		
		pwdDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_BACK == keyCode) {
					dialog.dismiss();
					ActivityTracker.removeActivity(BusGwDetailActivity.this);
				}
				// Returning false leaves the key event unconsumed after the dialog is dismissed.
				return false;
			}
		});
		pwdDialog.show();
	}
	/**
	 * Both polls share message code 13001, so removing it here also drops a queued admin poll,
	 * while adminAt keeps its value.
	 */
	private void resetAuthKeyState() {
		authKeyAt = 0;
		dismissLoadingDialog();
		handler.removeMessages(13001);
	}
	
	/**
	 * Sends {"method":"device.ModifyAdmin","params":{"sn":...,"type":"demote" or "promote"}}
	 * through writeItem, choosing the type from the current admin flag. The response is handled
	 * like requestAuthKey's: a non-zero "at" starts polling, code 13024 reopens the password
	 * prompt, and other codes show a toast.
	 */
	private void modifyAdmin() {
		if(detailInfo == null) {
			return;
		}
		try {
			JSONObject modifyAdminJson = new JSONObject();
			modifyAdminJson.put("method", "device.ModifyAdmin");
			JSONObject paramsJson = new JSONObject();
			paramsJson.put("sn", detailInfo.optString("sn"));
			paramsJson.put("type", detailInfo.optBoolean("admin") ? "demote" : "promote");
			modifyAdminJson.put("params", paramsJson);
			String modifyResult = AdkBridge.writeItem(modifyAdminJson.toString());
			JSONObject modifyJson = new JSONObject(modifyResult);
			if(modifyJson != null) {
				String msg;
				if(modifyJson.optInt("code") == 0) {
					if(modifyJson.optInt("at") != 0) {
						adminAt = modifyJson.optInt("at");
						showLoadingDialog();
						handleModifyAdminResult(adminAt);
						return;
					}
					return;
				} else if(modifyJson.optInt("code") == 13024) {
					AppUtil.showToast(BusGwDetailActivity.this, String.format(BusGwDetailActivity.this.getString(R.string.modify_admin_failed), ErrorMessageUtil.getErrorString(BusGwDetailActivity.this, modifyJson.optInt("code"))), Toast.LENGTH_LONG);
					showAdminPwdDialog();
					return;
				} else if(modifyJson.optInt("code") == 0) {
					return;
				}
				msg = String.format(BusGwDetailActivity.this.getString(R.string.modify_admin_failed), ErrorMessageUtil.getErrorString(BusGwDetailActivity.this, modifyJson.optInt("code")));
				AppUtil.showToast(this, msg, Toast.LENGTH_LONG);
			} else {
				AppUtil.showToast(this, String.format(getString(R.string.modify_admin_failed), getString(R.string.data_is_empty)), Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Counterpart of resetAuthKeyState for the admin poll, which also removes every queued 13001
	 * message.
	 */
	private void resetAdminState() {
		adminAt = 0;
		dismissLoadingDialog();
		handler.removeMessages(13001);
	
	}
	@Override
	public void onSwipe(SwipeLinearLayout layoutView, boolean isDeleteOnClick) {
		layoutView.scrollToState(1);
	}
}
