/*
 * Drives the add-device screens under Robolectric by tapping real views, with AppRunner following
 * each screen a tap opens. Each test resets AppRunner first and then sets the static
 * MipcaActivityCapture.linkMode, because a static value is kept from one test to the next. The
 * tests cover binding by a typed serial number, the toasts shown for serials that are refused, and
 * LAN search for bus gateways, which needs the phone on Wi-Fi.
 */
package com.zendafen.shapp.module.devmanage;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.devmanage.confignet.AddDevCompleteActivity;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
        // The field is static, so it is set again before every test rather than once for the
        // class.
        MipcaActivityCapture.linkMode = 1;
    }

    /** On the serial number screen, picks the type, types the serial and confirms. */
    private Activity confirm(Activity input, int type, String sn) {
        ((RadioGroup) input.findViewById(R.id.rbtn_group_dev_type)).check(type);
        ((TextView) input.findViewById(R.id.clear_edittext_sn)).setText(sn);
        // confirm returns whatever follow gives after the tap; for a refused serial that is the
        // input screen itself, which is why the refusal test compares against it.
        input.findViewById(R.id.btn_edittext_sn_ok).performClick();
        return app.follow();
    }

    @Test
    public void serialNumberBindsTheDeviceAndTheListShowsIt() {
        AddDevPages.phone();
        Activity list = DevManageActivityTest.openDevManage(app);
        // Checked before adding, so the last assertion proves the bind and not seed data.
        assertFalse(AppRunner.texts(list).contains("Door camera"));
        list.findViewById(R.id.title_bar_right).performClick();
        Activity scan = AddDevPages.surface(app.follow());
        // Tapping the serial field on the scan screen opens the separate input screen that confirm
        // fills in.
        scan.findViewById(R.id.edittext_sn).performClick();

        Activity done = confirm(app.follow(), R.id.rbtn_ipc, "LC0000000002");
        assertTrue(done instanceof AddDevCompleteActivity);
        assertTrue(AppRunner.texts(done).contains("LC0000000002"));
        // Leaving the complete screen returns to the list, which then shows the camera under its
        // name, Door camera, not its serial.
        done.findViewById(R.id.right_tv_title_bar_left).performClick();
        assertTrue(AppRunner.texts(app.back(list)).contains("Door camera"));
    }

    @Test
    public void refusedSerialNumbersShowTheCodesMessage() {
        AddDevPages.scanner(app).findViewById(R.id.edittext_sn).performClick();
        Activity input = app.follow();
        // already in the list: a bus gateway is checked before any bind, a camera by the bind
        assertEquals(input, confirm(input, R.id.rbtn_gw_bus, "bg2020000001"));
        // The bus gateway refusal toasts the bare error text, while the camera refusal below wraps
        // the same code in bind_dev_failed, so the two checks word their toasts differently.
        assertEquals(input.getString(R.string.err_13025), ShadowToast.getTextOfLatestToast());
        confirm(input, R.id.rbtn_ipc, "LC0000000001");
        assertEquals(input.getString(R.string.bind_dev_failed, input.getString(R.string.err_13025)), ShadowToast.getTextOfLatestToast());
        // A Wi-Fi gateway serial is refused with a different code, err_13005.
        confirm(input, R.id.rbtn_gw_wifi, "WG2020000009");
        assertEquals(input.getString(R.string.err_13005), ShadowToast.getTextOfLatestToast());
        // an offline camera needs the network set up, which needs Wi-Fi (the phone is on mobile data)
        confirm(input, R.id.rbtn_ipc, "LC0000000003");
        assertEquals(input.getString(R.string.first_connect_wifi), ShadowToast.getTextOfLatestToast());
        // No refusal closes the input screen, so the same activity takes all four tries.
        assertFalse(input.isFinishing());
    }

    @Test
    public void lanSearchFindsTheBusGatewaysAndAddsOne() {
        Activity scan = AddDevPages.scanner(app);
        scan.findViewById(R.id.search_dev_in_net).performClick();
        // Without Wi-Fi the search is refused with a toast, and follow gives back the scan screen,
        // meaning nothing new was opened.
        assertEquals(scan.getString(R.string.wifi_to_scan_dev), ShadowToast.getTextOfLatestToast());
        assertEquals(scan, app.follow());

        // After switching to Wi-Fi, the same button opens the search results.
        AddDevPages.wifi();
        scan.findViewById(R.id.search_dev_in_net).performClick();
        Activity search = app.follow();
        // Both bus gateways are listed, and the one already bound is marked have_been_added.
        assertTrue(AppRunner.texts(search).containsAll(java.util.Arrays.asList(
                "BG2020000001", search.getString(R.string.have_been_added), "BG2020000002")));
        ListView list = search.findViewById(R.id.searched_dev_list);
        // Row 0 is the gateway already added and is disabled, so the tap goes to row 1.
        assertFalse(list.getAdapter().isEnabled(0));
        list.performItemClick(null, 1, 1);

        Activity add = app.follow();
        assertTrue(add instanceof BusGwAddActivity);
        // The add screen closes itself after the bind and toasts add_success.
        assertTrue(add.isFinishing());
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertTrue(AddDevPages.bound("BG2020000002"));
    }
}
