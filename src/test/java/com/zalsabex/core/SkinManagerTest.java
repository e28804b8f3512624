/*
 * Checks that SkinManager, initialised on the Robolectric application, serves colours and
 * drawables from a skin package loaded from the assets. Views it coloured earlier follow the skin,
 * and the app's own resources come back after restoreDefault or after a failed load. The load
 * helper starts an asynchronous load and pumps the main looper until the listener writes result,
 * which each test then inspects. setUp restores the default before every test because the manager
 * is one shared instance, so a skin left loaded by one test would otherwise carry into the next.
 */
package com.zalsabex.core;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;

import com.zalsabex.core.load.SkinLoadStrategy;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blue skin (Theme.THEME_BLUE's package, built into the assets by the build) replaces the app's
 * colours and drawables of the same names; restoring the default brings the app's own back.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {

    /**
     * Asset name of the blue skin package; load passes it with SkinLoadStrategy.ASSETS.
     */
    private static final String BLUE_SKIN = "anelife_skin_18090222.apk";
    // src/skin/blue/res: common_list_menu_text and the solid colour of common_list_menu_bg_nor
    private static final int BLUE_TEXT = 0xFF0D47A1;
    private static final int BLUE_LIST_BG = 0xFFE3F2FD;

    private Application app;
    private SkinManager manager;
    /**
     * Written only by the listener in load: null while the load is pending, then "success" or
     * "fail: " followed by the error message.
     */
    private String result;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // getInstance answers the same manager in every test, so restoreDefault below drops any
        // skin an earlier test loaded.
        manager = SkinManager.getInstance();
        manager.init(app);
        manager.restoreDefault();
    }

    @Test
    public void blueSkinAnswersItsOwnResourcesUntilDefaultIsRestored() throws Exception {
        // Baseline colour from the app's own resources, expected again once the default is
        // restored.
        int appText = app.getResources().getColor(R.color.common_list_menu_text);
        TextView textView = new TextView(app);
        // The colour is set through the manager rather than on the view, which is what lets the
        // later assertions see this view change with the skin.
        manager.setTextColor(textView, R.color.common_list_menu_text);
        assertEquals(appText, textView.getCurrentTextColor());

        load(BLUE_SKIN);

        assertEquals("success", result);
        assertTrue(manager.hasSkin());
        assertEquals(BLUE_TEXT, manager.getColor(R.color.common_list_menu_text));
        Drawable skinBg = manager.getDrawable(R.drawable.common_list_menu_bg_nor);
        // The skin's drawable is a GradientDrawable with a solid fill, so the default colour of
        // its colour state list is that fill.
        assertEquals(BLUE_LIST_BG, ((GradientDrawable) skinBg).getColor().getDefaultColor());
        // a view skinned before the load follows the skin
        assertEquals(BLUE_TEXT, textView.getCurrentTextColor());

        manager.restoreDefault();

        assertFalse(manager.hasSkin());
        assertEquals(appText, manager.getColor(R.color.common_list_menu_text));
        Drawable appBg = manager.getDrawable(R.drawable.common_list_menu_bg_nor);
        assertEquals(app.getResources().getDrawable(R.drawable.common_list_menu_bg_nor, null).getClass(), appBg.getClass());
        assertFalse(appBg instanceof GradientDrawable);
        assertEquals(appText, textView.getCurrentTextColor());
    }

    @Test
    public void signInOpenedAfterTheSplashLoadsTheSkinShowsItsColourUntilDefaultIsRestored() {
        // reset clears the preferences and the activity stack, so the splash runs as on a first
        // start; start follows the screens it opens until none is started.
        AppRunner.reset();
        Activity login = new AppRunner().start();
        TextView user = login.findViewById(R.id.username);
        assertTrue(manager.hasSkin());
        assertEquals(BLUE_TEXT, user.getCurrentTextColor());

        manager.restoreDefault();

        // The already open sign-in field returns to the app's colour without the screen being
        // reopened.
        assertEquals(app.getResources().getColor(R.color.common_list_menu_text), user.getCurrentTextColor());
    }

    @Test
    public void skinThatFailsToLoadReportsFailureAndKeepsDefault() throws Exception {
        // No asset has this name, yet onFail must still arrive through the main looper.
        load("anelife_skin_missing.apk");

        assertNotNull(result);
        // Only the "fail" prefix added by load is checked, not the error message itself.
        assertTrue(result.startsWith("fail"));
        assertFalse(manager.hasSkin());
        assertEquals(app.getResources().getColor(R.color.common_list_menu_text),
                manager.getColor(R.color.common_list_menu_text));
    }

    private void load(String skinName) throws InterruptedException {
        result = null;
        manager.loadSkin(skinName, SkinLoadStrategy.ASSETS, new SkinListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess() {
                result = "success";
            }

            @Override
            public void onFail(String errMsg) {
                result = "fail: " + errMsg;
            }
        });
        // The skin loads on a background thread and reports on the main looper.
        for (int i = 0; i < 500 && result == null; i++) {
            // At most 500 rounds of 10 ms, about 5 s: each round runs what the load posted to the
            // main looper, and the loop stops once a callback sets result. If none arrives, result
            // stays null and the caller's assertions fail.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
