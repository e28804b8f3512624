/*
 * Base for fragment screens. onCreate first checks that the AppSession state is 1; if not, it
 * opens IndexActivity and finishes. Otherwise it registers with ActivityStack, colours the status
 * bar from the skin or the app theme, applies the stored font scale and hides the soft keyboard.
 * Only then does it run the preInit, initContent and postInit hooks, in that order. The static
 * currentActivity and resumed flag are set in onResume and cleared in onPause, so other code can
 * ask which screen is in front. The base context is wrapped by LocaleUtil so that resources follow
 * the chosen locale.
 */
package com.zendafen.shapp.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.zalsabex.core.SkinManager;
import com.zendafen.shapp.R;
import com.zendafen.shapp.activity.ActivityStack;
import com.zendafen.shapp.module.IndexActivity;
import com.zendafen.shapp.statusbar.StatusBarUtil;
import com.zendafen.shapp.util.LocaleUtil;
import com.zendafen.shapp.util.PreferenceUtil;
import com.umeng.share.UmengInterface;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public static BaseFragmentActivity currentActivity;
    protected static boolean resumed = false;

    /**
     * resumed is tested first, so a null currentActivity after onPause is never dereferenced. The
     * class must match exactly, so a subclass does not count.
     */
    public static boolean isCurrentActivity(Class<?> clazz) {
        return resumed && currentActivity.getClass() == clazz;
    }

    private void setupActivity(Bundle savedInstanceState) {
        preInit();
        initContent(savedInstanceState);
        postInit();
    }

    /**
     * Changes the Configuration taken from res and pushes it, with res's display metrics, into
     * this activity's own resources. The caller here passes getResources(), so both are the same
     * object.
     */
    protected void applyFontScale(Resources res, float scale) {
        Configuration config = res.getConfiguration();
        DisplayMetrics dm = res.getDisplayMetrics();
        config.fontScale = scale;
        getResources().updateConfiguration(config, dm);
    }

    protected void preInit() {

    }

    protected void initContent(Bundle savedInstanceState) {

    }

    protected void postInit() {

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleUtil.getInstance().wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int state = AppSession.getInstance().getState();
        // Any state other than 1, including the initial -1, leads to IndexActivity. The return
        // skips registration and setup, so the subclass hooks never run for this instance.
        if (state != 1) {
            Intent i = new Intent(this, IndexActivity.class);
            startActivity(i);
            finish();
            return;
        }
        ActivityStack.getInstance().addActivity(this);

        int statusBarColor;
        boolean dark = false;
        // A loaded skin supplies its own colorPrimaryDark and switches the status bar to dark
        // mode. Without a skin, the app resource colour is used and dark stays false.
        if (SkinManager.getInstance().hasSkin()) {
            statusBarColor = SkinManager.getInstance().getColor(R.color.colorPrimaryDark);
            dark = true;
        } else {
            statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        }
        StatusBarUtil.setStatusBarColorAndMode(this, statusBarColor, dark);

        // The scale is stored as a string: "1.2" gives 1.2, and the default "1.0f" parses to 1.0
        // because Float.parseFloat accepts a trailing f.
        float fontScale = Float.parseFloat(PreferenceUtil.getString("fontScale", "1.0f"));
        applyFontScale(getResources(), fontScale);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Runs last, so the subclass hooks see the session check, skin colour and font scale
        // already applied.
        setupActivity(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    protected void onPause() {
        currentActivity = null;
        resumed = false;
        super.onPause();
        UmengInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        currentActivity = this;
        resumed = true;
        super.onResume();
        UmengInterface.onResume(this);
    }

    public void onEvent(Object event) {
    }

}
