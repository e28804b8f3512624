/*
 * Lets the user rename the device held in the static IPCDetailActivity.deviceDetail. onCreate
 * fills the edit box from that object's "name" and then adds a watcher that enables the right
 * title-bar button only for non-empty text with no space. Tapping the button sends a
 * "device.Control" rename request through AdkBridge.writeItem. On code 0 the new name is written
 * back into deviceDetail, the HomeFragment and DevManageActivity static flags are raised, and the
 * screen finishes.
 */
package com.zendafen.shapp.module.devmanage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyIPCNameActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ModifyIPCNameActivity.class
			.getSimpleName();
	private CustomTitleBar titleBar;
	private ImageView leftButton, rightButton;
	private ClearEditText nameEditText;
	private int flag = 1;

	/**
	 * The static deviceDetail is read again on each tap, so it must still be set when the button
	 * is pressed; if it is null the method returns without any request or toast.
	 */
	private void renameIPC(String newName) {
		if (IPCDetailActivity.deviceDetail == null) {
			return;
		}
		try {
			JSONObject request = new JSONObject();
			request.put("method", "device.Control");

			JSONObject params = new JSONObject();
			params.put("sn", IPCDetailActivity.deviceDetail.optString("sn"));
			// did is fixed at -1 here, while sn and cata are taken from the device object.
			params.put("did", -1);
			params.put("cata", IPCDetailActivity.deviceDetail.optString("cata"));
			params.put("act", "rename");

			JSONObject arg = new JSONObject();
			arg.put("name", newName);
			params.put("params", arg);
			request.put("params", params);

			String rsp = AdkBridge.writeItem(request.toString());
			// A reply that is not valid JSON goes to the catch below and is only printed.
			JSONObject rspData = new JSONObject(rsp);
			if (null != rspData) {
				// optInt returns 0 when "code" is missing, so such a reply is treated as a
				// success.
				int code = rspData.optInt("code");
				String tips = "";
				if (code == 0) {
					tips = getString(R.string.modify_success);
					AppUtil.showToast(this, tips, Toast.LENGTH_SHORT);
					// The name is written into the shared static object, so IPCDetailActivity and
					// anything else reading deviceDetail see the new name.
					IPCDetailActivity.deviceDetail.put("name", newName);
					HomeFragment.devListDirty = true;
					DevManageActivity.needReload = true;
					// finish() does not end the activity at once, so the toast shown above stays
					// valid.
					finish();
				} else {
					tips = String.format(
							getString(R.string.modify_failed),
							ErrorMessageUtil.getErrorString(this,
									rspData.optInt("code")));
					AppUtil.showToast(this, tips, Toast.LENGTH_SHORT);
				}
			} else {
				String tips = String.format(getString(R.string.modify_failed),
						getString(R.string.data_is_empty));
				AppUtil.showToast(this, tips, Toast.LENGTH_SHORT);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only for non-empty text with no space character; for example "Cam1" passes and
	 * "Cam 1" fails.
	 */
	private boolean isNameValid() {
		String name = nameEditText.getText().toString();
		if (name != null) {
			if (name.length() == 0) {
				return false;
			}
			if (name.contains(" ")) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Forwards the before and on callbacks to the edit box, then after each change sets the save
	 * button's enabled state from isNameValid.
	 */
	private void addNameWatcher() {
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				nameEditText.onTextChanged(s, start, before, count);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				nameEditText.beforeTextChanged(s, start, count, after);
			}

			@Override
			public void afterTextChanged(Editable s) {
				rightButton.setEnabled(isNameValid());
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_modify_dev_name);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_modify_dev_name_title);
		leftButton = titleBar.getTitleBarLeft();
		leftButton.setOnClickListener(this);
		rightButton = titleBar.getTitleBarRight();
		rightButton.setOnClickListener(this);
		// The button is disabled from the start, and only the watcher enables it.
		rightButton.setEnabled(false);
		nameEditText = (ClearEditText) findViewById(R.id.modify_dev_name_edittext);

		ActivityTracker.addActivity(this);
		// When deviceDetail is null the box stays empty and a later tap on save sends nothing.
		if (null != IPCDetailActivity.deviceDetail) {
			nameEditText.setText(IPCDetailActivity.deviceDetail
					.optString("name"));
		}

		// Added after the text is filled in, so filling in the name does not trigger validation;
		// the user must edit once to enable saving.
		addNameWatcher();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back unregisters and finishes, and returns false without calling the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTracker.removeActivity(this);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both title-bar buttons use this listener and are matched by reference.
		if (v == leftButton) {
			ActivityTracker.removeActivity(this);
			finish();
		} else if (v == rightButton) {
			String name = nameEditText.getText().toString();
			renameIPC(name);
		}
	}
}
