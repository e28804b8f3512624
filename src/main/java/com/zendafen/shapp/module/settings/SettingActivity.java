/*
 * Settings hub screen: onCreate binds every menu row, the about row and the exit button to one
 * onClick, which either opens a sub-settings activity, toggles the room column preference, or
 * starts logout. Row values come from PreferenceUtil keys. Language and font scale are read once
 * at creation, and the room column is read on each resume. Logout goes through a confirm dialog
 * whose positive button sends a "user.Logout" JSON request through AdkBridge and, on code 0, opens
 * the login screen and closes this activity and the main one.
 */
package com.zendafen.shapp.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.user.LoginActivity;
import com.tormetix.rnadk.AdkBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = SettingActivity.class.getSimpleName();

    private CustomTitleBar titleBar;
    private ImageView backButton;
    private CommonMenuItem alarmNoticeItem;
    private TextView exitButton;
    private CommonMenuItem devColumnItem;
    private CommonMenuItem fontSizeItem;
    private CommonMenuItem videoLinkItem;
    private LinearLayout aboutLayout;
    private TextView aboutFlag;
    private CommonMenuItem languageItem;
    private CommonMenuItem themeItem;

    /**
     * The layout is inflated with SkinManager's inflater and set on the dialog before
     * getContentView() is used to look up the title and the two buttons.
     */
    private void showLogoutDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        View layout = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm, null);
        dialog.setContentView(layout);
        View view = dialog.getContentView();

        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_title);
        TextView positiveButton = (TextView) view.findViewById(R.id.dialog_confirm_positive);
        TextView negativeButton = (TextView) view.findViewById(R.id.dialog_confirm_negative);

        title.setText(getString(R.string.tips_confirm_logout));
        positiveButton.setText(getString(R.string.exit));
        negativeButton.setText(getString(R.string.cancel));

        dialog.setPositiveButton(positiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The request looks like {"method":"user.Logout","params":{"name":<stored
                // UserName, or "" if unset>}}. It is sent synchronously inside the click handler,
                // and the reply is parsed as JSON.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("method", "user.Logout");
                    JSONObject params = new JSONObject();
                    params.put("name", PreferenceUtil.getString("UserName", ""));
                    obj.put("params", params);
                    String res = AdkBridge.sendServiceRequest(obj.toString());
                    JSONObject resobj = new JSONObject(res);
                    // optInt returns 0 when "code" is absent, so a reply without that field takes
                    // the success branch.
                    int code = resobj.optInt("code");
                    if (code == 0) {
                        // On success the login screen is started, this activity finishes, and
                        // MainActivity is closed through its static instance when one exists, so
                        // back navigation does not return to the logged-in screens.
                        Intent i = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                        if (MainActivity.instance != null) {
                            MainActivity.instance.finish();
                        }
                    } else {
                        // The sign_out_failed format string is filled with the text
                        // ErrorMessageUtil maps from the returned code, and the result is shown as
                        // a long toast.
                        String toastStr = String.format(getString(R.string.sign_out_failed), ErrorMessageUtil.getErrorString(SettingActivity.this, code));
                        AppUtil.showToast(SettingActivity.this, toastStr, Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    // A JSONException from building the request or parsing the reply only prints a
                    // stack trace. No toast is shown and the user stays on this screen.
                    e.printStackTrace();
                }
                // This runs after the success, failure and exception paths alike.
                dismissLoadingDialog();
            }
        });
        dialog.setNegativeButton(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel writes false under "isShowGPwdDialog" before closing. The confirm path
                // does not touch that key.
                PreferenceUtil.putBoolean("isShowGPwdDialog", false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == aboutLayout) {
            Intent i = new Intent(SettingActivity.this, AboutActivity.class);
            startActivity(i);
        } else if (v == alarmNoticeItem) {
            Intent i = new Intent(SettingActivity.this, AlarmNoticeSettingActivity.class);
            startActivity(i);
        } else if (v == themeItem) {
            Intent i = new Intent(SettingActivity.this, ThemeSettingActivity.class);
            startActivity(i);
        } else if (v == exitButton) {
            showLogoutDialog();
        } else if (v == fontSizeItem) {
            Intent i = new Intent(SettingActivity.this, FontScaleSettingActivity.class);
            startActivity(i);
        } else if (v == languageItem) {
            Intent i = new Intent(SettingActivity.this, LanguageSelectActivity.class);
            startActivity(i);
        } else if (v == videoLinkItem) {
            Intent i = new Intent(SettingActivity.this, AlarmRelativeVideoSetActivity.class);
            startActivity(i);
        } else if (v == devColumnItem) {
            // Each tap switches the room list between one and two columns.
            String colStr = PreferenceUtil.getString("roomColumn", "2").equals("2") ? "1" : "2";
            PreferenceUtil.putString("roomColumn", colStr);
            devColumnItem.setValueText(getString(colStr.equals("2") ? R.string.room_list_column_2 : R.string.room_list_column_1));
        }
    }

    /**
     * Every findViewById below depends on setContentView having run first. Each row is registered
     * with this same listener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_setting);

        titleBar = (CustomTitleBar) findViewById(R.id.activity_settings_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        alarmNoticeItem = (CommonMenuItem) findViewById(R.id.menu_set_alarm_notice);
        alarmNoticeItem.setOnClickListener(this);

        aboutLayout = (LinearLayout) findViewById(R.id.lyt_about);
        aboutLayout.setOnClickListener(this);
        aboutFlag = (TextView) findViewById(R.id.about_flag);

        exitButton = (TextView) findViewById(R.id.exit_button);
        exitButton.setOnClickListener(this);

        languageItem = (CommonMenuItem) findViewById(R.id.menu_set_language);
        languageItem.setOnClickListener(this);

        devColumnItem = (CommonMenuItem) findViewById(R.id.menu_set_dev_column);
        devColumnItem.setOnClickListener(this);

        fontSizeItem = (CommonMenuItem) findViewById(R.id.menu_set_font_size);
        fontSizeItem.setOnClickListener(this);

        videoLinkItem = (CommonMenuItem) findViewById(R.id.menu_set_video_link);
        videoLinkItem.setOnClickListener(this);

        themeItem = (CommonMenuItem) findViewById(R.id.menu_set_theme);
        themeItem.setOnClickListener(this);

        String languageDesc = PreferenceUtil.getString("language-desc", getString(R.string.default_language));
        // If the stored label is either the English or the Chinese auto label, it is replaced with
        // the localized default_language string, so the row shows the current locale's wording.
        if (languageDesc.equals("Auto") || languageDesc.equals("跟随系统")) {
            languageDesc = getString(R.string.default_language);
        }
        languageItem.setValueText(languageDesc);

        // Font scale is stored as a string and compared exactly. "0.85f" shows small and "1.2f"
        // shows large. Anything else, including the default "1.0f" or an unrecognised value, shows
        // normal.
        String fontScale = PreferenceUtil.getString("fontScale", "1.0f");
        if (TextUtils.equals(fontScale, "0.85f")) {
            fontSizeItem.setValueText(getString(R.string.font_small));
        } else if (TextUtils.equals(fontScale, "1.2f")) {
            fontSizeItem.setValueText(getString(R.string.font_large));
        } else {
            fontSizeItem.setValueText(getString(R.string.font_normal));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // This is read in onResume rather than onCreate, so the stored column count shows each
        // time the user comes back.
        String colStr = PreferenceUtil.getString("roomColumn", "2");
        // As in the toggle, any value other than "2" is shown as one column.
        if (colStr.equals("2")) {
            devColumnItem.setValueText(getString(R.string.room_list_column_2));
        } else {
            devColumnItem.setValueText(getString(R.string.room_list_column_1));
        }
    }

    /**
     * Only the superclass call happens here. All row values are set in onCreate and onResume.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

}
