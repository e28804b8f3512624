/*
 * Lets the user pick an app theme from a grid. onCreate builds one ThemeItem per Theme constant.
 * Each onResume marks the item matching the stored "skinName" preference, then binds a new
 * ThemeAdapter or refreshes the existing one. Clicks on views tagged "setThemeBtn" carry their
 * ThemeItem and open a restart confirmation. Confirming stores skinName and themeName and exits
 * the app through ActivityStack.
 */
package com.zendafen.shapp.module.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.settings.adapter.ThemeAdapter;
import com.zendafen.shapp.theme.Theme;
import com.zendafen.shapp.theme.ThemeItem;

import java.util.ArrayList;
import java.util.List;

public class ThemeSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ThemeSettingActivity.class.getSimpleName();
    private LinearLayout contentLayout;
    private CustomTitleBar titleBar;
    private TextView titleView;
    private ImageView backButton;

    private List<ThemeItem> themeList;
    private ThemeAdapter themeAdapter;
    private GridView themeGridView;

    private void applyTheme(final ThemeItem item) {
        // The dialog is made non-cancelable, so it can be closed only by its two buttons.
        final ConfirmDialog dialog = new ConfirmDialog(this);
        View layout = SkinManager.getInstance().getLayoutInflater().inflate(R.layout.lyt_dialog_confirm_with_content, null);
        dialog.setContentView(layout);
        View view = dialog.getContentView();

        TextView title = (TextView) view.findViewById(R.id.dialog_confirm_with_content_title);
        TextView content = (TextView) view.findViewById(R.id.dialog_confirm_with_content_content);
        TextView positiveButton = (TextView) view.findViewById(R.id.dialog_confirm_with_content_positive);
        TextView negativeButton = (TextView) view.findViewById(R.id.dialog_confirm_with_content_negative);

        dialog.setCancelable(false);
        title.setText(getString(R.string.tips));
        content.setText(getString(R.string.set_theme_need_restart_app));
        negativeButton.setText(getString(R.string.cancel));
        positiveButton.setText(getString(R.string.exit_now));

        dialog.setPositiveButton(positiveButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty APK name is stored as null rather than "".
                PreferenceUtil.putString("skinName", TextUtils.isEmpty(item.getApkName()) ? null : item.getApkName());
                PreferenceUtil.putString("themeName", item.getName());
                dialog.dismiss();
                // This activity finishes before ActivityStack closes the rest of the app.
                finish();
                // The new theme only takes effect after the app is restarted
                ActivityStack.getInstance().exitApp((Context) ThemeSettingActivity.this);
            }
        });

        dialog.setNegativeButton(negativeButton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateThemeSelection(String skinName) {
        for (int i = 0; i < themeList.size(); i++) {
            // An item with a null APK name is selected when skinName is null or empty. Any other
            // item is selected only on exact string equality. Example: skinName null selects only
            // the null-APK items.
            if (themeList.get(i).getApkName() == null ? TextUtils.isEmpty(skinName) : themeList.get(i).getApkName().equals(skinName)) {
                themeList.get(i).setSelected(true);
            } else {
                themeList.get(i).setSelected(false);
            }
        }
        // The adapter is created and attached on the first call. Later calls hand it the same list
        // and notify it to redraw.
        if (themeAdapter == null) {
            themeAdapter = new ThemeAdapter(this, themeList);
            themeGridView.setAdapter(themeAdapter);
        } else {
            themeAdapter.setThemes(themeList);
            themeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Items follow the declaration order of Theme.values(), take their id from the theme's
     * drawable resource, and all start unselected; selection is set later in updateThemeSelection.
     */
    private List<ThemeItem> loadThemes() {
        List<ThemeItem> themeList = new ArrayList<>();
        for (int i = 0; i < Theme.values().length; i++) {
            Theme theme = Theme.values()[i];
            ThemeItem themeItem = new ThemeItem();
            themeItem.setApkName(theme.getApkName());
            themeItem.setName(theme.getName());
            themeItem.setId(theme.getDrawableRes());
            themeItem.setSelected(false);
            themeList.add(themeItem);
        }
        return themeList;
    }

    @Override
    public void onClick(final View view) {
        if (view == backButton) {
            finish();
        } else if (view.getTag(R.string.view_tag) != null && view.getTag(R.string.view_tag).toString().equals("setThemeBtn")) {
            ThemeItem theme = (ThemeItem) view.getTag(R.string.view_data_tag);
            if (theme != null) {
                applyTheme(theme);
            } else {
                Log.e(TAG, "theme is null");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_set_theme);
        contentLayout = (LinearLayout) findViewById(R.id.activity_theme_setting_lyt);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_theme_setting_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);
        titleView = titleBar.getTitleBarTitle();
        titleView.setText(getString(R.string.personalized_theme));

        themeGridView = (GridView) findViewById(R.id.theme_gridview);

        // PreferenceUtil is initialised with this activity here, before onResume reads skinName.
        PreferenceUtil.init(this);
        themeList = loadThemes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The stored skin is read before super.onResume(), and the selection is refreshed each
        // time the screen comes back.
        String skin = PreferenceUtil.getString("skinName", null);
        updateThemeSelection(skin);
        super.onResume();
    }
}
