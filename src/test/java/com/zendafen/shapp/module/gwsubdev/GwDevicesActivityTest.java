/*
 * Signs in, opens a gateway from the home page by tapping its picture, and checks the gateway's
 * device and scene lists against the simulated cloud state read through AppRunner.state. The Wi-Fi
 * gateway opens straight into GwDevicesActivity; the bus gateway first opens a room list, and a
 * room then opens the same devices page. Device taps and scene runs are checked on screen through
 * the drawable resource name of a row's icon, and in the stored state of each device id.
 * openGateway is static and package-visible, so the room list tests reuse it.
 */
package com.zendafen.shapp.module.gwsubdev;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.module.subdevctrl.ActivityDeviceFragementWrapper;
import com.zendafen.shapp.module.subdevctrl.LevelLightFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A gateway's scenes and devices pages, opened from the home page after signing in. */
@RunWith(RobolectricTestRunner.class)
public class GwDevicesActivityTest {
    /**
     * The Wi-Fi gateway's serial, under which AppRunner.state looks up its devices by id.
     */
    static final String WIFI_GW = "WG2020000001";
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    /** Signs in and taps the home page's gateway picture: 0 the bus gateway, 1 the Wi-Fi one. */
    static Activity openGateway(AppRunner app, int index) {
        Activity main = app.signIn("demo", "demo1234");
        // find counts matching views in depth-first order, so index 0 is the first gateway picture
        // in the view tree and 1 is the second.
        find(main.getWindow().getDecorView(), new int[]{index}).performClick();
        return app.follow();
    }

    /**
     * Returns the view tagged gwCellBg whose depth-first rank matches left[0], or null if there
     * are fewer matches. left is a one-element array so that one countdown is shared across the
     * recursion: every match decrements it, and a match counts only when the old value is 0. For
     * index 1, the first match turns 1 into 0 and is skipped, and the second match sees 0 and is
     * returned.
     */
    private static View find(View view, int[] left) {
        if ("gwCellBg".equals(view.getTag(R.string.view_tag)) && left[0]-- == 0) return view;
        // A view that is not a group has no children, and the instanceof test in the loop
        // condition stops the loop before the cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), left);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * getChildAt counts the attached child views, so position is an index among the rows laid out
     * on screen, not an adapter position.
     */
    private static View row(Activity screen, int list, int position) {
        return ((RecyclerView) screen.findViewById(list)).getChildAt(position);
    }

    /**
     * Reads which drawable resource the row's image came from and returns its entry name, so the
     * lamp's picture can be compared as a string.
     */
    private static String icon(Activity screen, int position) {
        ImageView image = row(screen, R.id.gw_devices_recyclerview, position).findViewById(R.id.gw_device_item_img);
        return screen.getResources().getResourceEntryName(Shadows.shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void wifiGatewayShowsScenesAndDevicesAndSwitchesLamp() throws Exception {
        Activity screen = openGateway(app, 1);
        assertTrue(screen instanceof GwDevicesActivity);
        List<String> texts = AppRunner.texts(screen);
        assertTrue(texts.contains("Guard"));
        assertTrue(texts.contains("Lamp"));
        assertFalse(texts.contains("Balcony zone"));
        // commlight_1 is the lamp's picture before the tap; after the tap the stored state has on
        // set to false and the picture becomes commlight_2.
        assertEquals("commlight_1", icon(screen, 0));

        row(screen, R.id.gw_devices_recyclerview, 0).performClick();
        // idle(0) runs the work the tap posted before the stored state is read.
        AppRunner.idle(0);
        assertFalse(AppRunner.state(WIFI_GW, 1).getBoolean("on"));
        assertEquals("commlight_2", icon(screen, 0));
    }

    @Test
    public void sceneRunChangesTheDevicesItNames() throws Exception {
        Activity screen = openGateway(app, 1);
        // The first scene turns devices 2 and 3 on and device 1 off, and the lamp row's icon
        // follows.
        row(screen, R.id.gw_scene_recyclerview, 0).performClick();
        AppRunner.idle(1500);
        assertTrue(AppRunner.state(WIFI_GW, 2).getBoolean("on"));
        assertTrue(AppRunner.state(WIFI_GW, 3).getBoolean("on"));
        assertFalse(AppRunner.state(WIFI_GW, 1).getBoolean("on"));
        assertEquals("commlight_2", icon(screen, 0));
    }

    @Test
    public void offlineGatewayRefusesSwitchAndSceneWithItsMessages() throws Exception {
        Activity screen = openGateway(app, 1);
        // The gateway goes offline after the page has opened, so both actions fail with err_12022:
        // the switch toasts the bare text, and the scene wraps it in send_action_failed.
        AdkBridge.setOnline(WIFI_GW, false);
        row(screen, R.id.gw_devices_recyclerview, 0).performClick();
        assertEquals(screen.getString(R.string.err_12022), ShadowToast.getTextOfLatestToast());
        row(screen, R.id.gw_scene_recyclerview, 0).performClick();
        assertEquals(screen.getString(R.string.send_action_failed, screen.getString(R.string.err_12022)),
                ShadowToast.getTextOfLatestToast());
        // Neither refused action changed the stored state.
        assertTrue(AppRunner.state(WIFI_GW, 1).getBoolean("on"));
        assertFalse(AppRunner.state(WIFI_GW, 2).getBoolean("on"));
    }

    @Test
    public void pullReloadsTheDevicesAndDetailTapOpensControlPage() throws Exception {
        Activity rooms = openGateway(app, 0);
        ((RecyclerView) rooms.findViewById(R.id.recyclerview_gw_room_list)).getChildAt(1).performClick();
        Activity room = app.follow();
        // Renames device 102 of the bus gateway directly in the cloud, so only a reload can bring
        // the new name onto the open room page.
        AdkBridge.writeItem(new JSONObject().put("method", "device.Control").put("params", new JSONObject()
                .put("sn", "BG2020000001").put("did", 102).put("act", "rename")
                .put("params", new JSONObject().put("name", "Desk dimmer"))).toString());
        SwipeRefreshLayout swipe = room.findViewById(R.id.swipe_container_gw_device_list);
        // The pull must finish and stop the spinner, and the reloaded list then shows the new
        // name.
        AppRunner.pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertTrue(AppRunner.texts(room).contains("Desk dimmer"));

        row(room, R.id.gw_devices_recyclerview, 0).performClick();
        Activity page = app.follow();
        assertTrue(page instanceof ActivityDeviceFragementWrapper);
        // The control page is a wrapper that hosts the fragment named in its intent, and for this
        // dimmer that is LevelLightFragment.
        assertEquals(LevelLightFragment.class.getName(), page.getIntent().getStringExtra("fragmentClassName"));
        assertTrue(AppRunner.texts(page).contains("Desk dimmer"));
    }

    @Test
    public void cameraTapWithVideoPaneOffOpensPlayerAndStartsNoVideoOnReturn() {
        Activity rooms = openGateway(app, 0);
        ((RecyclerView) rooms.findViewById(R.id.recyclerview_gw_room_list)).getChildAt(0).performClick();
        Activity room = app.follow();
        row(room, R.id.gw_devices_recyclerview, 10).performClick(); // Hall camera, after the room's ten channels
        assertTrue(app.follow() instanceof MediaPlayActivity);

        app.back(room);
        // Back on the room page the keep-screen-on flag is clear, meaning no video was started on
        // return.
        assertEquals(0, room.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
