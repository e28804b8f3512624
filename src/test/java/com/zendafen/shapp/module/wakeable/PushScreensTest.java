/*
 * Hands push payloads to MiPushClient.deliver and checks which screen or notification each one
 * brings: alarms, door bell calls, intercom calls and notices. setUp clears static screen state,
 * records every MediaPlayer created and signs in as demo. push builds a payload and returns the
 * screen that follows. Alarm and call tests then tap controls and check video play state, ringing,
 * toasts, and the lock or call state.
 */
package com.zendafen.shapp.module.wakeable;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.base.WakeableActivity;
import com.zendafen.shapp.module.info.MsgDetailActivity;
import com.zendafen.ui.rtv.RTVView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Pushes handed to the Xiaomi push stand-in open the alarm, door call and intercom screens. */
@RunWith(RobolectricTestRunner.class)
public class PushScreensTest {
    private AppRunner app;
    /**
     * Filled by the create listener in setUp; a non-empty list shows that a sound was set up.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        AppRunner.reset();
        // Screens of an earlier test are never paused or destroyed: forget them.
        java.lang.reflect.Field resumed = WakeableActivity.class.getDeclaredField("wakeableResumed");
        resumed.setAccessible(true);
        resumed.set(null, false);
        WakeableActivity.currentWakeable = null;
        CallUnlockActivity.instance = null;
        CallTransferActivity.instance = null;
        // Registered before signing in, so players created by any later screen are captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        app = new AppRunner();
        app.signIn("demo", "demo1234");
    }

    /**
     * Builds title "<msgDo> title", description "<msgDo> text" and ums with msgid m1003. Its
     * params always start with time in epoch seconds, followed by the caller's fragment, which
     * must begin with a field and carry no leading comma. For example, passing "\"id\":119" gives
     * params {"time":now,"id":119}.
     */
    private Activity push(String msgDo, String method, String params) {
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"title\":\"" + msgDo + " title\",\"description\":\"" + msgDo + " text\",\"ums\":{\"msgdo\":\""
                + msgDo + "\",\"msgid\":\"m1003\",\"method\":\"" + method + "\",\"params\":{\"time\":" + now + "," + params + "}}}";
        assertTrue(MiPushClient.deliver(RuntimeEnvironment.getApplication(), payload));
        return app.follow();
    }

    @Test
    public void alarmOpensRingingScreenAndSecondAlarmJoinsIt() {
        Activity screen = push("Alarm", "alarm.Zone", "\"sn\":\"BG2020000001\",\"id\":119,\"state\":1");
        assertTrue(screen instanceof RTAlarmActivity);
        assertTrue(AppRunner.texts(screen).toString().contains("Alarm text"));
        // The alarm screen rings and vibrates: a MediaPlayer exists and the vibrator is on.
        assertFalse(players.isEmpty());
        Vibrator vibrator = (Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(Shadows.shadowOf(vibrator).isVibrating());
        // Not on Wi-Fi the video waits for a tap; the tap plays the alarm source's video.
        screen.findViewById(R.id.rt_alarm_live_play_pressed).performClick();
        AppRunner.idle(1500);
        assertEquals(1, ((RTVView) screen.findViewById(R.id.rt_alarm_rtvview)).getPlayState());

        // A second alarm, for zone 118, while the first screen is up reuses that screen and adds a
        // row, giving 2.
        Activity after = push("Alarm", "alarm.Zone", "\"sn\":\"BG2020000001\",\"id\":118,\"state\":1");
        assertSame(screen, after);
        assertEquals(2, ((android.widget.ListView) screen.findViewById(R.id.rt_alarm_list)).getCount());
    }

    @Test
    public void alarmInStateZeroOnlyToasts() {
        // State 0 opens no alarm screen; only the description is toasted.
        assertFalse(push("Alarm", "alarm.Zone", "\"sn\":\"BG2020000001\",\"id\":119,\"state\":0") instanceof RTAlarmActivity);
        assertEquals("Alarm text", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorCallWithoutGatewayOpensButRefusesUnlock() {
        Activity screen = push("Calling", "fdMsg.Bell_Ring", "\"id\":114,\"state\":\"Invite\"");
        assertTrue(screen instanceof CallUnlockActivity);
        // Without sn, the call screen shows the no-camera image, and unlocking is refused with
        // gw_is_null.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_unlock_no_ipc_img).getVisibility());
        screen.findViewById(R.id.btn_call_unlock).performClick();
        assertEquals(screen.getString(R.string.gw_is_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorCallUnlocksTheDoor() throws Exception {
        Activity screen = push("Calling", "fdMsg.Bell_Ring", "\"sn\":\"BG2020000001\",\"id\":114,\"state\":\"Invite\"");
        assertTrue(screen instanceof CallUnlockActivity);
        // With sn, the call video is playing after 1500 ms; unlocking asks for a password, and
        // 123456 opens lock 114.
        AppRunner.idle(1500);
        assertEquals(1, ((RTVView) screen.findViewById(R.id.call_unlock_rtvview)).getPlayState());
        screen.findViewById(R.id.btn_call_unlock).performClick();
        AppRunner.enterInDialog("123456");
        assertFalse(AppRunner.state("BG2020000001", 114).getBoolean("locked"));
    }

    @Test
    public void intercomAnswersAndMatchingHangupClosesIt() {
        String call = "\"sn\":\"BG2020000001\",\"id\":301,";
        // Call 301 carries ip, port and chan in ext; answering connects it.
        Activity screen = push("Calling", "fdMsg.Vt_Ring", call + "\"state\":\"Invite\",\"ext\":{\"ip\":\"127.0.0.1\",\"port\":37777,\"chan\":1}");
        assertTrue(screen instanceof CallTransferActivity);
        AppRunner.idle(1500);
        screen.findViewById(R.id.btn_answer).performClick();
        assertTrue(((CallTransferActivity) screen).isConnected());
        // A hangup for another id, 302, leaves the screen open; only the matching id 301 closes
        // it.
        push("Calling", "fdMsg.Vt_Ring", "\"sn\":\"BG2020000001\",\"id\":302,\"state\":\"Hangup\"");
        assertFalse(screen.isFinishing());
        push("Calling", "fdMsg.Vt_Ring", call + "\"state\":\"Hangup\"");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noticesPostNotificationsOpeningTheirOwnMessages() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two notices are posted in turn, each read back as notification id 1. Its content intent
        // opens MsgDetailActivity, which must show that message's text: m1003 shows 'Water outage'
        // and m1002 shows 'Gateway firmware'.
        for (String[] notice : new String[][] {{"m1003", "Water outage"}, {"m1002", "Gateway firmware"}}) {
            assertTrue(MiPushClient.deliver(RuntimeEnvironment.getApplication(), "{\"title\":\"Notice " + notice[0]
                    + "\",\"ums\":{\"msgdo\":\"Notice\",\"msgid\":\"" + notice[0] + "\",\"params\":{}}}"));
            app.follow();
            assertNotEquals(0, Shadows.shadowOf(nm).getNotification(1).icon);
            Intent intent = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
            assertEquals(MsgDetailActivity.class.getName(), intent.getComponent().getClassName());
            assertTrue(AppRunner.texts(app.open(intent)).contains(notice[1]));
        }
    }
}
