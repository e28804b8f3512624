/*
 * Drives the bus gateway detail screen under Robolectric. Before each test, AppRunner is reset and
 * DevManageActivityTest's helpers sign in and tap the "Home gateway" row. The tests then work the
 * admin-password change, the authorisation QR code, admin demotion and the two web-page screens,
 * checking toasts, view visibility and whether screens finish. changePassword and
 * enterAdminPassword wrap the repeated form and dialog steps. Within one test, later steps depend
 * on earlier ones, such as which password is current.
 */
package com.zendafen.shapp.module.devmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusGwDetailActivityTest {
    /**
     * app is a new instance per test, while the static AppRunner.reset in openBusGateway runs
     * before each test.
     */
    private final AppRunner app = new AppRunner();
    private Activity detail;

    @Before
    public void openBusGateway() {
        AppRunner.reset();
        detail = DevManageActivityTest.tapRow(app, DevManageActivityTest.openDevManage(app), "Home gateway");
    }

    /**
     * Opens the change-password screen from the detail menu, fills the three fields and presses
     * save. It then calls AppRunner.idle(1000) so the answer's toast is there when the caller
     * reads it. It returns the password screen so callers can check whether it finished, and each
     * call opens a fresh screen from detail.
     */
    private Activity changePassword(String old, String fresh, String confirm) {
        detail.findViewById(R.id.menu_gw_bus_detail_modify_admin_pwd).performClick();
        Activity screen = app.follow();
        ((TextView) screen.findViewById(R.id.old_manage_pwd)).setText(old);
        ((TextView) screen.findViewById(R.id.new_manage_pwd)).setText(fresh);
        ((TextView) screen.findViewById(R.id.confirm_manage_pwd)).setText(confirm);
        screen.findViewById(R.id.btn_save_admin_pwd).performClick();
        AppRunner.idle(1000);
        return screen;
    }

    @Test
    public void wrongOldAdminPasswordIsRefusedRightOneChangesIt() {
        Activity screen = changePassword("000000", "112233", "112233");
        assertEquals("修改管理员密码失败：原管理员密码错误", ShadowToast.getTextOfLatestToast());
        // A refused change keeps the screen open and only a success finishes it, and the later
        // checks in this test rely on that.
        assertFalse(screen.isFinishing());

        screen = changePassword("123456", "112233", "112233");
        assertEquals("管理员密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // the old password no longer opens the gateway
        assertFalse(changePassword("123456", "445566", "445566").isFinishing());
    }

    @Test
    public void newAdminPasswordRulesAreCheckedBeforeSending() {
        // The four cases are an empty old password, a five-character new one, one with a space,
        // and a confirmation that differs; toastFor also asserts that each screen stayed open.
        assertEquals("原管理员密码不能为空", toastFor(changePassword("", "112233", "112233")));
        assertEquals("新管理员密码不能少于6位", toastFor(changePassword("123456", "11223", "11223")));
        assertEquals("新管理员密码不能包含空格", toastFor(changePassword("123456", "112 233", "112 233")));
        assertEquals("两次输入的密码不一致", toastFor(changePassword("123456", "112233", "112234")));
        // nothing was sent: the first password still holds
        assertTrue(changePassword("123456", "112233", "112233").isFinishing());
    }

    /**
     * Asserts that the screen did not finish before returning the latest toast, so every rule case
     * also proves the change was not accepted.
     */
    private static String toastFor(Activity screen) {
        assertFalse(screen.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void authorisationQrCodeDecodesToTheBuiltText() throws Exception {
        detail.findViewById(R.id.menu_gw_bus_detail_qrcode_auth).performClick();
        // With the wrong password 000000, the failure toast must appear, and
        // peekNextStartedActivity returning null shows that no QR screen was started.
        enterAdminPassword("000000");
        AppRunner.idle(1000);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取授权码失败"));
        assertNull(Shadows.shadowOf(detail).peekNextStartedActivity());

        detail.findViewById(R.id.menu_gw_bus_detail_qrcode_auth).performClick();
        // With 123456, the tap must lead to GenerateAuthQRcodeActivity, whose "authCode" extra
        // must begin with AK followed by the gateway serial.
        enterAdminPassword("123456");
        Activity qr = app.follow();
        assertTrue(qr instanceof GenerateAuthQRcodeActivity);
        String authKey = qr.getIntent().getStringExtra("authCode");
        assertTrue(authKey.startsWith("AKBG2020000001"));

        // AddDevPages.readCode reads the text back from the shown QR image, and it is compared
        // with the full text built from the serial, the auth code, the address and the port, so
        // both the text and its rendering are covered.
        assertEquals("www.smarthome.example?p={'SN':'BG2020000001','AuthCode':'" + authKey
                + "','IP':'127.0.0.1','port':37777}", AddDevPages.readCode(qr));
    }

    /**
     * Types the password only when the latest dialog exists and is showing; otherwise it returns
     * without entering anything and the caller carries on.
     */
    private static void enterAdminPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return; // a password given in the last minutes is kept
        AppRunner.enterInDialog(password);
    }

    @Test
    public void demotedAdminLosesAdminItems() {
        assertEquals(View.VISIBLE, detail.findViewById(R.id.menu_gw_bus_detail_qrcode_auth).getVisibility());
        detail.findViewById(R.id.menu_gw_bus_detail_change_admin_user).performClick();
        Activity confirm = app.follow();
        confirm.findViewById(R.id.confirm_demote_demote).performClick();
        assertTrue(confirm.isFinishing());
        // Robolectric does not hand the confirm screen's result back to detail by itself, so the
        // intent and result code are passed on by hand before idling.
        Shadows.shadowOf(detail).receiveResult(confirm.getIntent(), Shadows.shadowOf(confirm).getResultCode(), null);
        AppRunner.idle(1000);

        assertEquals("修改管理员成功", ShadowToast.getTextOfLatestToast());
        // After demotion the menu offers the set-as-admin item, and both admin-only rows, QR
        // authorisation and password change, are GONE.
        assertTrue(AppRunner.texts(detail).contains("设为管理员"));
        assertEquals(View.GONE, detail.findViewById(R.id.menu_gw_bus_detail_qrcode_auth).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.menu_gw_bus_detail_modify_admin_pwd).getVisibility());
    }

    @Test
    public void authorisedUsersAndRemoteConfigPagesReachTheGateway() throws Exception {
        detail.findViewById(R.id.menu_gw_bus_detail_view_auth_user).performClick();
        Activity users = app.follow();
        assertTrue(users instanceof BusGwAuthUserActivity);
        BridgeWebView page = users.findViewById(R.id.gw_bus_remote_config_webview);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("sn=BG2020000001"));
        // The loaded page address must carry the gateway serial but not the password 666666.
        assertFalse(Shadows.shadowOf(page).getLastLoadedUrl().contains("passwd=666666"));
        final List<String> answers = new ArrayList<>();
        // callFromPage sends a handler name and a JSON payload as the page would, and answers::add
        // collects each reply in order. The later reads at indexes 1 and 2 assume that the Finish
        // call adds no reply.
        page.callFromPage("Browse", "{\"method\":\"device.GetDetailInfo\",\"params\":{\"sn\":\"BG2020000001\",\"serve\":\"gw\"}}", answers::add);
        assertEquals("Home gateway", new JSONObject(answers.get(0)).getJSONObject("data").getString("name"));
        page.callFromPage("Finish", "{}", answers::add);
        assertTrue(users.isFinishing());

        detail.findViewById(R.id.menu_gw_bus_detail_scene_config).performClick();
        Activity config = app.follow();
        assertTrue(config instanceof BusGwRemoteConfigActivity);
        page = config.findViewById(R.id.gw_bus_remote_config_webview);
        // Renames subdevice 101 through device.Control, where code 0 in the reply marks success,
        // and the next GetSubList reply must contain the new name.
        page.callFromPage("Write", "{\"method\":\"device.Control\",\"params\":{\"sn\":\"BG2020000001\",\"did\":101,\"act\":\"rename\",\"params\":{\"name\":\"Hall light\"}}}", answers::add);
        assertEquals(0, new JSONObject(answers.get(1)).getInt("code"));
        page.callFromPage("Browse", "{\"method\":\"device.GetSubList\",\"params\":{\"sn\":\"BG2020000001\",\"serve\":\"gw\"}}", answers::add);
        assertTrue(answers.get(2).contains("Hall light"));

        // the back key asks the page, which closes the screen
        page.registerPageHandler("keyBack", (data, answer) -> answer.onCallBack("{\"action\":\"finish\"}"));
        config.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRunner.idle(100);
        assertTrue(config.isFinishing());
    }
}
