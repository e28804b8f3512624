/*
 * Hosts a video screen that puts one media fragment in frame_content, chosen by the selected
 * device. A device whose "cata" is "GW" gets LiveViewFragment (type 6); any other device, or no
 * selection, gets LiveMonitorFragment (type 1). The selection lives in DeviceAdapter's static
 * state: it is seeded from the intent's "sn" and changed through a popup list opened from the
 * title bar's right button, and picking a device with a different "sn" reloads the fragment.
 * Fragments report themselves through onFragmentReady so that back presses reach them first, and
 * they can hide the title bar through setTitleBarVisible.
 */
package com.zendafen.shapp.module.mediaplay;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseFragmentActivity;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.mediaplay.adapter.DeviceAdapter;
import com.zendafen.shapp.module.mediaplay.live.BaseMediaFragment;
import com.zendafen.shapp.module.mediaplay.live.LiveMonitorFragment;
import com.zendafen.shapp.module.mediaplay.live.LiveViewFragment;
import com.zendafen.shapp.module.mediaplay.live.PlaybackFragment;
import com.zalsabex.core.SkinManager;

/**
 * 视频监控
 */
public class MediaPlayActivity extends BaseFragmentActivity
        implements View.OnClickListener, BaseMediaFragment.OnFragmentReadyListener {

    private static final String TAG = "MediaPlayActivity";
    public CustomTitleBar titleBar;
    private TextView titleView;
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * Set only through onFragmentReady; while it is null, back presses go straight to the default
     * behaviour.
     */
    private BaseMediaFragment currentFragment;
    /**
     * Raw "sn" and "dev" intent extras; deviceData is forwarded to the live fragments as "ipcData"
     * only when it is non-empty.
     */
    public String deviceSn;
    public String deviceData;

    //PopupSpinner
    private ListView dropdownList;
    /**
     * Built lazily on first open and set to null by dismissPopup, so the next open rebuilds the
     * window while deviceAdapter is kept.
     */
    private PopupWindow popupWindow;
    private DeviceAdapter deviceAdapter;
    /**
     * Stays -1 until onCreate or a popup choice sets 1 or 6; loadFragment turns the value into a
     * fragment.
     */
    private int selectedType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_media_video);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_media_play_title);
        titleView = titleBar.getTitleBarTitle();
        leftButton = titleBar.getTitleBarLeft();
        leftButton.setOnClickListener(this);
        rightButton = titleBar.getTitleBarRight();
        rightButton.setOnClickListener(this);
        // With a skin active the icon is resolved through SkinManager; otherwise the app's own
        // drawable is used.
        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(rightButton, R.drawable.btn_title_more);
        } else {
            rightButton.setImageResource(R.drawable.btn_title_more);
        }

        getIntent().getStringExtra("UUID");

        // Visibility follows the orientation at creation; onConfigurationChanged only logs and
        // does not change it.
        if (AppUtil.isLandscape(this)){
            titleBar.setVisibility(View.GONE);
        }else {
            titleBar.setVisibility(View.VISIBLE);
        }

        deviceSn = getIntent().getStringExtra("sn");
        deviceData = getIntent().getStringExtra("dev");

        // Makes the intent's device the shared selection before the fragment type is decided from
        // it.
        if (!TextUtils.isEmpty(deviceSn)) {
            DeviceAdapter.selectDeviceBySn(deviceSn);
        }

        if (DeviceAdapter.getSelectedDevice() == null ||
                !TextUtils.equals(DeviceAdapter.getSelectedDevice().optString("cata"), "GW")) {
            setSelectedType(1);
        } else {
            setSelectedType(6);
        }

        loadFragment(selectedType);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "MediaPlayActivity ---- onConfigurationChanged()");
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            finish();
        } else if (v == rightButton) {
            showDevicePopup(MediaPlayActivity.this, rightButton);
        }
    }


    /**
     * Types 1 and 6 build live fragments with "ipcData"; 2 and 3 both build PlaybackFragment
     * without it; any other value builds nothing. Type 1 reads RESID from the "UUID" extra and the
     * rest from "ID". The fragment replaces the current one without a back-stack entry.
     */
    private void loadFragment(int type) {

        BaseMediaFragment fragment = null;
        Bundle bundle = new Bundle();
        switch (type) {

            case 1:
                fragment = new LiveMonitorFragment();
                bundle.putString("RESID", getIntent().getStringExtra("UUID"));
                if (!TextUtils.isEmpty(deviceData)) {
                    bundle.putString("ipcData", deviceData);
                }
                break;
            case 6:
                fragment = new LiveViewFragment();
                bundle.putString("RESID", getIntent().getStringExtra("ID"));
                if (!TextUtils.isEmpty(deviceData)) {
                    bundle.putString("ipcData", deviceData);
                }
                break;
            case 2:
                fragment = new PlaybackFragment();
                bundle.putString("RESID", getIntent().getStringExtra("ID"));
                break;

            case 3:
                fragment = new PlaybackFragment();
                bundle.putString("RESID", getIntent().getStringExtra("ID"));
                break;
            default:
                break;

        }
        if (fragment != null) {
            fragment.setArguments(bundle);
            showFragment(fragment, false);
        }
    }

    /**
     * show popup window
     */
    public void showDevicePopup(Context context, View anchor) {
        // The list, its adapter and the window are created only on the first open, or after
        // dismissPopup cleared the window.
        if (popupWindow == null) {
            SkinManager.getInstance().getLayoutInflater();
            dropdownList = (ListView) LayoutInflater.from(context).inflate(R.layout.lyt_drop_spinner, null);
            if (deviceAdapter == null) {
                deviceAdapter = new DeviceAdapter(context);

            }
            dropdownList.setAdapter(deviceAdapter);
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(AppUtil.dpToPx(context, 200));
            popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
            if (SkinManager.getInstance().hasSkin()) {
                popupWindow.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.title_right_popup_window_bg));
                dropdownList.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
                dropdownList.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
            } else {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.title_right_popup_window_bg));
            }
            // Outside-touchable plus focusable lets a tap outside close the window; a window
            // closed that way keeps its reference and is reused, since only dismissPopup clears
            // it.
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setContentView(dropdownList);
        }

        dropdownList.getWidth();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // x = screen width - 213dp puts the 200dp window's right edge 13dp from the screen edge: a
        // 1080px screen at density 3 gives 1080 - 639 = 441, so the window spans 441 to 1041px; y
        // sits 46dp below the anchor's top.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP,
                AppUtil.getScreenWidth(context) - AppUtil.dpToPx(context, 213),
                location[1] + AppUtil.dpToPx(context, 46));

        // Reattached on every open; choosing a device whose "sn" equals the current selection only
        // closes the popup and leaves the fragment in place.
        dropdownList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (DeviceAdapter.getSelectedDevice() == null
                        || !TextUtils.equals(DeviceAdapter.getSelectedDevice().optString("sn"), deviceAdapter.getDevice(position).optString("sn"))) {
                    DeviceAdapter.setSelectedDevice(deviceAdapter.getDevice(position));
                    // Uses the same "GW" rule as onCreate, so a popup choice and an intent-seeded
                    // device map to the same fragment type.
                    if (TextUtils.equals(DeviceAdapter.getSelectedDevice().optString("cata"), "GW")) {
                        setSelectedType(6);
                    } else {
                        setSelectedType(1);
                    }

                    loadFragment(selectedType);
                }
                dismissPopup();
            }
        });
    }

    /**
     * Replaces whatever is in frame_content; with addToStack the transaction joins the back stack
     * under a null name, so Back restores the previous fragment.
     */
    public void showFragment(Fragment fragment, boolean addToStack) {
        (addToStack
                ? getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment).addToBackStack(null)
                : getSupportFragmentManager().beginTransaction().replace(R.id.frame_content, fragment)).commit();
    }

    @Override
    public void onFragmentReady(BaseMediaFragment fragment) {
        currentFragment = fragment;
    }

    public void setTitleBarVisible(boolean visible) {
        titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    /**
     * dismiss
     */
    public void dismissPopup() {
        // Nulling the field forces the next showDevicePopup to build a fresh window and list.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment may take the back press first; the activity finishes only when no fragment
        // has reported or handleBackPressed returns false.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
