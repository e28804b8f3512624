package com.zendafen.devicesdk;

import android.view.SurfaceView;

import com.company.PlaySDK.IPlaySDK;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The device SDK wrapper against the device stand-in: 127.0.0.1:37778 answers admin/admin123 with one channel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSdkTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh wrapper, event list
     * and view.
     */
    private final DeviceSdk sdk = new DeviceSdk();
    private final List<String> events = new ArrayList<>();
    private final SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        sdk.init(new JSONObject().put("app_pack_name", "com.zendafen.shapp"), new ResultCallback() {
            @Override
            public int onResult(int event, int code, JSONObject data) {
                events.add(event + ":" + code);
                return 0;
            }
        });
        // bindView answers 1 when the view is bound to a port.
        assertEquals(1, sdk.bindView(view));
    }

    /**
     * Connection settings for channel 1, subtype 1, with only the password varying; callers can
     * override a key with put, as the channel test does.
     */
    private static JSONObject camera(String password) throws Exception {
        return new JSONObject().put("conn_mode", 1).put("conn_ip", "127.0.0.1").put("conn_port", 37778)
                .put("conn_username", "admin").put("conn_password", password).put("conn_channel", 1).put("conn_subtype", 1);
    }

    @Test
    public void logsInPlaysAndStopsOnTheViewsPort() throws Exception {
        PlayPort port = PlayPortPool.findPortByView(view);
        assertTrue(port.port > 0);
        assertEquals(0, sdk.startRealPlay(view, camera("admin123")));
        // State 1 follows a successful start.
        assertEquals(1, port.state);
        Thread.sleep(300);
        // The 300 ms wait gives the stream time to deliver, and a non-zero count shows frames were
        // played.
        assertTrue(IPlaySDK.PLAYGetPlayedFrames(port.port) > 0);

        assertEquals(1, sdk.stopRealPlay(view));
        int frames = IPlaySDK.PLAYGetPlayedFrames(port.port);
        Thread.sleep(200);
        // The count taken right after stopping must equal the one 200 ms later, so no frames are
        // played once stopped.
        assertEquals(frames, IPlaySDK.PLAYGetPlayedFrames(port.port));
        assertEquals(1, sdk.releaseView(view));
        // Releasing the view sets the port number back to 0 and detaches the view from the port.
        assertEquals(0, port.port);
        assertNull(port.view);
    }

    @Test
    public void wrongDevicePasswordFailsTheLogin() throws Exception {
        // A wrong password makes startRealPlay answer 200, and the first recorded event is event 1
        // with code -1.
        assertEquals(200, sdk.startRealPlay(view, camera("admin")));
        assertEquals("1:-1", events.get(0));
        assertEquals(0, IPlaySDK.PLAYGetPlayedFrames(PlayPortPool.findPortByView(view).port));
        sdk.stopRealPlay(view);
        sdk.releaseView(view);
    }

    @Test
    public void channelTheDeviceLacksFailsToOpenTheStream() throws Exception {
        // Channel 2 makes startRealPlay answer 103.
        assertEquals(103, sdk.startRealPlay(view, camera("admin123").put("conn_channel", 2)));
        sdk.stopRealPlay(view);
        sdk.releaseView(view);
    }
}
