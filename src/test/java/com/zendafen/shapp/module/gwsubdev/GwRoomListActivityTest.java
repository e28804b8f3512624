/*
 * Checks the bus gateway's room list, reached through GwDevicesActivityTest.openGateway: the title
 * bar's floor filter narrows the rooms, a room opens only its own devices and scenes, and a failed
 * pull keeps the rooms shown. The tests compare whole ordered lists from AppRunner.texts, so any
 * change in the order of texts fails them.
 */
package com.zendafen.shapp.module.gwsubdev;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.customview.CustomTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The bus gateway's room list: rooms by floor, a room's own devices and scenes, pull refresh. */
@RunWith(RobolectricTestRunner.class)
public class GwRoomListActivityTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    @Test
    public void floorFilterThenRoomShowsOnlyThatRoomsDevicesAndScenes() {
        Activity rooms = GwDevicesActivityTest.openGateway(app, 0);
        assertEquals(Arrays.asList("Home gateway", "Living room", "Bedroom", "Kitchen"), AppRunner.texts(rooms));

        ((CustomTitleBar) rooms.findViewById(R.id.title_gw_room_list)).getTitleBarRight().performClick();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Item 2 of the floor popup leaves only the gateway header and Bedroom.
        Shadows.shadowOf((ListView) popup.getContentView()).performItemClick(2);
        AppRunner.idle(200);
        assertEquals(Arrays.asList("Home gateway", "Bedroom"), AppRunner.texts(rooms));

        ((RecyclerView) rooms.findViewById(R.id.recyclerview_gw_room_list)).getChildAt(0).performClick();
        Activity room = app.follow();
        List<String> texts = AppRunner.texts(room);
        assertEquals("Bedroom", texts.get(0));
        // After the first three texts come the room's devices and then its scene, Sleep; devices
        // of other rooms are absent.
        assertEquals(Arrays.asList("Dimmer", "Level curtain", "IR air conditioner", "Floor heating", "Sleep"),
                texts.subList(3, texts.size()));
    }

    @Test
    public void failedPullStopsAndSaysWhyKeepingTheRooms() {
        Activity rooms = GwDevicesActivityTest.openGateway(app, 0);
        // Logging out in the simulated cloud makes the next refresh fail with err_12007.
        AdkBridge.sendServiceRequest("{\"method\":\"user.Logout\"}");
        SwipeRefreshLayout swipe = rooms.findViewById(R.id.swipe_gw_room_list);
        AppRunner.pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertEquals(rooms.getString(R.string.refresh_failed, rooms.getString(R.string.err_12007)), ShadowToast.getTextOfLatestToast());
        // The four texts from before the pull are still shown.
        assertEquals(4, AppRunner.texts(rooms).size());
    }
}
