/*
 * Drives the alarm zone list the way a user reaches it. setUp signs in, opens the services menu,
 * clicks the grid cell labelled with the arm_disarm_zone string and keeps the page that follows.
 * Each test reads the page's visible texts, taps a row's arm image through zoneSwitch and answers
 * password dialogs through enter. It then checks both the label on the page and the backend state
 * that armed reads.
 */
package com.zendafen.shapp.module.service;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The alarm zone list from the services page: arming, and disarming with the gateway's password. */
@RunWith(RobolectricTestRunner.class)
public class AlarmZoneControlListActivityTest {
    private final AppRunner app = new AppRunner();
    /**
     * The zone list page, set at the end of setUp and used by every helper and test.
     */
    private Activity zones;

    @Before
    public void setUp() {
        AppRunner.reset();
        // Passwords the app keeps for 180 s after a check would skip the dialogs.
        AppUtil.adminCache = null;
        AppUtil.setCachedValue(null);
        Activity main = app.signIn("demo", "demo1234");
        main.findViewById(R.id.service_menu_layout).performClick();
        AppRunner.idle(300);
        GridView grid = main.findViewById(R.id.service_grid);
        // There is no break, so every cell whose shown name equals arm_disarm_zone is clicked;
        // matching is by text, not by position.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView name = grid.getChildAt(i).findViewById(R.id.service_name);
            if (name.getText().toString().equals(main.getString(R.string.arm_disarm_zone))) {
                Shadows.shadowOf(grid).performItemClick(i);
            }
        }
        zones = app.follow();
    }

    /**
     * The child index is the on-screen row. The tests treat 2 as the row whose state is text 5
     * (zone 119 of BG2020000001) and 4 as the row whose state is text 8 (zone 2 of WG2020000001).
     */
    private View zoneSwitch(int row) {
        return ((RecyclerView) zones.findViewById(R.id.alarmzone_control_list)).getChildAt(row).findViewById(R.id.arm_img);
    }

    /**
     * Checks the backend's "on" flag for that gateway serial and device id, not just the label.
     */
    private static boolean armed(String sn, int did) throws Exception {
        return AppRunner.state(sn, did).getBoolean("on");
    }

    /**
     * Idles 1000 ms after typing, so the toast, any new dialog and the state change are in place
     * when the caller asserts. The returned dialog lets a caller tell it apart from the next one.
     */
    private static Dialog enter(String password) {
        Dialog dialog = AppRunner.enterInDialog(password);
        AppRunner.idle(1000);
        return dialog;
    }

    @Test
    public void listsEachGatewaysZonesWithTheirStateAndReloadsOnPull() throws Exception {
        // Expected texts run in page order: the title, then each gateway followed by its zones,
        // each zone name followed by its state. For example, index 5 is the Door zone's state,
        // armed at start.
        String armed = zones.getString(R.string.state_arm_in), disarmed = zones.getString(R.string.state_disarm);
        assertEquals(Arrays.asList(zones.getString(R.string.arm_disarm_zone), "Home gateway",
                "Window zone", disarmed, "Door zone", armed,
                "Wi-Fi gateway", "Balcony zone", disarmed, "Hall zone", disarmed), AppRunner.texts(zones));

        // Renames zone 118 directly through AdkBridge, bypassing the page, so the new name can
        // only appear after a reload.
        AdkBridge.writeItem(new JSONObject().put("method", "device.Control").put("params", new JSONObject()
                .put("sn", "BG2020000001").put("did", 118).put("act", "rename")
                .put("params", new JSONObject().put("name", "Bay window"))).toString());
        SwipeRefreshLayout swipe = zones.findViewById(R.id.alarmzone_control_list_swipe_container);
        AppRunner.pull(swipe);
        // The pull must also end with the spinner stopped.
        assertFalse(swipe.isRefreshing());
        assertEquals("Bay window", AppRunner.texts(zones).get(2));
    }

    @Test
    public void disarmRefusesWrongAndEmptyPasswordThenTakesTheAdminOne() throws Exception {
        zoneSwitch(2).performClick();
        // A wrong password shows admin_pwd_error, leaves zone 119 armed with its label unchanged,
        // and opens a fresh dialog for another try.
        Dialog first = enter("111111");
        assertEquals(zones.getString(R.string.admin_pwd_error), ShadowToast.getTextOfLatestToast());
        assertTrue(armed("BG2020000001", 119));
        assertEquals(zones.getString(R.string.state_arm_in), AppRunner.texts(zones).get(5));
        assertTrue(ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());

        // An empty entry only brings the input_admin_pwd toast; the next entry, 123456, disarms
        // zone 119.
        enter("");
        assertEquals(zones.getString(R.string.input_admin_pwd), ShadowToast.getTextOfLatestToast());
        enter("123456");
        assertFalse(armed("BG2020000001", 119));
        assertEquals(zones.getString(R.string.state_disarm), AppRunner.texts(zones).get(5));
    }

    @Test
    public void wifiZoneArmsAtOnceAndDisarmsWithTheSecurityPassword() throws Exception {
        // Arming a Wi-Fi gateway zone asks for no password: 300 ms after the tap, zone 2 is on and
        // text 8 reads armed.
        zoneSwitch(4).performClick();
        AppRunner.idle(300);
        assertTrue(armed("WG2020000001", 2));
        assertEquals(zones.getString(R.string.state_arm_in), AppRunner.texts(zones).get(8));

        zoneSwitch(4).performClick();
        // Disarming it opens a dialog whose empty-entry toast is input_correct_security_pwd, and
        // it accepts 654321 rather than 123456.
        enter("");
        assertEquals(zones.getString(R.string.input_correct_security_pwd), ShadowToast.getTextOfLatestToast());
        enter("654321");
        assertFalse(armed("WG2020000001", 2));
        assertEquals(zones.getString(R.string.state_disarm), AppRunner.texts(zones).get(8));
    }
}
