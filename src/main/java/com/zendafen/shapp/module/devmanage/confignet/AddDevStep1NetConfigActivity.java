/*
 * First step of adding a device over Wi-Fi. It shows the SSID the phone is connected to and takes
 * the Wi-Fi password. The SN and RC extras are forwarded unchanged to AddDevStep1TipsActivity,
 * together with the SSID and password. The static MipcaActivityCapture.linkMode chooses the title
 * bar: with mode 1 a right button offers wired adding, which sets linkMode to 2 and opens the same
 * tips screen without Wi-Fi extras. The back button and the wired path finish this screen; the
 * Wi-Fi path leaves it open.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.util.ActivityTracker;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.customview.ClearEditText;
import com.zendafen.shapp.customview.CustomRightTvTitleBar;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

/**
 * Description: 添加设备 1)
 */
public class AddDevStep1NetConfigActivity extends BaseActivity implements View.OnClickListener {
    // 标题栏
    private CustomRightTvTitleBar titleBar;

    //返回按钮
    private ImageView leftButton;
    //有线入网
    private TextView rightButton;

    //WiFi提示文字
    private TextView wifiText;

    //连接链接
    private TextView wifiLink;

    //wifi密码编辑框
    private ClearEditText pwdEdit;

    //密码输入框可见性按钮
    private ImageView pwdVisibleButton;
    /**
     * True while the password is shown in clear text. It starts false to match the masked input,
     * and each press of pwdVisibleButton flips it.
     */
    private boolean pwdVisible = false;

    //手机当前接入WIFI信息
    private WifiInfo wifiInfo;

    private String sn;
    private String rc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_add_dev_net_config);

        //添加到Activity栈中管理
        ActivityStack.getInstance().addActivity(this);

        //view init
        titleBar    = (CustomRightTvTitleBar)   findViewById(R.id.activity_add_dev_net_config_title);
        leftButton  = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);

        rightButton = titleBar.getTitleBarRight();

        wifiText    = (TextView)    findViewById(R.id.add_dev_step1_wifi);
        wifiLink    = (TextView)    findViewById(R.id.add_dev_step1_wifi_link);
        wifiLink.setOnClickListener(this);

        pwdVisibleButton = (ImageView)  findViewById(R.id.add_dev_step1_wifi_pwd_is_visible);
        pwdVisibleButton.setOnClickListener(this);
        pwdEdit = (ClearEditText)   findViewById(R.id.add_dev_step1_wifi_pwd);

        this.sn = this.getIntent().getStringExtra("SN");
        this.rc = this.getIntent().getStringExtra("RC");

        WifiManager wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();

        // 手机WIFI信息
        wifiInfo = ((WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        if (wifiInfo != null) {
            wifiText.setText(String.format(getString(R.string.wifi_ssid), wifiInfo.getSSID().replaceAll("\"", "")));
        }

        //根据模式确定显示方式
        if (MipcaActivityCapture.linkMode == 1) {
            //有线添加
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(getString(R.string.wired_add));
            // The listener is set only in mode 1, so in other modes the hidden button never
            // reaches onClick.
            rightButton.setOnClickListener(this);
        } else {
            rightButton.setVisibility(View.GONE);
        }

        ActivityTracker.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从Activity栈中移除
        ActivityStack.getInstance().finishActivity(this);
        // Leaves ActivityTracker here as well, since the back key path only finishes the activity.
        ActivityTracker.removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The back button branch falls through to the finish call at the end of onClick.
        if (view == this.leftButton) {
            ActivityTracker.removeActivity(this);
        } else if (view == this.wifiLink) {
            // The checks run in order, first an empty SN and then an empty SSID. Either one shows
            // a toast and keeps the screen open.
            if (TextUtils.isEmpty(sn)) {
                int errId = R.string.sn_cannot_be_empty;
                AppUtil.showToast(this, getString(errId), Toast.LENGTH_SHORT);
                return;
            }

            //判断是否有连上的wifi
            if (TextUtils.isEmpty(wifiInfo.getSSID())) {
                int errId = R.string.ssid_is_empty;
                AppUtil.showToast(this, getString(errId), Toast.LENGTH_SHORT);
                return;
            }

            //跳转到下一个界面
            Intent intent = new Intent(this, AddDevStep1TipsActivity.class);
            intent.putExtra("SN", sn);
            intent.putExtra("RC", rc);
            intent.putExtra("SSID", wifiInfo.getSSID().replaceAll("\"", ""));
            // The password is passed exactly as typed and may be empty.
            intent.putExtra("WiFiPwd", pwdEdit.getText().toString());
            startActivity(intent);
            // Returning keeps this screen on the stack while the tips screen runs, unlike the
            // wired path, which finishes it.
            return;
        } else if (view == pwdVisibleButton) {
            if (pwdVisible) {
                pwdVisible = false;
                pwdVisibleButton.setImageResource(R.drawable.common_icon_closeeye);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                pwdVisible = true;
                pwdVisibleButton.setImageResource(R.drawable.common_icon_openeye);
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            return;
        } else if (view == rightButton) {
            //跳转到有线添加界面
            MipcaActivityCapture.linkMode = 2;
            Intent intent = new Intent(this, AddDevStep1TipsActivity.class);
            intent.putExtra("SN", sn);
            intent.putExtra("RC", rc);
            startActivity(intent);
        } else {
            // Clicks from any other view return without finishing.
            return;
        }

        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves ActivityTracker and finishes only this screen; the other flow screens stay
        // open.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityTracker.removeActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
