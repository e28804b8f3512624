/*
 * Plays the video screens of MediaPlayActivity under Robolectric with real background threads. The
 * gateway's hall camera is opened with "sn" and "dev" extras, and other devices by serial only.
 * The run helper alternates main-looper idles with sleeps so that playback, PTZ timers and talk
 * threads can advance. Tests read playback progress as IPlaySDK frame counts on the port
 * PlayPortPool gives the RTVView, read device state through AppRunner.state, and check files
 * written under the external pictures and movies folders. Lifecycle steps go through
 * ActivityController so that pause, stop, restart and resume can be driven in order.
 */
package com.zendafen.shapp.module.mediaplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.company.PlaySDK.IPlaySDK;
import com.tormetix.rnadk.AdkBridge;
import com.zendafen.devicesdk.PlayPortPool;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.mediaplay.adapter.DeviceAdapter;
import com.zendafen.shapp.module.mediaplay.live.LiveMonitorFragment;
import com.zendafen.ui.rtv.RTVView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Video: the gateway camera's live view through the device stand-in (RTVView, VideoHelper) and the
 * cloud camera's live monitor through the LeChange player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaPlayActivityTest {
    /**
     * Serial of the gateway that owns the hall camera, did 201, and the key used with
     * AppRunner.state and AppRunner.cloud.
     */
    private static final String GW_SN = "BG2020000001";
    /** The hall camera as the gateway screen hands it over ("dev" extra). */
    private static final String HALL_CAMERA = "{\"did\":201,\"name\":\"Hall camera\",\"cata\":\"IPC\",\"type\":\"PtzIPC\",\"appProp\":9}";

    /**
     * Created in setUp after the static reset and then signed in, so every test begins signed in.
     */
    private AppRunner app;

    @Before
    public void setUp() {
        AppRunner.reset();
        app = new AppRunner();
        app.signIn("demo", "demo1234");
    }

    /** Opens the gateway camera's live view as the gateway screen does and lets it start. */
    private ActivityController<MediaPlayActivity> openHallCamera() {
        Intent intent = new Intent(app.current(), MediaPlayActivity.class)
                .putExtra("sn", GW_SN).putExtra("dev", HALL_CAMERA);
        // setup() takes the activity through create, start and resume, and run(1000) then gives
        // playback time to begin before the test inspects it.
        ActivityController<MediaPlayActivity> screen = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup();
        run(1000);
        return screen;
    }

    /** Lets the main looper and the stand-ins' threads run. */
    private static void run(long millis) {
        // Runs millis / 100 rounds of a 100 ms idle plus a 100 ms sleep; for example, run(1000) is
        // 10 rounds, and any value under 100 runs no round at all. An interrupt ends the loop
        // early.
        for (int i = 0; i < millis / 100; i++) {
            AppRunner.idle(100);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void liveViewPlaysTheGatewayCameraAndLeavingStopsIt() {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        RTVView video = (RTVView) screen.get().findViewById(R.id.ane_live_rtvview);
        assertEquals(RTVView.PlayState.PLAYING, video.getPlayState());
        // The port is found by view, so the frame counts below are the ones played into this
        // RTVView.
        int port = PlayPortPool.findPortByView(video).port;
        int frames = IPlaySDK.PLAYGetPlayedFrames(port);
        // Polls up to 20 further short runs until the frame count moves, instead of judging on the
        // first sample.
        for (int i = 0; i < 20 && IPlaySDK.PLAYGetPlayedFrames(port) == frames; i++) {
            run(100); // a loaded machine may take longer for the first frames
        }
        assertTrue(IPlaySDK.PLAYGetPlayedFrames(port) > frames);

        screen.pause();
        run(300);
        // After pause the count is sampled twice, 300 ms apart; equal values mean playback
        // stopped, and the play-press overlay must be visible again.
        frames = IPlaySDK.PLAYGetPlayedFrames(port);
        run(300);
        assertEquals(frames, IPlaySDK.PLAYGetPlayedFrames(port));
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ane_live_play_pressed_lyt).getVisibility());
    }

    @Test
    public void ptzSwipeMovesTheCameraAgainstTheFingerThenStops() throws Exception {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        screen.get().findViewById(R.id.ane_live_ptz).performClick();
        View video = screen.get().findViewById(R.id.ane_live_rtvview);
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A 200-pixel rightward drag from x 100 to x 300 must start a Left move, against the
        // finger, with arg1 8 and arg2 0; about 1.1 s later the stored PTZ method must be stop.
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 300, 100, 0));

        JSONObject ptz = AppRunner.state(GW_SN, 201).getJSONObject("ptz");
        assertEquals("start", ptz.getString("method"));
        assertEquals("Left", ptz.getString("code"));
        assertEquals(8, ptz.getInt("arg1"));
        assertEquals(0, ptz.getInt("arg2"));
        run(1100);
        assertEquals("stop", AppRunner.state(GW_SN, 201).getJSONObject("ptz").getString("method"));
    }

    @Test
    public void cameraWhoseVideoInfoFailsShowsTheError() {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        // With the gateway offline, the pause and resume cycle makes the screen ask for video info
        // again, which fails; the alert must show err_12022 and the play prompt must return.
        AdkBridge.setOnline(GW_SN, false);
        screen.pause().resume();
        run(300);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(screen.get().getString(R.string.err_12022), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        assertTrue(AppRunner.texts(screen.get()).contains(screen.get().getString(R.string.click_to_play)));
    }

    @Test
    public void resourcesFullListsAnOnlineUserWithATwoLetterName() {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        screen.pause().resume();
        RTVView video = (RTVView) screen.get().findViewById(R.id.ane_live_rtvview);
        // Sets play state 12016 with a description listing one online user named li; after
        // indicate_more is tapped, the first cell of the user grid must show that name.
        video.setPlayStateAndDesc(12016, "{\"onlineUsers\":[{\"username\":\"li\"}]}");
        run(300);
        screen.get().findViewById(R.id.indicate_more).performClick();
        run(100);
        GridView users = (GridView) screen.get().findViewById(R.id.user_gridlist);
        assertEquals("li", ((TextView) users.getChildAt(0).findViewById(R.id.view_video_user_name)).getText().toString());
    }

    @Test
    public void switchingDeviceLeavesOneFragmentPlaying() {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        int port = PlayPortPool.findPortByView(screen.get().findViewById(R.id.ane_live_rtvview)).port;
        screen.get().titleBar.getTitleBarRight().performClick();
        // The title bar's right view opens a popup list whose positions match
        // DeviceAdapter.devices, so the loop finds the shop recorder's index there.
        ListView list = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int shop = 0;
        while (!"Shop recorder".equals(DeviceAdapter.devices.get(shop).optString("name"))) shop++;
        list.performItemClick(null, shop, shop);
        run(1000);
        List<Fragment> shown = screen.get().getSupportFragmentManager().getFragments();
        // Exactly one fragment, the LiveMonitorFragment, must remain, and the hall camera's port
        // must no longer advance.
        assertEquals(1, shown.size());
        assertTrue(shown.get(0) instanceof LiveMonitorFragment);
        int frames = IPlaySDK.PLAYGetPlayedFrames(port);
        run(300);
        assertEquals(frames, IPlaySDK.PLAYGetPlayedFrames(port));
    }

    @Test
    public void alarmSwitchBeforeAChannelIsPickedDoesNothing() throws Exception {
        Intent intent = new Intent(app.current(), MediaPlayActivity.class).putExtra("sn", "LC0000000001");
        Activity screen = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        run(500);
        // No channel of this device has been chosen yet, so the alarm switch must leave channel
        // 0's alarmStatus false.
        screen.findViewById(R.id.live_action_check_set).performClick();
        assertFalse(AppRunner.state("LC0000000001", 0).getBoolean("alarmStatus"));
    }

    @Test
    public void coverSetWhileAwayShowsOnReturn() throws Exception {
        ActivityController<MediaPlayActivity> screen = openHallCamera();
        // The cover is enabled on the cloud side while the screen is stopped, and after restart
        // and resume the screen must show the private-mode text.
        screen.pause().stop();
        AppRunner.cloud("device.Control", new JSONObject().put("sn", GW_SN).put("did", 201).put("act", "covers")
                .put("params", new JSONObject().put("Enable", true)));
        screen.restart().resume();
        run(300);
        assertEquals(screen.get().getString(R.string.private_mode),
                ((TextView) screen.get().findViewById(R.id.ane_live_cover)).getText().toString());
    }

    @Test
    public void channelWithTalkAndPtzAfterOneWithoutEnablesThem() {
        Intent intent = new Intent(app.current(), MediaPlayActivity.class).putExtra("sn", "LN0000000001");
        Activity screen = Robolectric.buildActivity(MediaPlayActivity.class, intent).setup().get();
        run(500);
        RecyclerView channels = (RecyclerView) screen.findViewById(R.id.lc_channel_list);
        // Order matters: Storeroom is clicked first and Entrance second, with 300 ms after each
        // click, and talk and PTZ must be enabled after the second.
        for (String name : new String[]{"Storeroom", "Entrance"}) {
            for (int i = 0; i < channels.getChildCount(); i++) {
                View row = channels.getChildAt(i);
                if (name.contentEquals(((TextView) row.findViewById(R.id.ipc_item_desc)).getText())) row.findViewById(R.id.ipc_item_lyt).performClick();
            }
            run(300);
        }
        assertTrue(screen.findViewById(R.id.live_talk).isEnabled());
        assertTrue(screen.findViewById(R.id.live_ptz).isEnabled());
    }

    @Test
    public void talkOnLiveViewStartsAndStopsTheDeviceTalk() {
        View talk = openHallCamera().get().findViewById(R.id.ane_live_talk);
        talk.performClick();
        run(500);
        // The first click must start a talk thread, checked after 500 ms; the second must stop it,
        // and the check follows with no wait.
        assertTrue(talking());
        talk.performClick();
        assertFalse(talking());
    }

    /** Whether the device stand-in runs a talk (its talk thread). */
    private static boolean talking() {
        // Checks every live thread for the NetSDK-talk- name prefix, so such a thread from
        // anywhere in the process also counts.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if (thread.getName().startsWith("NetSDK-talk-")) return true;
        return false;
    }

    @Test
    public void cloudChannelFromHomePlaysAndSnapshotAndRecordWriteFiles() {
        Activity home = app.current();
        // Takes the first shown RecyclerView in the home window and scrolls to its last item, so
        // the cells near the end are laid out before the search.
        RecyclerView list = find(home.getWindow().getDecorView(), RecyclerView.class);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.idle(200);
        View counter = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i).findViewById(R.id.home_dev_ipc_channel_name);
            if (cell != null && "Counter".contentEquals(((android.widget.TextView) cell).getText())) counter = list.getChildAt(i);
        }
        // The click goes to the view tagged channelBg inside the Counter cell.
        AppRunner.tagged(counter, "channelBg").performClick();
        Activity screen = app.follow();
        run(500);
        assertTrue(AppRunner.texts(screen).contains("Counter"));

        screen.findViewById(R.id.live_screenshot).performClick();
        screen.findViewById(R.id.live_record).performClick();
        run(300);
        screen.findViewById(R.id.live_record).performClick();

        File[] images = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "image").listFiles();
        // Exactly one screenshot and one recording are expected: the image named Counter_ plus 17
        // digits and .jpg must decode as a bitmap, and the video file must be non-empty.
        assertEquals(1, images.length);
        assertTrue(images[0].getName().matches("Counter_\\d{17}\\.jpg"));
        assertNotNull(BitmapFactory.decodeFile(images[0].getPath()));
        File[] videos = new File(screen.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video").listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().startsWith("Counter_") && videos[0].length() > 0);
    }

    /**
     * Depth-first search that returns the first shown view of the given type, checking each group
     * before its children, and returns null when nothing matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view) && view.isShown()) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
