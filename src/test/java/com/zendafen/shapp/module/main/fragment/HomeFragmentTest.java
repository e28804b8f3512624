/*
 * Signs in and checks the home list: which gateways, rooms, cameras and channels it shows, what
 * tapping a gateway or a channel row starts, and two ways it reloads. Changes are made in the
 * simulated cloud with device.ModifyName requests, and they appear only after a pull or on resume
 * once the static HomeFragment.devListDirty flag is set. The fields main and list are set by open,
 * so each test calls it first.
 */
package com.zendafen.shapp.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.gwsubdev.GwRoomListActivity;
import com.zendafen.shapp.module.main.MainActivity;
import com.zendafen.shapp.module.mediaplay.MediaPlayActivity;
import com.zendafen.shapp.util.ErrorMessageUtil;
import com.zendafen.shapp.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashSet;
import java.util.Set;

/** Home: the account's gateways and cameras, pull to refresh, dirty-list refresh, opening a row. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final AppRunner app = new AppRunner();
    private Activity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    private void open() {
        main = app.signIn("demo", "demo1234");
        assertTrue(main instanceof MainActivity);
        list = (RecyclerView) main.findViewById(R.id.fragment_common_dev_recyclerview);
    }

    /** The texts of every row, scrolling the list through. */
    private Set<String> rowTexts() {
        // A LinkedHashSet keeps first-seen order and drops texts that repeat across scroll
        // positions.
        Set<String> texts = new LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each scroll brings one more row into view, and texts are read from the whole screen
            // each time, since a RecyclerView lays out only rows near the visible area.
            list.scrollToPosition(i);
            AppRunner.idle(50);
            texts.addAll(AppRunner.texts(main));
        }
        return texts;
    }

    /**
     * Scrolls through the positions in turn and returns the first view tagged with tag found in
     * any laid-out row, failing the test if no row has one.
     */
    private View rowView(String tag) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRunner.idle(50);
            for (int c = 0; c < list.getChildCount(); c++) {
                View bg = AppRunner.tagged(list.getChildAt(c), tag);
                if (bg != null) return bg;
            }
        }
        throw new AssertionError("no row " + tag);
    }

    private static void rename(String sn, String name) {
        // The JSON is built by concatenation, with sn and name inserted unescaped, so they must
        // contain no quote characters.
        AdkBridge.sendServiceRequest("{\"method\":\"device.ModifyName\",\"params\":{\"sn\":\"" + sn + "\",\"name\":\"" + name + "\"}}");
    }

    @Test
    public void listsTheGatewaysWithTheirRoomsAndTheCamerasWithTheirChannels() {
        // The key joins the user, the bus gateway's serial and showRooms; it is set before open so
        // the home list shows that gateway's rooms.
        PreferenceUtil.putBoolean("demo_BG2020000001_showRooms", true);
        open();
        Set<String> texts = rowTexts();
        for (String name : new String[]{"Home gateway", "Living room", "Bedroom", "Kitchen", "Wi-Fi gateway",
                "Living camera", "Shop recorder", "Entrance", "Counter", "Storeroom", "Back door"}) {
            assertTrue(name + " in " + texts, texts.contains(name));
        }
        assertFalse(texts.contains("Neighbour gateway"));
    }

    @Test
    public void tappedRowsOpenTheirScreens() {
        open();
        // The first gateway row starts the room list; getNextStartedActivity reads the started
        // intent without running the screen.
        rowView("gwCellBg").performClick();
        assertEquals(GwRoomListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        rowView("channelBg").performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaPlayActivity.class.getName(), play.getComponent().getClassName());
        // The channel row passes the serial LN0000000001 as the sn extra.
        assertEquals("LN0000000001", play.getStringExtra("sn"));
    }

    @Test
    public void pullToRefreshShowsTheCloudsChanges() {
        open();
        rename("LC0000000001", "Porch camera");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipe_container_common_dev_list);
        AppRunner.pull(swipe);
        assertFalse(swipe.isRefreshing());
        assertTrue(rowTexts().contains("Porch camera"));
    }

    @Test
    public void aDirtyListIsRebuiltOnResume() {
        open();
        rename("WG2020000001", "Study gateway");
        // Resuming without the dirty flag keeps the old list, so the rename is not shown yet.
        app.back(main);
        assertFalse(rowTexts().contains("Study gateway"));
        // With the flag set, resume rebuilds the list from the cloud and clears the flag.
        HomeFragment.devListDirty = true;
        app.back(main);
        assertTrue(rowTexts().contains("Study gateway"));
        assertFalse(HomeFragment.devListDirty);
    }

    @Test
    public void aFailingDeviceListToastsTheError() {
        open();
        // After logout, the rebuild that the dirty flag starts on resume fails, and the toast
        // wraps the error text for code 12007 in get_dev_list_failed.
        AdkBridge.sendServiceRequest("{\"method\":\"user.Logout\",\"params\":{}}");
        HomeFragment.devListDirty = true;
        app.back(main);
        assertEquals(main.getString(R.string.get_dev_list_failed, ErrorMessageUtil.getErrorString(main, 12007)),
                ShadowToast.getTextOfLatestToast());
    }
}
