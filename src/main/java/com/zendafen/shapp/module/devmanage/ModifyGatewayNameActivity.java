/*
 * Lets the user rename a device whose JSON arrives as the "data" intent extra. onCreate parses
 * that extra into devInfo, fills the edit box with its "name", and then adds a watcher that
 * enables the right title-bar button only for non-empty text with no space. Tapping the button
 * sends "device.ModifyName" with the serial and the new name through AdkBridge.writeItem. On code
 * 0 it raises the HomeFragment and DevManageActivity static flags and finishes; devInfo is parsed
 * locally and is not updated with the new name.
 */
package com.zendafen.shapp.module.devmanage;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

public class ModifyGatewayNameActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ModifyGatewayNameActivity.class
			.getSimpleName();
	private CustomTitleBar titleBar;
	private ImageView leftButton, rightButton;
	private ClearEditText nameEditText;
	/**
	 * Parsed from the intent string, so it is this screen's own object; it is null when the extra
	 * is missing, empty or not valid JSON.
	 */
	private JSONObject devInfo;

	/**
	 * Only reached when devInfo is non-null, because onClick checks this. The request has the
	 * shape {"method":"device.ModifyName","params":{"sn","name"}}.
	 */
	private void renameGateway(String newName) {
		try {
			JSONObject request = new JSONObject();
			request.put("method", "device.ModifyName");

			JSONObject params = new JSONObject();
			params.put("sn", devInfo.optString("sn"));
			params.put("name", newName);
			request.put("params", params);

			String rsp = AdkBridge.writeItem(request.toString());
			// A reply that is not valid JSON throws and is only printed in the catch below, so the
			// user gets no toast.
			JSONObject rspData = new JSONObject(rsp);
			String tips = "";
			if (!(null != rspData)) {
				tips = String.format(getString(R.string.modify_failed),
						getString(R.string.data_is_empty));
				AppUtil.showToast(this, tips, Toast.LENGTH_LONG);
				return;
			}
			// The -1000 default means a reply with no "code" field counts as a failure rather than
			// a success.
			if (rspData.optInt("code", -1000) == 0) {
				tips = getString(R.string.modify_success);
				// Success shows a short toast before finishing, while both failure paths use a
				// long toast.
				AppUtil.showToast(this, tips, Toast.LENGTH_SHORT);
				HomeFragment.devListDirty = true;
				DevManageActivity.needReload = true;
				finish();
			} else {
				tips = String.format(
						getString(R.string.modify_failed),
						ErrorMessageUtil.getErrorString(this,
								rspData.optInt("code")));
				AppUtil.showToast(this, tips, Toast.LENGTH_LONG);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rejects an empty name and any name containing a space, for example "Hall 2"; other
	 * whitespace such as a tab is accepted.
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
	 * The before and on callbacks are forwarded to the edit box itself, and after every change the
	 * save button is enabled or disabled from isNameValid.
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
		// The button stays disabled until an edit makes the watcher re-check the text.
		rightButton.setEnabled(false);
		nameEditText = (ClearEditText) findViewById(R.id.modify_dev_name_edittext);
		ActivityTracker.addActivity(this);
		try {
			String jString = getIntent().getStringExtra("data");
			// A missing or empty extra leaves devInfo null: the box stays blank and the save
			// button does nothing.
			if (!TextUtils.isEmpty(jString)) {
				devInfo = new JSONObject(jString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (devInfo != null) {
			nameEditText.setText(devInfo.optString("name"));
		}

		// The watcher is registered after setText, so filling in the stored name does not enable
		// the button.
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
		// Back unregisters from ActivityTracker and finishes here instead of calling the
		// superclass handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTracker.removeActivity(this);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			ActivityTracker.removeActivity(this);
			finish();
		} else if (v == rightButton) {
			// Guards renameGateway, which reads devInfo without checking it.
			if (devInfo != null) {
				String name = nameEditText.getText().toString();
				renameGateway(name);
			}
		}
	}
}
