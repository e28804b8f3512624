/*
 * Lets the user switch Wi-Fi and mobile data from one screen and reports on close whether a
 * network is available. Wi-Fi goes through WifiManager, while mobile data is read and set by
 * reflection on ConnectivityManager's getMobileDataEnabled and setMobileDataEnabled. A failed
 * reflective call sets mobileDataFailed, and the data switch listener then puts the switch back
 * without re-entering itself. The close button returns RESULT_OK with extra "key" set to "1" or
 * "0". A single static TipsToast is reused for status messages.
 */
package com.zendafen.shapp.module.user;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.NetworkUtils;
import com.zendafen.shapp.base.LanguageBaseActivity;
import com.zendafen.shapp.customview.UISwitchButton;
import com.zendafen.shapp.customview.TipsToast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 检测网络设置提醒界面
 */
public class NetWorkActivity extends LanguageBaseActivity {
	private UISwitchButton wifiSwitch; // wifi开关
	private UISwitchButton dataSwitch; // 移动数据开关
	ImageView gprsIcon; // 移动数据显示图标
	ImageView wifiIcon; // wifi显示图标
	Intent resultIntent;// 设置结果数据
	Button closeButton;// 右上角关闭按钮
	ConnectivityManager connectivityManager;
	/**
	 * Static, so it is shared across instances; created on the first showToast call and reused
	 * afterwards.
	 */
	private static TipsToast toast;
	/**
	 * Set to the newest instance in onCreate and never cleared in this class.
	 */
	public static NetWorkActivity instance;
	/**
	 * Static, so it reflects only the latest onResume or onPause of any instance.
	 */
	private static boolean visible = false;
	/**
	 * Reset and set by enableMobileData and disableMobileData, and read by the data switch
	 * listener right after each call.
	 */
	private boolean mobileDataFailed; // 上次移动数据开关调用是否失败

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.lyt_activity_network);
		wifiSwitch = (UISwitchButton) findViewById(R.id.switch_wifi);
		dataSwitch = (UISwitchButton) findViewById(R.id.switch_liuliang);
		gprsIcon = (ImageView) findViewById(R.id.img_gprs);
		wifiIcon = (ImageView) findViewById(R.id.img_wifi);
		closeButton = (Button) findViewById(R.id.but_close);
		// The icon and toast follow the switch position whether or not setWifi took effect.
		wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					setWifi(true);
					wifiIcon.setBackgroundResource(R.drawable.wuxianlanse);
					showToast(R.drawable.tips_smile, getString(R.string.opening_wifi));
				} else {
					setWifi(false);
					wifiIcon.setBackgroundResource(R.drawable.wuxian1);
					showToast(R.drawable.tips_smile, getString(R.string.closing_wifi));
				}
			}

		});
		dataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					enableMobileData();
					// On failure the switch returns to its previous state, and the icon and toast
					// are skipped. The listener passes this, meaning itself, so it can be
					// reattached.
					if (mobileDataFailed) {
						restoreDataSwitch(this, false);
						return;
					}
					gprsIcon.setBackgroundResource(R.drawable.wuxianerlans);
					showToast(R.drawable.tips_smile, getString(R.string.opening_data_net));
				} else {
					disableMobileData();
					if (mobileDataFailed) {
						restoreDataSwitch(this, true);
						return;
					}
					showToast(R.drawable.tips_smile, getString(R.string.closing_data_net));
					gprsIcon.setBackgroundResource(R.drawable.wuxianer);
				}
			}

		});
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String temp = "0"; // 网络不可用
				if (NetworkUtils.isNetworkAvailable(NetWorkActivity.this)) {
					temp = "1"; // 网络可用
				}
				// The intent is delivered to whichever activity started this one for a result.
				resultIntent = new Intent();
				resultIntent.putExtra("key", temp);
				NetWorkActivity.this.setResult(RESULT_OK, resultIntent);
				finish();
			}
		});
	}

	/**
	 * Detaching the listener first stops setChecked from firing onCheckedChanged again, which
	 * would retry the same failing call.
	 */
	private void restoreDataSwitch(CompoundButton.OnCheckedChangeListener listener, boolean checked) {
		dataSwitch.setOnCheckedChangeListener(null);
		dataSwitch.setChecked(checked);
		dataSwitch.setOnCheckedChangeListener(listener);
	}

	/**
	 * The toast is created only on the first call, with that call's text. Later calls reuse it,
	 * cancel it first only below API 14, then show it and set the new icon and text.
	 */
	private void showToast(int resId, String info) {
		if (toast != null) {
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// API14以下先取消已显示的Toast
				toast.cancel();
			}
		} else {
			toast = TipsToast.create(getApplication().getBaseContext(), info, Toast.LENGTH_LONG);
		}

		toast.show();
		toast.setIconResource(resId);
		toast.setText(info);
	}

	/**
	 * Looks up a public method by name on the manager's runtime class. With args null, the
	 * no-argument overload is found and invoked with no arguments, and its result is unboxed as a
	 * Boolean.
	 */
	public boolean callConnectivityMethodWithArgs(String methodName, Object[] args)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Method method = conMgr.getClass().getMethod(methodName, args == null ? null : new Class[] { args.getClass() });
		return (Boolean) method.invoke(conMgr, args);
	}

	/**
	 * Finds the overload taking one boolean and invokes it with the given value, returning its
	 * result (null for a void method).
	 */
	public Object callConnectivityMethod(String methodName, boolean args) throws IllegalAccessException,
			NoSuchMethodException, InvocationTargetException {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Class cmClass = connectivityManager.getClass();
		Class[] argClasses = new Class[1];
		argClasses[0] = boolean.class;
		Method method = cmClass.getMethod(methodName, argClasses);
		return method.invoke(connectivityManager, args);
	}

	/**
	 * 设置移动数据变成可用网络
	 */
	public final void enableMobileData() {
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reset on each call so an earlier failure does not carry over. Any exception from lookup,
		// access, invocation or the Boolean cast is caught below.
		mobileDataFailed = false;
		try {
			Boolean enabled = callConnectivityMethodWithArgs("getMobileDataEnabled", null);
			// 处于关闭状态
			if (!enabled) {
				// 开启移动数据
				callConnectivityMethod("setMobileDataEnabled", true);
			}
		} catch (Exception e) {
			mobileDataFailed = true;
			e.printStackTrace();
		}
	}

	/**
	 * 设置wifi开关
	 * 
	 * @param wifi
	 */
	public void setWifi(boolean wifi) {
		// The setter is called only when the current state differs from the requested one.
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi) {
			if (!wifiManager.isWifiEnabled()) { // 开wifi
				wifiManager.setWifiEnabled(wifi);
			}
		} else {
			if (wifiManager.isWifiEnabled()) { // 关wifi
				wifiManager.setWifiEnabled(wifi);
			}
		}
	}

	/**
	 * 设置移动数据变成非网络
	 */
	public final void disableMobileData() {
		connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Holds the value passed to setMobileDataEnabled, so the setter is asked to turn data off.
		boolean mobileDataEnabled = false;
		mobileDataFailed = false;
		try {
			Boolean enabled = callConnectivityMethodWithArgs("getMobileDataEnabled", null);
			// 处于开启状态
			if (enabled) {
				// 关闭移动数据
				callConnectivityMethod("setMobileDataEnabled", mobileDataEnabled);
			}
		} catch (Exception e) {
			mobileDataFailed = true;
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		visible = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		visible = true;
		super.onResume();
	}
}
