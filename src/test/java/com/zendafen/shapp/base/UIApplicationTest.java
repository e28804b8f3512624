/*
 * Checks that an alarm push delivered through MiPushClient opens RTAlarmActivity with the
 * payload's sn, and that an alarm whose time is more than 300 s before now opens nothing. setUp
 * resets the app state so earlier tests do not carry over.
 */
package com.zendafen.shapp.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.module.wakeable.RTAlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Pushes: the Xiaomi channel the app starts hands each payload to UIApplication.onMessage. */
@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppRunner.reset();
    }

    /**
     * The alarm's time is in seconds, as the caller's division of the clock by 1000 shows.
     */
    private static String alarm(long time) {
        return "{\"title\":\"Alarm\",\"description\":\"Door opened\",\"ums\":{\"msgdo\":\"Alarm\",\"msgid\":\"7\","
                + "\"method\":\"alarm.Zone\",\"params\":{\"sn\":\"BG2020000001\",\"time\":" + time + ",\"state\":1}}}";
    }

    @Test
    public void alarmPushOpensTheAlarmScreenUnlessOlderThan300s() {
        long now = System.currentTimeMillis() / 1000;
        assertTrue(MiPushClient.deliver(app, alarm(now)));
        AppRunner.idle(100);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RTAlarmActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("BG2020000001", started.getStringExtra("SN"));

        // 301 s old, one second past the limit, so no new activity may start; the intent read at
        // 524 was already taken, so null means nothing new.
        MiPushClient.deliver(app, alarm(now - 301));
        AppRunner.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
