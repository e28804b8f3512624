/*
 * Shows a Wi-Fi gateway's detail page and routes to its settings, contact sharing and unbinding.
 * onStart parses the "data" extra and keeps its inner "data" object as the basic device info.
 * onResume then shows or hides the admin-only rows from that object's "admin" flag, fetches the
 * detail record through AdkBridge.readItem and fills the name, version and update marker from it.
 * The settings and confirm-delete screens receive the detail record, not the basic info. Contact
 * picking and unbinding return through onActivityResult, and a confirmed unbind marks the home and
 * device lists for reload before closing.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.SwipeLinearLayout;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.tormetix.rnadk.AdkBridge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiGwDetailActivity  extends BaseActivity implements View.OnClickListener, SwipeLinearLayout.OnSwipeListener {
    private static final String TAG = "WifiGwDetailActivity";
    private LinearLayout rootLayout;
    private CustomTitleBar titleBar;
    private ImageView backButton;
    private LinearLayout nameLayout; // 网关名
    private ImageView urlImage; // 网关照片
    private TextView nameView;
    private LinearLayout devVersionLayout; // 软件信息
    private TextView devVersionLabel;
    private TextView devVersionView; // 软件信息
    private View newVersionFlag;
    private CommonMenuItem qrcodeShareItem; // 分享二维码
    private CommonMenuItem contactsShareItem; // 分享联系人
    private CommonMenuItem devShareDetailItem; // 分享详情
    private TextView unbindView; // 移除网关
    private View unbindTopLine, unbindBottomLine;
    private SwipeLinearLayout swipeLayout;
    private LinearLayout configIsOpenLayout;
    private TextView configIsOpenLabel;
    private ImageView configSwitchImage; // config is open switch
    private TextView configPwdView; // 设置配网密码

    /**
     * Caller tag from the "sFrom" extra; the value "HomeFragment" hides the unbind row in
     * onResume.
     */
    private String from;
    /**
     * Used both as the contact-picker request code and as the message id cleared from the handler
     * in onPause.
     */
    private static final int REQUEST_CONTACT = 1000;
    /**
     * 0x1001 is 4097, so it does not clash with REQUEST_CONTACT (1000) in onActivityResult.
     */
    private final int REQUEST_UNBIND = 0x1001;

    // json wrapped from intent
    private JSONObject wrapperData;
    // 设备基础信息
    private JSONObject deviceData;
    // 设备详情信息
    private JSONObject detailData;

    /**
     * Reads the picked contact's name and its phone numbers with dashes and spaces removed, and
     * returns one map per kept number with keys "displayName" and "phone". Returns an empty list
     * when the contact has no phone number. The comma-joined number string built here is only
     * logged.
     */
    private ArrayList<HashMap<String, String>> loadContact(Uri uri) {
        String displayName = "";
        String phoneNum = "";

        // 获得选中的联系人
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);

        // Only the first row of the picked contact is read.
        cursor.moveToFirst();

        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        int nameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
        String contactId = cursor.getString(idIndex);
        displayName = cursor.getString(nameIndex);

        // HAS_PHONE_NUMBER holds 1 or 0 in the contacts provider, so this gates the phone query
        // rather than counting numbers.
        int phoneCount = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        ArrayList<HashMap<String, String>> phoneNumbers = new ArrayList<HashMap<String, String>>();

        if (phoneCount > 0) {
            // a contact may has multiple phone numbers
            Cursor phoneCursor = getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                    null,
                    null
            );

            // move to first row
            phoneCursor.moveToFirst();

            // Comma-joined numbers kept so far, used for the duplicate check and the log line.
            String last_phone_number = "";
            do {
                String phone_number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Formatting is removed before comparing, so "138-0000 1111" and "13800001111"
                // count as the same number.
                phone_number = phone_number.replaceAll("-", "");
                phone_number = phone_number.replaceAll(" ", "");

                // The check is a substring test on the joined list: once "12345," is stored, a
                // later "2345" is also skipped because it appears inside it.
                if (!last_phone_number.contains(phone_number)) {
                    last_phone_number += phone_number + ",";

                    HashMap<String, String> phoneMap = new HashMap<String, String>();
                    phoneMap.put("displayName", displayName);
                    phoneMap.put("phone", phone_number);

                    phoneNumbers.add(phoneMap);
                }
            } while (phoneCursor.moveToNext());

            // Drops the trailing comma, so "111,222," becomes "111,222".
            if (!TextUtils.isEmpty(last_phone_number)) {
                phoneNum = last_phone_number.substring(0, last_phone_number.length() - 1);
            } else {
                phoneNum = last_phone_number;
            }

            Log.e(TAG, "联系人：" + displayName + ", 电话号码" + phoneNum);
        }

        return phoneNumbers;
    }

    private void bindContacts(final ArrayList<HashMap<String, String>> contacts) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lyt_activity_gw_wifi_detail);
        rootLayout = (LinearLayout) findViewById(R.id.activity_gateway_detail_lyt);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_gateway_detail_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        nameLayout = (LinearLayout) findViewById(R.id.gateway_detail_name_lyt);
        nameLayout.setOnClickListener(this);
        urlImage = (ImageView) findViewById(R.id.gateway_detail_url_img);
        nameView = (TextView) findViewById(R.id.gateway_detail_name);

        devVersionLayout = (LinearLayout) findViewById(R.id.gateway_detail_dev_version_lyt);
        devVersionLayout.setOnClickListener(this);
        devVersionLabel = (TextView) findViewById(R.id.gateway_detail_dev_version_label);
        devVersionView = (TextView) findViewById(R.id.gateway_detail_dev_version);
        newVersionFlag = findViewById(R.id.gateway_detail_dev_version_new_flag);

        qrcodeShareItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_detail_qrcode_share);
        qrcodeShareItem.setOnClickListener(this);
        contactsShareItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_detail_contacts_share);
        contactsShareItem.setOnClickListener(this);
        devShareDetailItem = (CommonMenuItem) findViewById(R.id.menu_gw_wifi_detail_dev_share_detail);
        devShareDetailItem.setOnClickListener(this);

        unbindView = (TextView) findViewById(R.id.gateway_detail_dev_unbind);
        unbindView.setOnClickListener(this);
        unbindTopLine = findViewById(R.id.gateway_detail_dev_unbind_top_line);
        unbindBottomLine = findViewById(R.id.gateway_detail_dev_unbind_bottom_line);
        swipeLayout = (SwipeLinearLayout) findViewById(R.id.gateway_config_set_swip_lyt);
        swipeLayout.setOnSwipeListener(this);
        // canSwipe is still false at this point; onResume replaces it with the device's admin
        // flag.
        swipeLayout.setIsCanSwip(canSwipe);
        configIsOpenLayout = (LinearLayout) findViewById(R.id.gateway_config_isopen_lyt);
        configIsOpenLabel = (TextView) findViewById(R.id.gateway_config_isopen_label);
        configSwitchImage = (ImageView) findViewById(R.id.gateway_config_isopen_img);
        configSwitchImage.setOnClickListener(this);
        configPwdView = (TextView) findViewById(R.id.gateway_detail_to_set_config_pwd_tv);
        configPwdView.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Parsed in onStart rather than onCreate, so every return to the screen re-reads the
        // extras and rebuilds deviceData before onResume uses it.
        from = getIntent().getStringExtra("sFrom");
        String data = getIntent().getStringExtra("data");

        if (data != null) {
            try {
                wrapperData = new JSONObject(data);
                if (wrapperData != null) {
                    // The extra wraps the device object under "data"; when that key is missing
                    // deviceData stays null and onResume skips all binding and fetching.
                    deviceData = wrapperData.optJSONObject("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (deviceData == null) {
            return;
        }

        // When opened from the home screen, the unbind row and both divider lines are hidden
        // whatever the device type.
        if (TextUtils.equals(from, "HomeFragment")) {
            unbindView.setVisibility(View.GONE);
            unbindTopLine.setVisibility(View.GONE);
            unbindBottomLine.setVisibility(View.GONE);
        } else {
            if (deviceData.optString("type").equals("GW_Wifi")) {
                // For a "GW_Wifi" device the unbind row shows only for admins; its label reads
                // "删除" for admins, and "移除" otherwise.
                unbindView.setVisibility(deviceData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindTopLine.setVisibility(deviceData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindBottomLine.setVisibility(deviceData.optBoolean("admin") ? View.VISIBLE : View.GONE);
                unbindView.setText(deviceData.optBoolean("admin") ? "删除" : "移除");
            }
        }

        // Non-admins get the version row, config switch row and swipe disabled and the two share
        // items hidden; the share-detail label switches between dev_sharing and share_details on
        // the same flag.
        devVersionLayout.setEnabled(deviceData.optBoolean("admin"));
        devVersionLabel.setEnabled(deviceData.optBoolean("admin"));

        if (deviceData.optBoolean("admin")) {
            qrcodeShareItem.setVisibility(View.VISIBLE);
            contactsShareItem.setVisibility(View.VISIBLE);
        } else {
            qrcodeShareItem.setVisibility(View.GONE);
            contactsShareItem.setVisibility(View.GONE);
        }

        configIsOpenLayout.setEnabled(deviceData.optBoolean("admin"));
        configIsOpenLabel.setEnabled(deviceData.optBoolean("admin"));
        configSwitchImage.setEnabled(deviceData.optBoolean("admin"));
        swipeLayout.setIsCanSwip(deviceData.optBoolean("admin"));
        devShareDetailItem.setLabelText(getString(deviceData.optBoolean("admin") ? R.string.dev_sharing : R.string.share_details));


        // Runs on every resume, so coming back from settings refreshes the name and version;
        // readItem is called directly here and its reply used at once.
        requestDeviceDetail();

        updateDetailViews();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only messages whose what equals REQUEST_CONTACT are dropped here; onDestroy clears
        // everything left on the handler.
        handler.removeMessages(REQUEST_CONTACT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_UNBIND: { // 删除网关返回
                // 1000 is the confirm screen's success code; the two dirty flags make the home
                // list and device list reload, then this page closes.
                if (resultCode == 1000) {
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    finish();
                }
                break;
            }
            case REQUEST_CONTACT: { // pick contact
                // Without an intent there is no contact URI to read.
                if (data == null) {
                    return;
                }
                ArrayList<HashMap<String, String>> contacts = loadContact(data.getData());

                // An empty list means the contact has no phone number, which is reported with a
                // toast.
                if (contacts.size() > 0) {
                    bindContacts(contacts);
                } else {
                    AppUtil.showToast(WifiGwDetailActivity.this, getString(R.string.selected_contact_no_legal_phone_number), Toast.LENGTH_LONG);
                }
                break;
            }
        }
    }

    // 请求网关，传感器的详情
    private void requestDeviceDetail() {
        if (deviceData == null) {
            return;
        }

        try {
            // Builds {"method":"device.GetDetailInfo","params":{"sn":...,"serve":...}}, taking
            // both values from the basic device info.
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("method", "device.GetDetailInfo");
            JSONObject params = new JSONObject();
            params.put("sn", deviceData.optString("sn"));
            params.put("serve", deviceData.optString("serve"));
            jsonRequest.put("params", params);

            String result = AdkBridge.readItem(jsonRequest.toString());
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject != null) {
                int errId = jsonObject.optInt("code");
                // A code of 0 stores the reply's "data" object as detailData; any other code is
                // turned into text by ErrorMessageUtil and shown, leaving detailData as it was.
                if (errId == 0) {
                    detailData = jsonObject.optJSONObject("data");
                } else {
                    String message = String.format(getString(R.string.get_dev_detail_failed), ErrorMessageUtil.getErrorString(this, errId));
                    AppUtil.showToast(this, message, Toast.LENGTH_LONG);
                }
            } else {
                String message = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.data_is_empty));
                AppUtil.showToast(this, message, Toast.LENGTH_LONG);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            String message = String.format(getString(R.string.get_dev_detail_failed), getString(R.string.abnormal_data_processing));
            AppUtil.showToast(this, message, Toast.LENGTH_LONG);
        }
    }

    private void updateDetailViews() {
        // Nothing is drawn until a detail fetch has succeeded at least once.
        if (detailData == null) {
            return;
        }

        nameView.setText(detailData.optString("name"));
        devVersionView.setText(detailData.optString("version"));
        // The new-version marker shows only when "isCanUpdate" is true.
        newVersionFlag.setVisibility(detailData.optBoolean("isCanUpdate") ? View.VISIBLE : View.GONE);

        // Runs after the admin checks in onResume, so once details are loaded the config switch
        // ends up disabled for every user.
        configSwitchImage.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == nameLayout) { // 网关详情
            // The tap is ignored until details load, and the settings screen gets the detail
            // record rather than the basic device info.
            if (detailData == null) {
                return;
            }
            Intent intent = new Intent(this, WifiGwSettingsActivity.class);
            intent.putExtra("data", detailData.toString());
            startActivity(intent);
        } else if (v == qrcodeShareItem) { // 二维码分享
        } else if (v == contactsShareItem) { // 联系人分享
            try {
                // Caught broadly so a device with no contact picker shows a toast instead of
                // crashing.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CONTACT);
            } catch (Exception e) {
                AppUtil.showToast(this, getString(R.string.read_contact_exceptions), Toast.LENGTH_LONG);
                e.printStackTrace();
            }
        } else if (v == devShareDetailItem) { // 分享详情
        } else if (v == unbindView) { // 解绑按鈕
            if (detailData != null) {
                Intent intent = new Intent(this, ConfirmDeleteActivity.class);
                intent.putExtra("data", detailData.toString());
                // Tells ConfirmDeleteActivity the request came from the gateway detail page; its
                // answer comes back under REQUEST_UNBIND.
                intent.putExtra("iPageFrom", 1); // 1：网关详情界面来的
                startActivityForResult(intent, REQUEST_UNBIND);
            }
        } else if (v == devVersionLayout) {
            if (detailData == null) {
                return;
            }
            // Offline gateways get a toast and stop here; online ones reach the end of this branch
            // with no further action.
            if (!detailData.optBoolean("online")) {
                AppUtil.showToast(this, "网关离线，无法升级", Toast.LENGTH_SHORT);
                return;
            }
        } else if (v == configSwitchImage) { // 切换配网密码状态
        } else if (v == configPwdView) { // 配网密码设置
        }
    }

    /**
     * The callback handles no message and returns false, so the handler only matters for the
     * removals in onPause and onDestroy.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            return false;
        }
    });

    // 是否可以滑动切换配网状态
    private boolean canSwipe = false;
    /**
     * Whatever the swipe reports, the layout is scrolled to state 1.
     */
    @Override
    public void onSwipe(SwipeLinearLayout swipeLly, boolean canSwip) {
        swipeLly.scrollToState(1);
    }
}
