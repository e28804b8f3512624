/*
 * Exercises the device-management list and the screens reached from it under Robolectric. The
 * tests sign in, open the list from the profile tab and tap rows by their shown name. They then
 * rename, refresh, unbind, check the admin and online rules, load a preview image from a local
 * HTTP server, and work the recorder's channel list. openDevManage and tapRow are package-static
 * so that BusGwDetailActivityTest can reuse them. Changes made through AdkBridge or
 * AppRunner.cloud are checked after a pull-to-refresh or a return to a screen. ImageCache's static
 * caches are cleared by reflection before the image test.
 */
package com.zendafen.shapp.module.devmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tormetix.image.ImageCache;
import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevManageActivityTest {
    /**
     * app is a new instance per test, and the static reset in fresh runs before each one.
     */
    private final AppRunner app = new AppRunner();

    @Before
    public void fresh() {
        AppRunner.reset();
    }

    /** Signs in as the stand-in's user, then opens device management from the profile tab. */
    static Activity openDevManage(AppRunner app) {
        Activity screen = app.signIn("demo", "demo1234");
        screen.findViewById(R.id.more_menu_layout).performClick();
        // Idles after opening the more menu so that it settles before its device-management entry
        // is clicked.
        AppRunner.idle(200);
        screen.findViewById(R.id.menu_dev_manage).performClick();
        return app.follow();
    }

    /** Taps the list row showing this name; answers the screen it opens. */
    static Activity tapRow(AppRunner app, Activity list, String name) {
        // Only rows currently laid out as children are searched, so a name scrolled out of view
        // counts as missing.
        RecyclerView rows = list.findViewById(R.id.dev_manage_dev_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Multi-channel rows have their own info layout, and the click goes to it when
            // present, otherwise to the whole row.
            View multi = row.findViewById(R.id.dev_manage_single_multi_ipc_dev_info_lyt);
            if (rowShows(row, name)) {
                (multi != null ? multi : row).performClick();
                return app.follow();
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static boolean rowShows(View row, String name) {
        TextView single = row.findViewById(R.id.dev_manage_single_dev_name);
        TextView multi = row.findViewById(R.id.dev_manage_single_multi_ipc_name);
        // Either name view may be absent, depending on the row layout, so each is null-checked and
        // matched with contentEquals against the CharSequence from getText.
        return (single != null && name.contentEquals(single.getText())) || (multi != null && name.contentEquals(multi.getText()));
    }

    /** Signs in, then opens the channel list of the recorder LN0000000001 as its home row does. */
    private Activity openChannelList() throws Exception {
        app.signIn("demo", "demo1234");
        // The device object is nested under "data" inside the JSON string passed as the "data"
        // extra.
        JSONObject dev = new JSONObject().put("sn", "LN0000000001").put("serve", "lc");
        return app.open(new Intent(RuntimeEnvironment.getApplication(), MultiChannelDevListActivity.class)
                .putExtra("data", new JSONObject().put("data", dev).toString()));
    }

    /** The channel list's row showing this name. */
    private static View channelRow(Activity list, String name) {
        RecyclerView rows = list.findViewById(R.id.dev_multi_channel_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.dev_multi_channel_single_name);
            // Every laid-out channel row must have the name view, and the first row whose name
            // matches is returned.
            if (name.contentEquals(text.getText())) return rows.getChildAt(i);
        }
        throw new AssertionError("no channel " + name);
    }

    @Test
    public void renamedGatewayShowsInList() {
        Activity list = openDevManage(app);
        // All four listed devices must be shown before the rename starts.
        assertTrue(AppRunner.texts(list).containsAll(java.util.Arrays.asList("Home gateway", "Wi-Fi gateway", "Living camera", "Shop recorder")));
        Activity detail = tapRow(app, list, "Home gateway");
        detail.findViewById(R.id.gw_bus_detail_name_lyt).performClick();
        Activity settings = app.follow();
        settings.findViewById(R.id.menu_gw_bus_set_name).performClick();
        Activity rename = app.follow();
        assertTrue(rename instanceof ModifyGatewayNameActivity);
        ((TextView) rename.findViewById(R.id.modify_dev_name_edittext)).setText("Villa");
        ((com.zendafen.shapp.customview.CustomTitleBar) rename.findViewById(R.id.activity_modify_dev_name_title)).getTitleBarRight().performClick();
        assertTrue(rename.isFinishing());

        // Each app.back returns to an earlier screen; settings, detail and the list must all show
        // the new name, and the list must no longer show the old one.
        assertTrue(AppRunner.texts(app.back(settings)).contains("Villa"));
        assertTrue(AppRunner.texts(app.back(detail)).contains("Villa"));
        List<String> shown = AppRunner.texts(app.back(list));
        assertTrue(shown.contains("Villa"));
        assertFalse(shown.contains("Home gateway"));
    }

    @Test
    public void pullToRefreshShowsCloudChanges() {
        Activity list = openDevManage(app);
        // The name change is written straight into AdkBridge, so the list shows it only after the
        // swipe refresh, which must also end with the refresh indicator off.
        AdkBridge.writeItem("{\"method\":\"device.ModifyName\",\"params\":{\"sn\":\"LN0000000001\",\"name\":\"Depot\"}}");
        assertFalse(AppRunner.texts(list).contains("Depot"));
        SwipeRefreshLayout swipe = list.findViewById(R.id.dev_manage_swipe_container);
        AppRunner.pull(swipe);
        assertTrue(AppRunner.texts(list).contains("Depot"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void emptyOrSpacedNameIsRefused() {
        Activity list = openDevManage(app);
        Activity detail = tapRow(app, list, "Wi-Fi gateway");
        detail.findViewById(R.id.gateway_detail_name_lyt).performClick();
        Activity settings = app.follow();
        settings.findViewById(R.id.menu_gw_wifi_set_name).performClick();
        Activity rename = app.follow();
        TextView name = rename.findViewById(R.id.modify_dev_name_edittext);
        View save = ((com.zendafen.shapp.customview.CustomTitleBar) rename.findViewById(R.id.activity_modify_dev_name_title)).getTitleBarRight();
        // Save is disabled for empty text and for a name containing a space, and enabled for
        // "Gateway".
        name.setText("");
        assertFalse(save.isEnabled());
        name.setText("My gateway");
        assertFalse(save.isEnabled());
        name.setText("Gateway");
        assertTrue(save.isEnabled());
    }

    @Test
    public void nonAdminWifiGatewayDetailHidesDeleteRow() throws Exception {
        Activity list = openDevManage(app);
        // The demotion is made on the cloud side and the list is pulled, so the detail screen
        // opened next hides the unbind row.
        AppRunner.cloud("device.ModifyAdmin", new org.json.JSONObject().put("sn", "WG2020000001").put("type", "demote"));
        AppRunner.pull(list.findViewById(R.id.dev_manage_swipe_container));
        Activity detail = tapRow(app, list, "Wi-Fi gateway");
        assertEquals(View.GONE, detail.findViewById(R.id.gateway_detail_dev_unbind).getVisibility());
    }

    @Test
    public void wifiGatewayVersionTapRefusesUpgradeOnlyWhenOffline() {
        Activity detail = tapRow(app, openDevManage(app), "Wi-Fi gateway");
        detail.findViewById(R.id.gateway_detail_dev_version_lyt).performClick();
        // While the gateway is online the tap must not give the offline toast; after setOnline
        // false and a return to detail, the same tap must give it.
        assertNotEquals("网关离线，无法升级", ShadowToast.getTextOfLatestToast());
        AdkBridge.setOnline("WG2020000001", false);
        app.back(detail).findViewById(R.id.gateway_detail_dev_version_lyt).performClick();
        assertEquals("网关离线，无法升级", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindRemovesDeviceFromList() {
        Activity list = openDevManage(app);
        Activity detail = tapRow(app, list, "Living camera");
        assertTrue(detail instanceof IPCDetailActivity);
        detail.findViewById(R.id.ipc_detail_unbind).performClick();
        Activity confirm = app.follow();
        confirm.findViewById(R.id.confirm_delete_delete).performClick();
        AppRunner.idle(1000);
        assertTrue(confirm.isFinishing());
        // The confirm screen's result is handed to detail by hand; detail then finishes, and the
        // list drops the camera but keeps the recorder.
        Shadows.shadowOf(detail).receiveResult(confirm.getIntent(), Shadows.shadowOf(confirm).getResultCode(), null);
        assertTrue(detail.isFinishing());

        List<String> shown = AppRunner.texts(app.back(list));
        assertFalse(shown.contains("Living camera"));
        assertTrue(shown.contains("Shop recorder"));
    }

    /** ImageCache keeps images and failed addresses for the life of the process: earlier tests' are dropped. */
    private static void forgetImages() throws ReflectiveOperationException {
        // Both fields are static and read with get(null), and a renamed field would make
        // getDeclaredField throw NoSuchFieldException.
        java.lang.reflect.Field failed = ImageCache.class.getDeclaredField("unavailableUrls");
        failed.setAccessible(true);
        ((List<?>) failed.get(null)).clear();
        java.lang.reflect.Field memory = ImageCache.class.getDeclaredField("bitmapCache");
        memory.setAccessible(true);
        ((android.util.LruCache<?, ?>) memory.get(null)).evictAll();
    }

    @Test
    public void detailShowsPreviewFromStandInAddress() throws Exception {
        List<String> asked = java.util.Collections.synchronizedList(new java.util.ArrayList<String>());
        // Starts a server on port 18080 whose image must be 48 pixels wide, and records requested
        // paths in asked, which is synchronized since requests may arrive on a thread other than
        // the test's.
        HttpServer server = AppRunner.imageServer(18080, 48, 27, asked);
        // Runs before the detail opens, so an image or failure cached by an earlier test cannot
        // stop the request from being made.
        forgetImages();
        try {
            Activity detail = tapRow(app, openDevManage(app), "Home gateway");
            AppRunner.idle(1000);
            ImageView preview = detail.findViewById(R.id.gw_bus_detail_url_img);
            assertNotNull(preview.getDrawable());
            // The width of 48 shows that the drawable came from this server, and the recorded path
            // shows that the serial's PNG was asked for.
            assertEquals(48, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
            assertTrue(asked.contains("/img/BG2020000001.png"));
        } finally {
            // stop(0) sits in finally so port 18080 is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void channelListKeepsOnlineStateAfterResume() throws Exception {
        // The channel list is left and returned to through app.back, so the check runs after a
        // resume, and Entrance must still hide its offline label.
        Activity list = app.back(openChannelList());
        assertEquals(View.GONE, channelRow(list, "Entrance").findViewById(R.id.dev_multi_channel_single_offline_text).getVisibility());
    }

    @Test
    public void channelSettingsOpenForTheDetailScreenTapped() throws Exception {
        Activity list = openChannelList();
        channelRow(list, "Entrance").performClick();
        Activity entrance = app.follow();
        // Entrance's detail is opened, then Counter's, then Entrance's again; its name row must
        // open settings showing Entrance, not the last-tapped Counter.
        channelRow(app.back(list), "Counter").performClick();
        app.follow();
        app.back(entrance).findViewById(R.id.channel_detail_name_lyt).performClick();
        assertTrue(AppRunner.texts(app.follow()).contains("Entrance"));
    }
}
