/*
 * Shows the profile page: the stored user name in two text fields and four clickable views that
 * open the user, settings and device-management screens. PreferenceUtil is set up in
 * onActivityCreated() before onStart() fills the phone field and onResume() fills the nickname.
 * Showing the fragment again calls onAction() and onHide(), whose bodies are empty here.
 */
package com.zendafen.shapp.module.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendafen.shapp.R;
import com.zendafen.shapp.callback.OnActionListener;
import com.zendafen.shapp.customview.CommonMenuItem;
import com.zendafen.shapp.module.devmanage.DevManageActivity;
import com.zendafen.shapp.module.settings.SettingActivity;
import com.zendafen.shapp.module.user.UserActivity;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zalsabex.core.SkinManager;

public class ProfileFragment extends Fragment implements View.OnClickListener, OnActionListener
{
    private static final String TAG = "ProfileFragment";

    private View rootView;

    private LinearLayout settingsLayout;

    private CommonMenuItem devManageItem;
    private LinearLayout userInfoLayout;
    private ImageView avatarImage;
    private TextView phoneText;
    private TextView nicknameText;
    private TextView settingsFlag;
    private TextView userFlag;
    private ImageView editUserImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated through SkinManager's inflater rather than the inflater passed
        // in.
        rootView = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_fragment_more, container, false);

        avatarImage = (ImageView) rootView.findViewById(R.id.user_img);
        phoneText = (TextView) rootView.findViewById(R.id.user_phone);
        nicknameText = (TextView) rootView.findViewById(R.id.user_nickname);

        settingsLayout = (LinearLayout) rootView.findViewById(R.id.lyt_to_setting);
        settingsLayout.setOnClickListener(this);
        settingsFlag = (TextView) rootView.findViewById(R.id.to_settings_flag);

        userInfoLayout = (LinearLayout) rootView.findViewById(R.id.userinfo_lyt);
        userInfoLayout.setOnClickListener(this);
        userFlag = (TextView) rootView.findViewById(R.id.to_user_flag);
        editUserImage = (ImageView) rootView.findViewById(R.id.image_to_userinfo);
        editUserImage.setOnClickListener(this);

        devManageItem = (CommonMenuItem) rootView.findViewById(R.id.menu_dev_manage);
        devManageItem.setOnClickListener(this);
        // Shows the menu item's top spacer view.
        devManageItem.setTopSpaceViewVisible(true);

        return rootView;
    }

    public void onHide()
    {

    }

    @Override
    public void onAction()
    {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // PreferenceUtil must be set up before onStart() and onResume() read "UserName" from it.
        PreferenceUtil.init(getActivity());
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // The hooks run only when the fragment becomes visible, matching what onResume() does for
        // a visible fragment.
        if (!hidden)
        {
            onAction();
            onHide();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no stored name the field is set to an empty string.
        phoneText.setText(PreferenceUtil.getString("UserName", ""));
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // The info row and the edit image both open the user screen.
        if (v == userInfoLayout || v == editUserImage) {
            intent = new Intent();
            intent.setClass(getActivity(), UserActivity.class);

        } else if (v == settingsLayout) {
            intent = new Intent();
            intent.setClass(getActivity(), SettingActivity.class);

        } else if (v == devManageItem) {
            intent = new Intent(getActivity(), DevManageActivity.class);

        }else {
            // Clicks from any other view start nothing.
            return;
        }
        startActivity(intent);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (nicknameText != null)
        {
            String name = PreferenceUtil.getString("UserName", "");
            // An 11-character name is shown from index 5 onward, so "abcdefghijk" displays as
            // "fghijk"; names of any other length are shown whole.
            nicknameText.setText(name.length() == 11 ? name.substring(5) : name);
        }

        // The hooks are skipped while the fragment is hidden; onHiddenChanged(false) runs them
        // once it is shown.
        if (!isHidden())
        {
            onAction();
            onHide();
        }

    }
}
