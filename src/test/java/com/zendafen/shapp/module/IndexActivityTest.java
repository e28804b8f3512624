/*
 * Drives IndexActivity from launch to the screen it opens, with AppRunner following each started
 * activity. Before launch the tests set the starting state: no stored user, a stored user name, or
 * no active network. setUp's reset clears the preferences, so each test starts empty. The tests
 * then check the screen reached, the stored skin and user names, toasts, and that the skip tap
 * starts only one screen.
 */
package com.zendafen.shapp.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.user.LoginActivity;
import com.zendafen.shapp.module.user.NetWorkActivity;
import com.zendafen.shapp.theme.Theme;
import com.zendafen.shapp.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The start: splash, login-state check, auto-login, skin, then the sign-in or main screen. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    @Test
    public void nobodySignedInReachesSignInInTheBlueSkin() {
        Activity screen = new AppRunner().start();
        assertTrue(screen instanceof LoginActivity);
        // With no skin stored beforehand, the start stores the blue skin's apk name under
        // skinName.
        assertEquals(Theme.THEME_BLUE.getApkName(), PreferenceUtil.getString("skinName", null));
        // the sign-in screen's status bar takes the blue skin's colorPrimaryDarkLogin
        assertEquals(0xFF1976D2, screen.getWindow().getStatusBarColor());
    }

    @Test
    public void skipTappedDuringTheSplashEntersOnce() {
        // Built directly rather than through AppRunner, so the intents it starts stay queued on
        // this activity for the checks below.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        index.get().findViewById(R.id.index_time_progress_rlyt).performClick();
        // The 3000 ms also lets the splash's own timer run, so the null at 591 shows the tap and
        // the timer together start only one screen.
        AppRunner.idle(3000);
        assertNotNull(shadowOf(index.get()).getNextStartedActivity());
        assertNull(shadowOf(index.get()).getNextStartedActivity());
    }

    @Test
    public void storedUserSignsInAutomaticallyAndReachesMain() {
        PreferenceUtil.putString("UserName", "demo");
        AppRunner runner = new AppRunner();
        // start may stop before the main screen is reached, so follow is called once more.
        runner.start();
        // the state query runs 500 ms after the auto-login and once more while it is in progress
        assertTrue(runner.follow() instanceof MainActivity);
        assertEquals("demo", PreferenceUtil.getString("UserName", null));
    }

    @Test
    public void failedAutoLoginToastsAndReachesSignIn() {
        PreferenceUtil.putString("UserName", "ghost");
        assertTrue(new AppRunner().start() instanceof LoginActivity);
        assertFalse(ShadowToast.getTextOfLatestToast().endsWith("12007")); // the error's text, not its number
    }

    @Test
    public void offlineOpensTheNetworkScreenAndItsReturnEnters() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Kept so the network can be brought back before the network screen is closed.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // Offline, the splash starts the network screen; its intent is kept to open that screen
        // and later to match the returned result.
        Intent request = shadowOf(index.get()).getNextStartedActivity();
        // Pausing and stopping puts the splash in the background, as when the network screen is on
        // top.
        index.pause().stop();
        Activity network = new AppRunner().open(request);
        assertTrue(network instanceof NetWorkActivity);

        shadowOf(connectivity).setActiveNetworkInfo(online);
        network.findViewById(R.id.but_close).performClick();
        // The network screen's result intent is handed back to the splash for the same request,
        // with RESULT_OK.
        shadowOf(index.get()).receiveResult(request, Activity.RESULT_OK, shadowOf(network).getResultIntent());
        // Bringing the splash back to the front makes it show the connected toast.
        index.restart().start().resume();
        assertEquals(index.get().getString(R.string.net_connect_success), ShadowToast.getTextOfLatestToast());
        // Online again with no stored user, following from the splash ends on the sign-in screen.
        assertTrue(new AppRunner().follow(index.get()) instanceof LoginActivity);
    }
}
