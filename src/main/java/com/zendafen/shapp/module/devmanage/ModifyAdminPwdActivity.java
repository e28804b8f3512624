/*
 * Changes a device's admin password for the serial passed in the "sn" extra. Save runs three field
 * checks in order, then sends device.ModifyAdminPass through `AdkBridge.writeItem`. A reply with a
 * nonzero "at" is polled through `handlePasswordResult`, which re-queues handler message 13001
 * every 250 ms until a final code arrives. Code 13024 gets its own old-password message. The
 * screen registers with `ActivityTracker` on create and is removed on destroy, back key or back
 * button.
 */
package com.zendafen.shapp.module.devmanage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyAdminPwdActivity extends BaseActivity implements View.OnClickListener{
	private CustomTitleBar titleBar;
	private ImageView backButton;
	private TextView titleText;

	private ClearEditText oldPwdEditText;
	private ClearEditText newPwdEditText;
	private ClearEditText confirmPwdEditText;
	private Button saveButton;
	private String sn;

	// id of the pending asynchronous request
	private int bindAt;

	/**
	 * Each 13001 tick polls with whatever id `bindAt` holds. `stopPolling` removes queued ticks
	 * but leaves `bindAt` unchanged.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 13001) {
				handlePasswordResult(bindAt);
			}
			return false;
		}
	});
	/**
	 * Code 0 ends polling with a success toast and closes the screen. 13001 queues another check.
	 * Any other code ends polling with a failure toast.
	 */
	private void handlePasswordResult(int at) {
		JSONObject res;
		String text;
		String s = AdkBridge.getAsyncResult(at);
		try {
			res = new JSONObject(s);
			if (res != null) {
				if (res.optInt("code") == 0) {
					stopPolling();
					AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.modify_admin_pwd_success), Toast.LENGTH_LONG);
					finish();
				} else if (res.optInt("code") == 13001) {
					// result not ready yet, poll again
					handler.sendEmptyMessageDelayed(13001, 250);
				} else {
					// 13024 shows the old-password error. Every other code is looked up
					// numerically.
					if(res.optInt("code") == 13024){
						stopPolling();
						text = String.format(getString(R.string.modify_admin_pwd_failed), getString(R.string.old_admin_pwd_error));
					}else{
						stopPolling();
						text = String.format(getString(R.string.modify_admin_pwd_failed), ErrorMessageUtil.getErrorString(ModifyAdminPwdActivity.this, res.optInt("code")));
					}
					AppUtil.showToast(ModifyAdminPwdActivity.this, text, Toast.LENGTH_LONG);
				}
			}
		} catch (JSONException e) {
			// An unparseable result stops polling and shows no toast.
			e.printStackTrace();
			stopPolling();
		}
	}

	/**
	 * Sends the old and new passwords for `sn` in one synchronous `writeItem` call. A failure code
	 * is reported at once without polling.
	 */
	private void changePassword(String oldPwd, String newPwd) {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("method", "device.ModifyAdminPass");
			JSONObject params = new JSONObject();
			params.put("sn", sn);
			params.put("adminPass", oldPwd);
			params.put("newPass", newPwd);
			obj.put("params", params);
			String s = AdkBridge.writeItem(obj.toString());
			JSONObject res = new JSONObject(s);
			String text;
			if (res != null) {
				if(res.optInt("code") == 0){
					// The first check runs immediately rather than after a delay. Code 0 with "at"
					// 0 means the password is already changed.
					if(res.optInt("at") != 0){
						bindAt = res.optInt("at");
						showLoadingDialog();
						handlePasswordResult(bindAt);
					}else{
						AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.modify_admin_pwd_success), Toast.LENGTH_LONG);
						finish();
					}
				}else{
					if(res.optInt("code") == 13024){
						text = String.format(getString(R.string.modify_admin_pwd_failed), getString(R.string.old_admin_pwd_error));
					}else{
						text = String.format(getString(R.string.modify_admin_pwd_failed), ErrorMessageUtil.getErrorString(ModifyAdminPwdActivity.this, res.optInt("code")));
					}
					AppUtil.showToast(ModifyAdminPwdActivity.this, text, Toast.LENGTH_LONG);
				}
			} else {
				text = String.format(getString(R.string.modify_admin_pwd_failed), getString(R.string.data_is_empty));
				AppUtil.showToast(ModifyAdminPwdActivity.this, text, Toast.LENGTH_LONG);
			}
		} catch (JSONException e) {
			// A JSON error here is only logged. No dialog or toast is shown.
			e.printStackTrace();
		}
	}

	private void stopPolling() {
		dismissLoadingDialog();
		handler.removeMessages(13001);
	}

	/**
	 * Each check shows its own toast and returns false. `onClick` short-circuits, so only the
	 * first failing check's message appears.
	 */
	private boolean validateOldPassword() {
		String oldPassword = oldPwdEditText.getText().toString();
		if (oldPassword == null || oldPassword.length() == 0) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.former_admin_pwd_not_null), Toast.LENGTH_LONG);
			return false;
		}
		return true;
	}

	private boolean validateNewPassword() {
		String newPassword = newPwdEditText.getText().toString();
		if (newPassword == null || newPassword.length() == 0) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.new_admin_pwd_not_null), Toast.LENGTH_LONG);
			return false;
		}
		// A space anywhere is rejected, and then fewer than six characters is rejected. For
		// example, "abc12" has length 5 and fails.
		if (newPassword.contains(" ")) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.new_admin_pwd_can_not_has_space), Toast.LENGTH_LONG);
			return false;
		}

		if (newPassword.length() < 6) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.new_admin_pwd_can_not_less_six_num), Toast.LENGTH_LONG);
			return false;
		}

		return true;
	}

	private boolean validateConfirmPassword() {
		String newPassword = newPwdEditText.getText().toString();
		String confirmPassword = confirmPwdEditText.getText().toString();
		if (confirmPassword == null || confirmPassword.length() == 0) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.confirm_pwd_not_null), Toast.LENGTH_LONG);
			return false;
		}

		// The comparison uses the untrimmed texts, while `onClick` sends trimmed values.
		if (!newPassword.equals(confirmPassword)) {
			AppUtil.showToast(ModifyAdminPwdActivity.this, getString(R.string.pwd_inconsistent), Toast.LENGTH_LONG);
			return false;
		}

		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == saveButton) {
			if (!validateOldPassword() || !validateNewPassword() || !validateConfirmPassword()) {
				return;
			}
			changePassword(oldPwdEditText.getText().toString().trim(), newPwdEditText.getText().toString().trim());
		} else if (v == backButton) {
			ModifyAdminPwdActivity.this.finish();
			ActivityTracker.removeActivity(ModifyAdminPwdActivity.this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature is requested before `setContentView`, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_modify_admin_pwd);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_modify_admin_pwd_title);
		// Requires the launching intent to carry extras including "sn". Without extras,
		// `getExtras()` returns null here.
		sn = getIntent().getExtras().getString("sn");
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);
		titleText = titleBar.getTitleBarTitle();
		titleText.setText(getString(R.string.modify_admin_pwd));

		oldPwdEditText = (ClearEditText) findViewById(R.id.old_manage_pwd);
		newPwdEditText = (ClearEditText) findViewById(R.id.new_manage_pwd);
		confirmPwdEditText = (ClearEditText) findViewById(R.id.confirm_manage_pwd);
		saveButton = (Button) findViewById(R.id.btn_save_admin_pwd);
		saveButton.setOnClickListener(this);

		ActivityTracker.addActivity(ModifyAdminPwdActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.removeActivity(ModifyAdminPwdActivity.this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityTracker.removeActivity(ModifyAdminPwdActivity.this);
			ModifyAdminPwdActivity.this.finish();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
