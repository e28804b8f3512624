/*
 * Covers sign in and sign out, the web pages reached from the user and registration screens, and
 * the about page. Tests start at the sign-in screen with start or go through signIn. They move
 * between screens with follow, open and back, checking stored preferences, cookies, toasts, loaded
 * URLs and AdkBridge replies.
 */
package com.zendafen.shapp.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.settings.AboutActivity;
import com.zendafen.shapp.module.settings.ServiceAgreementActivity;
import com.zendafen.shapp.module.settings.SettingActivity;
import com.zendafen.shapp.util.PreferenceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in and out, the web pages and the agreement and about pages. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Application context for intents built without a current screen, such as the about page.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    @Test
    public void signInReachesMainStoresTheUserAndSubscribes() throws Exception {
        // Sign-in ends on the main screen and stores the user name under UserName.
        assertTrue(runner.signIn("demo", "demo1234") instanceof MainActivity);
        assertEquals("demo", PreferenceUtil.getString("UserName", null));
        // The subscriptions sit in AdkBridge's private static home object, so they are read by
        // reflection. The first account must list Alarm, Calling, Notice and Info in that order.
        java.lang.reflect.Field home = AdkBridge.class.getDeclaredField("home");
        home.setAccessible(true);
        assertEquals("[\"Alarm\",\"Calling\",\"Notice\",\"Info\"]",
                ((JSONObject) home.get(null)).getJSONArray("accounts").getJSONObject(0).getJSONArray("subs").toString());
    }

    @Test
    public void anotherUsersSignInClearsTheCookies() {
        // A different earlier user with a session cookie; signing in as demo must leave no cookie
        // for that host.
        PreferenceUtil.putString("UserName", "neo");
        CookieManager.getInstance().setCookie("http://127.0.0.1:18080", "session=neo");
        runner.signIn("demo", "demo1234");
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:18080"));
    }

    @Test
    public void emptyPasswordSendsNothingAndWrongOneShowsTheFailure() {
        Activity login = runner.start();
        ((TextView) login.findViewById(R.id.username)).setText("demo");
        // With the password field empty, the click brings no toast at all.
        login.findViewById(R.id.loginbtn).performClick();
        assertEquals(0, ShadowToast.shownToastCount());
        ((TextView) login.findViewById(R.id.passwd)).setText("wrong");
        login.findViewById(R.id.loginbtn).performClick();
        // A wrong password toasts sign_in_failed with the err_12002 text, and the sign-in screen
        // stays current.
        assertEquals(login.getString(R.string.sign_in_failed, login.getString(R.string.err_12002)), ShadowToast.getTextOfLatestToast());
        assertTrue(runner.follow() == login);
    }

    @Test
    public void userPageChangesPasswordOnTheWebPageWhichSignsOut() {
        Activity main = runner.signIn("demo", "demo1234");
        Activity user = runner.open(new Intent(main, UserActivity.class));
        user.findViewById(R.id.menu_user_modify_pwd).performClick();
        Activity web = runner.follow();
        BridgeWebView page = web.findViewById(R.id.webview);
        // Only the prefix and the suffix are compared; the lang value between them is left
        // unchecked.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/web/modifyPass.html?lang="));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&u=demo&c=a"));

        // Acts as the web page calling jumpPage with action modifyPwd: the web page, the user page
        // and the main screen all finish, and sign-in opens next.
        page.callFromPage("jumpPage", "{\"action\":\"modifyPwd\"}", null);
        assertTrue(web.isFinishing());
        assertTrue(main.isFinishing() && user.isFinishing());
        assertTrue(runner.follow() instanceof LoginActivity);
    }

    @Test
    public void settingsSignOutReturnsToSignIn() {
        Activity main = runner.signIn("demo", "demo1234");
        Activity settings = runner.open(new Intent(main, SettingActivity.class));
        settings.findViewById(R.id.exit_button).performClick();
        // Sign-out only goes ahead once the dialog's confirm button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_positive).performClick();
        assertTrue(main.isFinishing());
        assertTrue(runner.follow() instanceof LoginActivity);
        // After sign-out, AdkBridge answers user.LoginState with code 12007.
        assertEquals("{\"code\":12007}", AdkBridge.sendServiceRequest("{\"method\":\"user.LoginState\"}"));
    }

    @Test
    public void registrationPageFillsTheSignInAndAboutOpensTheServiceAgreement() {
        Activity login = runner.start();
        login.findViewById(R.id.text_regist).performClick();
        Activity agreement = runner.follow();
        assertEquals("file:///android_asset/html/agreement.html",
                shadowOf((android.webkit.WebView) agreement.findViewById(R.id.register_step1_declare)).getLastLoadedUrl());
        agreement.findViewById(R.id.register_step1_agree).performClick();
        Activity web = runner.follow();
        BridgeWebView page = web.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/web/register.html?lang="));
        // The regist call carries the new user name and password, which must end up in the sign-in
        // fields once the test is back there.
        page.callFromPage("jumpPage", "{\"action\":\"regist\",\"params\":{\"userName\":\"neo\",\"pwd\":\"neo12345\"}}", null);
        assertTrue(web.isFinishing());
        runner.back(login);
        assertEquals("neo", ((TextView) login.findViewById(R.id.username)).getText().toString());
        assertEquals("neo12345", ((TextView) login.findViewById(R.id.passwd)).getText().toString());

        Activity about = runner.open(new Intent(app, AboutActivity.class));
        // The version text must end with 241.
        assertTrue(((TextView) about.findViewById(R.id.txtVersionCode)).getText().toString().endsWith("241"));
        about.findViewById(R.id.menu_service_agreement).performClick();
        assertTrue(runner.follow() instanceof ServiceAgreementActivity);
    }
}
