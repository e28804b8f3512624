/*
 * Lets the user pick a font scale from FontScaleAdapter and apply it with the save button in the
 * title bar. A tap only records the chosen entry and highlights its row. Save stores the entry's
 * fontScale string and applies the parsed value to the resources. It then closes this screen and
 * starts MainActivity so the interface is shown again at the new size.
 */
package com.zendafen.shapp.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.settings.adapter.FontScaleAdapter;

import java.util.Map;

/**
 * 显示字体大小选择界面
 */
public class FontScaleSettingActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private CustomTitleBar titleBar;
    private ImageView backButton;
    private ImageView saveButton;
    private ListView fontScaleList;
    private FontScaleAdapter fontScaleAdapter;

    /**
     * Stays null until a row is tapped, and the save button does nothing while it is null. Each
     * entry carries the scale as a string under fontScale.
     */
    private Map<String, String> currFontScale;

    @Override
    public void onClick(View v) {
        if (v == saveButton) {
            if (currFontScale != null) {
                String desc = currFontScale.get("fontScale");
                if(desc !=null)
                PreferenceUtil.putString("fontScale", desc);
                // The same string is parsed to a float, so "1.15" becomes 1.15f.
                applyFontScale(getResources(), Float.parseFloat(currFontScale.get("fontScale")));
                finish();
                // Started after finish with CLEAR_TOP, so if a MainActivity already exists in the
                // task, the activities above it are removed.
                Intent itn = new Intent(this, MainActivity.class);
                itn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(itn);
            }
        } else if (v == backButton) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lyt_activity_fontscale_select);
        titleBar = (CustomTitleBar) findViewById(R.id.activity_fontscale_setting_title);
        backButton = titleBar.getTitleBarLeft();
        backButton.setOnClickListener(this);

        saveButton = titleBar.getTitleBarRight();
        // The right title-bar button is made visible here because it serves as save.
        saveButton.setVisibility(View.VISIBLE);

        fontScaleList = (ListView) findViewById(R.id.fontscale_list);

        if (SkinManager.getInstance().hasSkin()) {
            SkinManager.getInstance().setImageSrc(saveButton, R.drawable.btn_title_save);

            fontScaleList.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
            fontScaleList.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
        } else
            saveButton.setImageResource(R.drawable.btn_title_save);
        saveButton.setOnClickListener(this);

        fontScaleAdapter = new FontScaleAdapter(this);
        fontScaleList.setAdapter(fontScaleAdapter);
        fontScaleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        fontScaleList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Only remembers and highlights the choice; nothing is stored or applied until save.
        currFontScale = fontScaleAdapter.getEntry(arg2);
        fontScaleAdapter.setSelectedIndex(arg2);
        fontScaleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
