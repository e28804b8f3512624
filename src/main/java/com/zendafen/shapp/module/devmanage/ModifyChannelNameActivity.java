/*
 * Lets the user rename one channel of a device. onCreate takes the device and channel objects from
 * the static ChannelDetailActivity.channelData, fills the edit box with the channel's current
 * name, and then adds a watcher that keeps the right title-bar button enabled only while the text
 * is valid. Tapping that button sends a "device.Control" rename request through
 * AdkBridge.writeItem and reads the reply string that the call returns. On code 0 the new name is
 * written into the shared channel object, the HomeFragment and DevManageActivity static flags are
 * raised, and the screen finishes. The left button and the back key both unregister from
 * ActivityTracker and finish.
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

public class ModifyChannelNameActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = ModifyChannelNameActivity.class
			.getSimpleName();
	private CustomTitleBar titleBar;
	private ImageView leftButton, rightButton;
	private ClearEditText nameEditText;
	/**
	 * Both objects are nested objects taken from ChannelDetailActivity.channelData in onCreate, so
	 * a name put into channelInfo is seen by anything else that holds channelData; both stay null
	 * when that static is null.
	 */
	private JSONObject devInfo, channelInfo;
	private int flag = 1;

	/**
	 * Sends nothing unless onCreate found both objects. The request has the shape
	 * {"method":"device.Control","params":{"sn","did","cata","act":"rename","params":{"name":newName}}},
	 * where sn comes from the device and did and cata come from the channel.
	 */
	private void renameChannel(String newName) {
		if (devInfo == null)
			return;
		if (channelInfo == null)
			return;

		try {
			JSONObject request = new JSONObject();
			request.put("method", "device.Control");

			JSONObject params = new JSONObject();
			params.put("sn", devInfo.optString("sn"));
			params.put("did", channelInfo.optInt("did"));
			params.put("cata", channelInfo.optString("cata"));
			params.put("act", "rename");

			JSONObject arg = new JSONObject();
			arg.put("name", newName);
			params.put("params", arg);
			request.put("params", params);

			// The bridge is called from the click handler and its reply is parsed directly; a
			// reply that is not valid JSON throws JSONException, which is only printed, so no
			// toast appears and the screen stays open.
			String rsp = AdkBridge.writeItem(request.toString());
			JSONObject rspData = new JSONObject(rsp);
			if (null != rspData) {
				// optInt gives 0 when "code" is absent, so a reply with no code takes the success
				// branch.
				int code = rspData.optInt("code");
				String tips = "";
				if (0 == code) {
					channelInfo.put("name", newName);
					HomeFragment.devListDirty = true;
					DevManageActivity.needReload = true;
					// finish() only schedules the teardown, so the toast below still shows with
					// this activity as its context.
					finish();
					tips = getString(R.string.modify_success);
				} else {
					// The modify_failed format string is filled with the text that
					// ErrorMessageUtil gives for the returned code.
					tips = String.format(
							getString(R.string.modify_failed),
							ErrorMessageUtil.getErrorString(this,
									rspData.optInt("code")));
				}
				AppUtil.showToast(this, tips, Toast.LENGTH_SHORT);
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
	 * Accepts any non-empty text with no space character, so "LivingRoom" passes while "" and
	 * "Living room" fail; only the plain space is checked, so a tab is accepted.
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
	 * The before and on callbacks are passed on to the edit box's own methods of the same name,
	 * and after every edit the save button's enabled state is worked out again from isNameValid.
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
		// The save button starts disabled and is only changed by the watcher.
		rightButton.setEnabled(false);
		nameEditText = (ClearEditText) findViewById(R.id.modify_dev_name_edittext);

		ActivityTracker.addActivity(this);
		if (null != ChannelDetailActivity.channelData) {
			devInfo = ChannelDetailActivity.channelData.optJSONObject("dev");
			channelInfo = ChannelDetailActivity.channelData
					.optJSONObject("channel");

			if (channelInfo != null) {
				nameEditText.setText(channelInfo.optString("name"));
			}
		}

		// The watcher is added after the text is filled in, so filling in the current name does
		// not run it and the button stays disabled until the user's first edit.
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
		// The key is handled here by unregistering and finishing; the method returns false rather
		// than passing the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTracker.removeActivity(this);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Both title-bar buttons share this listener and are told apart by reference.
		if (v == leftButton) {
			ActivityTracker.removeActivity(this);
			finish();
		} else if (v == rightButton) {
			String name = nameEditText.getText().toString();
			renameChannel(name);
		}
	}
}
