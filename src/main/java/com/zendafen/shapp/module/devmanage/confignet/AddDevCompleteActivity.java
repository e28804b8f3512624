/*
 * Final screen of the add-device flow: it shows the new device's SN as its default name and lets
 * the user rename it. The SN arrives as the "SN" extra. The edit icon swaps the name label for an
 * editor, and the OK button sends a "device.Control" rename request through AdkBridge.writeItem,
 * then reads "code" from the reply. On rename success, on the back key and on the title bar back
 * button, it closes the earlier flow screens through ActivityStack. On success and on the title
 * bar back button it also sets HomeFragment.devListDirty and DevManageActivity.needReload so the
 * device lists reload.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomRightTvTitleBar;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevCompleteActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = "AddDevCompleteActivity";

    // 标题栏
    private CustomRightTvTitleBar titleBar;
    //返回按钮
    private ImageView leftButton;

    private ImageView image;
    private LinearLayout nameLayout;
    private TextView nameText;
    private ImageView editImage;
    private ClearEditText nameEdit;

    private Button okButton;

    //设备ＳＮ
    private String sn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_dev_complete);

        //添加到Activity栈中管理
        ActivityStack.getInstance().addActivity(this);

        //view init
        titleBar    = (CustomRightTvTitleBar)   findViewById(R.id.activity_add_dev_complete_title);
        leftButton  = titleBar.getTitleBarLeft();

        nameLayout = (LinearLayout) findViewById(R.id.add_dev_complete_name_lyt);
        nameText = (TextView) findViewById(R.id.add_dev_complete_name);
        nameEdit = (ClearEditText) findViewById(R.id.add_dev_complete_name_edit);

        leftButton.setOnClickListener(this);

        image = (ImageView) findViewById(R.id.add_dev_complete_img);
        editImage = (ImageView) findViewById(R.id.add_dev_complete_name_edit_img);
        editImage.setOnClickListener(this);

        okButton = (Button) findViewById(R.id.add_dev_complete_btn_ok);
        okButton.setOnClickListener(this);

        // Also registered with ActivityTracker. onDestroy and both back paths remove it again.
        ActivityTracker.addActivity(this);

        sn = getIntent().getStringExtra("SN");
        // Concatenating with an empty string makes a missing SN display as the text "null" in both
        // the label and the editor.
        nameText.setText("" + sn);
        nameEdit.setText("" + sn);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 关闭添加设备相关页面
     */
    private void finishActivities() {
        // Closes the scanner and the Wi-Fi, tips and timer screens by class, so leaving this
        // screen does not fall back into the finished flow.
        ActivityStack.getInstance().finishActivityByClass(MipcaActivityCapture.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1NetConfigActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1TipsActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep1NetConfigTimerActivity.class);
        ActivityStack.getInstance().finishActivityByClass(AddDevStep2YunConfigTimerActivity.class);
    }

    @Override
    public void onClick(View view) {
        if (view == leftButton) {
            // The reload flags are set even when the user leaves without renaming, because the
            // device was already bound before this screen opened.
            HomeFragment.devListDirty = true;
            DevManageActivity.needReload = true;

            finishActivities();
            ActivityTracker.removeActivity(this);
            finish();
        } else if (view == editImage) {
            nameLayout.setVisibility(View.GONE);
            nameEdit.setVisibility(View.VISIBLE);
            // The editor becomes touch-focusable only now, so the keyboard targets it only after
            // the edit icon is pressed.
            nameEdit.setFocusableInTouchMode(true);
            nameEdit.requestFocus();
            int len = nameEdit.getText().length();
            // Puts the cursor after the existing text; for example, a 12-character SN gives
            // selection 12.
            nameEdit.setSelection(len);
        } else if (view == okButton) {
            HomeFragment.devListDirty = true;
            DevManageActivity.needReload = true;

            String newname = nameEdit.getText().toString();
            // An empty name shows a toast and sends nothing. A non-empty name with no SN does
            // nothing at all.
            if (TextUtils.isEmpty(newname)) {
                AppUtil.showToast(this, "请输入设备名称", Toast.LENGTH_LONG);
            } else if (!TextUtils.isEmpty(sn)) {
                renameDevice(newname);
            }
        }
    }

    /**
     * 给指定的设备命名
     */
    private void renameDevice(final String newname) {
        // Repeats the caller's checks so the method cannot send a request with no SN or no name.
        if (TextUtils.isEmpty(sn) || TextUtils.isEmpty(newname)) {
            return;
        }

        try {
            JSONObject postObj = new JSONObject();
            postObj.put("method", "device.Control");

            JSONObject params = new JSONObject();
            params.put("sn", sn);
            params.put("did", -1);
            params.put("cata", "IPC");
            params.put("act", "rename");

            JSONObject actParams = new JSONObject();
            actParams.put("name", newname);

            params.put("params", actParams);
            postObj.put("params", params);

            // writeItem runs on the UI thread inside the click handler, and its string reply is
            // parsed at once. A reply that is not JSON throws, and the exception is only printed,
            // so the user sees no message.
            String retStr = AdkBridge.writeItem(postObj.toString());
            JSONObject retObj = new JSONObject(retStr);

            if (retObj == null) {
                AppUtil.showToast(this, String.format(getString(R.string.modify_failed), getString(R.string.data_is_empty)), Toast.LENGTH_SHORT);
                return;
            }

            // A reply without "code" reads as 0 and therefore counts as success.
            int ret = retObj.optInt("code");
            if (ret == 0) {
                HomeFragment.devListDirty = true;
                DevManageActivity.needReload = true;

                AppUtil.showToast(this, getString(R.string.modify_success), Toast.LENGTH_SHORT);
                // On success this screen and the flow screens close together. On failure the
                // screen stays open with a toast, so the user can try another name.
                finishActivities();
                this.finish();

            } else {
                AppUtil.showToast(this, String.format(getString(R.string.modify_failed), ErrorMessageUtil.getErrorString(this, ret)), Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the flow like the title bar button does, but it does not set the
        // reload flags. super.onKeyDown is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivities();
            ActivityTracker.removeActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
