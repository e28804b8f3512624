/*
 * Lets the user pick the app language from LanguageAdapter. A row tap only records the entry,
 * which holds desc and lang values, and highlights it. The save button writes both preferences and
 * opens a confirmation dialog. The dialog's positive button writes the values again, closes this
 * screen and exits the app through ActivityStack, while the negative button just closes the
 * dialog.
 */
package com.zendafen.shapp.module.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.base.BaseActivity;
import com.zendafen.shapp.customview.CustomTitleBar;
import com.zendafen.shapp.customview.ConfirmDialog;
import com.zendafen.shapp.module.settings.adapter.LanguageAdapter;

import java.util.Map;

/**
 * 显示语言选择界面
 */
public class LanguageSelectActivity extends BaseActivity implements
		View.OnClickListener,AdapterView.OnItemClickListener  {

	private CustomTitleBar titleBar;
	private ImageView backButton;
	private ImageView saveButton;
	private TextView titleText;
	private LanguageAdapter languageAdapter;
	private ListView languageList;
	
	/**
	 * Stays null until a row is tapped, and save is ignored while it is null. This also means the
	 * dialog's positive handler always finds a selection.
	 */
	private Map<String, String> currLanguage;
	
	private void showChangeLanguageDialog() {
		final ConfirmDialog mTimeOutDialog = new ConfirmDialog(this);
		LayoutInflater mInflater = SkinManager.getInstance().getLayoutInflater();
		mTimeOutDialog.setContentView(mInflater.inflate(
				R.layout.lyt_dialog_confirm_with_content, null));
		View mDialogDetail = mTimeOutDialog.getContentView();
		TextView mDialogTitle = (TextView) mDialogDetail.findViewById(R.id.dialog_confirm_with_content_title);
		TextView mDialogContent = (TextView) mDialogDetail.findViewById(R.id.dialog_confirm_with_content_content);
		TextView mDialogPositive = (TextView) mDialogDetail.findViewById(R.id.dialog_confirm_with_content_positive);
		TextView mDialogNegative = (TextView) mDialogDetail.findViewById(R.id.dialog_confirm_with_content_negative);
		// Made non-cancelable, so the dialog is closed through its two buttons.
		mTimeOutDialog.setCancelable(false);
		
		mDialogTitle.setText(getString(R.string.tips));
		mDialogContent.setText(getString(R.string.tips_change_language));
		mDialogNegative.setText(getString(R.string.cancel));
		mDialogPositive.setText(getString(R.string.exit_now));
		
		mTimeOutDialog.setPositiveButton(mDialogPositive, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rewrites the values the save handler already stored, then finishes this activity
				// before exiting the whole app.
				PreferenceUtil.putString("language-desc", currLanguage.get("desc"));
				PreferenceUtil.putString("language", currLanguage.get("lang"));
				mTimeOutDialog.dismiss();
				finish();
				ActivityStack.getInstance().exitApp((Context) LanguageSelectActivity.this);
			}
		});
		mTimeOutDialog.setNegativeButton(mDialogNegative, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling only closes the dialog; the language already written by the save
				// handler stays stored.
				mTimeOutDialog.dismiss();
			}
		});
		mTimeOutDialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			finish();
		}else if(v == saveButton){
			if (currLanguage != null) {
                // The preferences are written before the dialog appears, so the choice is kept
                // whether the user exits now or cancels.
                PreferenceUtil.putString("language-desc", currLanguage.get("desc"));
                PreferenceUtil.putString("language", currLanguage.get("lang"));
                showChangeLanguageDialog();
			}
		}
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lyt_activity_language_select);
		titleBar = (CustomTitleBar) findViewById(R.id.activity_language_select_title);
		backButton = titleBar.getTitleBarLeft();
		backButton.setOnClickListener(this);
		
		titleText =titleBar.getTitleBarTitle();
        titleText.setText(getString(R.string.language));
		saveButton = titleBar.getTitleBarRight();
        saveButton.setOnClickListener(this);
		
        languageList = (ListView) findViewById(R.id.language_list);
		languageAdapter = new LanguageAdapter(this);
		languageList.setAdapter(languageAdapter);
		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        languageList.setOnItemClickListener(this);
		// With a skin loaded, the save icon and the list divider come from the skin. Otherwise the
		// save icon comes from the app's own drawable and the default divider stays.
		if(SkinManager.getInstance().hasSkin())
		{
			SkinManager.getInstance().setImageSrc(saveButton, R.drawable.btn_title_save);
            languageList.setDivider(SkinManager.getInstance().getDrawable(R.drawable.divider_common));
            languageList.setDividerHeight(AppUtil.dpToPx(this, 0.5f));
		}
		else
			saveButton.setImageResource(R.drawable.btn_title_save);
		
	}


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LanguageAdapter.LanguageViewHolder viewHolder = new LanguageAdapter.LanguageViewHolder(parent);
		viewHolder.selectFlag.setClickable(false);
        // Only records and highlights the entry; nothing is stored until save.
        currLanguage = languageAdapter.getEntry(position);
        languageAdapter.setSelectedIndex(position);
        languageAdapter.notifyDataSetChanged();
    }
}
