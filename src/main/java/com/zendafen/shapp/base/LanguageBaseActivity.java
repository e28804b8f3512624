/*
 * Plain Activity base with the same session check as BaseFragmentActivity: unless the AppSession
 * state is 1, it opens IndexActivity and finishes. Otherwise it registers with ActivityStack,
 * colours the status bar from the skin or the theme, and applies the stored font scale. The base
 * context is wrapped by LocaleUtil. Pause and resume report the page start and end under the
 * simple class name. Unlike BaseFragmentActivity, it has no setup hooks and does not track the
 * resumed activity.
 */
package com.zendafen.shapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.module.IndexActivity;
import com.zendafen.shapp.statusbar.StatusBarUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.umeng.share.UmengInterface;

public class LanguageBaseActivity extends Activity {

    protected void applyFontScale(Resources res, float scale) {
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.fontScale = scale;
        getResources().updateConfiguration(config, dm);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.getInstance().wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int state = AppSession.getInstance().getState();
        // Returning early skips registration, so the removeActivity call in onDestroy runs for an
        // activity that was never added.
        if (state != 1) {
            Intent i = new Intent(this, IndexActivity.class);
            startActivity(i);
            finish();
            return;
        }
        ActivityStack.getInstance().addActivity(this);

        int statusBarColor;
        boolean dark = false;
        if (SkinManager.getInstance().hasSkin()) {
            statusBarColor = SkinManager.getInstance().getColor(R.color.colorPrimaryDark);
            dark = true;
        } else {
            statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        }
        StatusBarUtil.setStatusBarColorAndMode(this, statusBarColor, dark);

        // Repeats the PreferenceUtil initialisation that UIApplication.attachBaseContext performs,
        // here with the activity as context, before the font scale is read.
        PreferenceUtil.init(this);
        float fontScale = Float.parseFloat(PreferenceUtil.getString("fontScale",  "1.0f"));
        applyFontScale(getResources(), fontScale);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Page end is reported before the pause hook, mirroring onResume's start-then-resume
        // order. Both use the simple class name, so each start pairs with its end.
        UmengInterface.onPageEnd(this.getClass().getSimpleName());
        UmengInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UmengInterface.onPageStart(this.getClass().getSimpleName());
        UmengInterface.onResume(this);
    }
}
