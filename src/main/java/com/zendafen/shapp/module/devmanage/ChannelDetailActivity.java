/*
 * Shows one channel of a device: its name, an icon loaded into qrCodeImage, and sharing rows whose
 * visibility follows the device's "admin" flag. onCreate parses the "data" extra into the static
 * channelData and the per-instance screenData, then splits it into the "dev" and "channel"
 * objects. onResume uses those to set the sharing rows and draw the channel. Tapping the name
 * opens ChannelSettingsActivity with this screen's data. Request 0x1001 answered with result
 * 0x03E8 marks the home and device lists dirty and closes the screen, and a contact picked under
 * request 1000 is read into phone-number maps by readContacts.
 */
package com.zendafen.shapp.module.devmanage;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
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
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.SwipeLinearLayout;
import com.zendafen.shapp.module.main.fragment.HomeFragment;
import com.tormetix.ResultCallback;
import com.tormetix.image.ImageCache;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelDetailActivity extends BaseActivity implements View.OnClickListener, SwipeLinearLayout.OnSwipeListener {

    private static final String logTag = ChannelDetailActivity.class.getSimpleName();

    /**
     * This is matched in the default branch of onActivityResult. Its value 1000 differs from the
     * 0x1001 (4097) case, so the two requests cannot collide.
     */
    private static int pickContactRequest = 1000;

    private CustomTitleBar titleBar;
    private ImageView backButton;
    private ImageView qrCodeImage;
    private TextView nameText;
    private LinearLayout nameLayout;
    private CommonMenuItem qrcodeShareItem, contactsShareItem;
    private CommonMenuItem devShareDetailItem;

    private JSONObject devInfo;
    private JSONObject channelInfo;

    /**
     * This field is static, so it is shared by all instances and read by the settings and rename
     * screens. The last onCreate that parses data overwrites it, and onClick sets it back to
     * screenData before opening settings.
     */
    public static JSONObject channelData;
    /** This screen's own parsed data. */
    private JSONObject screenData;

    private String fromSource;
    /**
     * Holds the same value as the literal 0x1001 case in onActivityResult.
     */
    private final int qrRequestCode = 0x1001;

    private String pendingValue = "";

    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            return false;
        }
    });

    /**
     * Reads the single contact at uri and returns one map per distinct phone number, each holding
     * "displayName" and "phone". An empty list means the contact has no phone number.
     */
    private ArrayList<HashMap<String, String>> readContacts(Uri uri) {
        //得到ContentResolver对象
        ContentResolver cResolver = this.getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cResolver.query(uri, null, null, null, null);
        // The query is expected to return a cursor with at least one row, and only that first row
        // is read.
        cursor.moveToFirst();
        //取得contact_id
        int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
        //取得联系人名字
        int displayNameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

        String contact_id = cursor.getString(idColumn);
        String contact_name = cursor.getString(displayNameColumn);

        String contactNumber = "";
        //取得电话号码
        ArrayList<HashMap<String, String>> contacts = new ArrayList<>();

        int hasPhone = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
        if (hasPhone > 0) {
            // Phone rows are selected by placing the contact id directly into the selection text.
            Cursor phone = cResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id,
                    null, null);
            phone.moveToFirst();
            do {
                String phoneNumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Dashes and spaces are stripped, so "12-34 5" becomes "12345".
                phoneNumber = phoneNumber.replaceAll("-","").replaceAll(" ","");
                // Duplicates are detected by a substring test on the comma-joined list, so a
                // number contained in one already added is skipped too. For example, with "12345,"
                // stored, "234" is dropped.
                if (!contactNumber.contains(phoneNumber)) {
                    contactNumber = contactNumber + phoneNumber + ",";
                    HashMap<String, String> contact = new HashMap<>();
                    contact.put("displayName", contact_name);
                    contact.put("phone", phoneNumber);
                    contacts.add(contact);
                }
            } while (phone.moveToNext());
            // Trims the trailing comma, so the log shows for example "111,222" rather than
            // "111,222,".
            if (!TextUtils.isEmpty(contactNumber))
                contactNumber = contactNumber.substring(0, contactNumber.length() - 1);
            //拼接成字符串，以，隔开
            Log.e(logTag, "联系人：" + contact_name + ", 电话号码" + contactNumber);
        }
        return contacts;
    }

    private void handleContacts(ArrayList<HashMap<String, String>> contacts) {

    }

    /**
     * Sets the name, then loads the channel's "icon" into qrCodeImage; with an empty icon the
     * image keeps its layout default. The drawable can arrive at once from loadDrawable or later
     * through the callback with id 0, and either path sets it. Exceptions from loading are only
     * printed.
     */
    private void refreshChannelView() {
        if (this.channelInfo == null) return;
        nameText.setText(channelInfo.optString("name"));
        if (TextUtils.isEmpty(channelInfo.optString("icon"))) return;
        try {
            Drawable drawable = ImageCache.loadDrawable(this, channelInfo.optString("icon"), new ResultCallback() {
                @Override
                public void onResult(int i, Object o) {
                    switch (i) {
                        case 0 :
                            Drawable drawable = (Drawable) o;
                            if (drawable != null) {
                                qrCodeImage.setImageDrawable(drawable);
                            }
                            break;
                    }
                }
            });
            if (drawable != null) {
                qrCodeImage.setImageDrawable(drawable);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateShareItems() {

    }

    @Override
    public void onSwipe(SwipeLinearLayout swipeLinearLayout, boolean b) {
        // Every swipe, in either direction, is answered by scrolling to state 1, whatever b says.
        swipeLinearLayout.scrollToState(1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0x1001 : {
                // Result 0x03E8 (1000) raises the reload flags on the home and device-manage
                // screens and closes this one. Any other result code leaves this screen open.
                if (resultCode == 0x03E8) {
                    HomeFragment.devListDirty = true;
                    DevManageActivity.needReload = true;
                    finish();
                }
                break;
            }
            default: {
                // resultCode is not checked here. A null Intent returns early, and a contact with
                // no usable number shows the no-legal-number toast.
                if (requestCode == pickContactRequest) {
                    if (data == null) return;
                    Uri uri = data.getData();
                    ArrayList<HashMap<String, String>> contacts = this.readContacts(uri);
                    if (contacts.size() > 0) {
                        this.handleContacts(contacts);
                    } else {
                        AppUtil.showToast(this, getString(R.string.selected_contact_no_legal_phone_number), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.finish();
        } else if (v == nameLayout) {
            channelData = screenData;
            Intent intent = new Intent(this, ChannelSettingsActivity.class);
            intent.putExtra("data", channelData.toString());
            startActivity(intent);
        } else if (v == qrcodeShareItem) {

        } else if (v == contactsShareItem) {

        } else if (v == devShareDetailItem) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_channel_detail);

        titleBar = (CustomTitleBar)findViewById(R.id.activity_channel_detail_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        nameLayout = (LinearLayout)findViewById(R.id.channel_detail_name_lyt);
        nameLayout.setOnClickListener(this);

        this.qrCodeImage = (ImageView)findViewById(R.id.channel_detail_url_img);
        this.nameText = (TextView)findViewById(R.id.channel_detail_name);

        qrcodeShareItem = (CommonMenuItem)findViewById(R.id.menu_channel_detail_qrcode_share);
        qrcodeShareItem.setOnClickListener(this);
        contactsShareItem = (CommonMenuItem)findViewById(R.id.menu_channel_detail_contacts_share);
        contactsShareItem.setOnClickListener(this);
        devShareDetailItem = (CommonMenuItem)findViewById(R.id.menu_channel_detail_dev_share_detail);
        devShareDetailItem.setOnClickListener(this);

        fromSource = getIntent().getStringExtra("sFrom");
        String data = getIntent().getStringExtra("data");
        // Without a "data" extra, channelData keeps whatever an earlier instance stored, and
        // devInfo and channelInfo stay null, so onResume returns at once.
        if (data != null) {
            try {
                this.channelData = new JSONObject(data);
                screenData = channelData;

                if (channelData != null) {
                    // optJSONObject returns null when "dev" or "channel" is missing or is not an
                    // object; onResume and refreshChannelView then treat that part as nothing to
                    // show.
                    this.devInfo = channelData.optJSONObject("dev");
                    this.channelInfo = channelData.optJSONObject("channel");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every pending message and callback, so nothing queued on messageHandler runs
        // after the activity is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes only messages whose what equals pickContactRequest (1000).
        messageHandler.removeMessages(pickContactRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing is refreshed without device data. The share rows are set only when channel data
        // is also present. Admins see both share rows and the dev_sharing label. Others have both
        // rows hidden and see share_details. refreshChannelView then runs on every resume.
        if (devInfo == null) return;

        if (channelInfo != null) {
            this.qrcodeShareItem.setVisibility((devInfo.optBoolean("admin")) ? View.VISIBLE : View.GONE);
            this.contactsShareItem.setVisibility((devInfo.optBoolean("admin")) ? View.VISIBLE : View.GONE);
            this.devShareDetailItem.setLabelText(getString((devInfo.optBoolean("admin")) ? R.string.dev_sharing : R.string.share_details));
        }

        updateShareItems();
        refreshChannelView();
    }
}
