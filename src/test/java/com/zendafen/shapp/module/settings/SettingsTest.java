/*
 * Drives the settings pages under Robolectric: each test signs in as the demo user, opens settings
 * through the main screen's more menu, changes one choice, and checks it in the stored preferences
 * or on screens reached after restart(). The fields app and settings are shared by the helpers;
 * restart() replaces settings, so code after it reads the new page. The @Before step installs a
 * security manager whose checkExit throws, so a System.exit call raises a SecurityException rather
 * than stopping the test JVM, and @After puts the previous manager back. The alarm tests send a
 * push message through pushAlarm() and look at the screen the app moves to.
 */
package com.zendafen.shapp.module.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ListView;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.IndexActivity;
import com.zendafen.shapp.theme.Theme;
import com.zendafen.shapp.module.wakeable.RTAlarmActivity;
import com.zendafen.shapp.util.PreferenceUtil;
import com.zendafen.ui.rtv.RTVView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** The settings pages, from the profile tab's settings entry; each choice read again after a restart. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Runner used to sign in, start the app and follow each newly started activity; built again
     * for every test.
     */
    private AppRunner app;
    /**
     * Settings activity now open; restart() overwrites it, so getString calls after a restart use
     * the new page.
     */
    private Activity settings;
    /**
     * Manager in force before the test, kept so restoreExit can reinstall it.
     */
    private SecurityManager securityManager;

    /** The system's media store with two ringtones, as the ringtone manager queries it. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Builds a MatrixCursor over the caller's projection and fills it only for internal URIs;
         * any other URI gets an empty cursor. Each row has four values, so MatrixCursor throws if
         * the projection does not have four columns. Row ids 1 and 2 are the suffixes the ringtone
         * test appends to the media path.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("internal")) {
                cursor.addRow(new Object[]{1L, "Beep", "content://media/internal/audio/media", "beep"});
                cursor.addRow(new Object[]{2L, "Chime", "content://media/internal/audio/media", "chime"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void openSettings() {
        AppRunner.reset();
        // Leaving the app to apply a theme or language ends the process: here it only finishes the screens.
        securityManager = System.getSecurityManager();
        // The empty checkPermission lets every other permission check pass; only checkExit
        // refuses.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
            @Override public void checkPermission(java.security.Permission perm) { }
        });
        app = new AppRunner();
        // signIn answers the main activity, which the private openSettings walks into settings.
        settings = openSettings(app.signIn("demo", "demo1234"));
    }

    @After
    public void restoreExit() {
        // Without this the throwing checkExit would stay installed for later test classes in the
        // same JVM.
        System.setSecurityManager(securityManager);
    }

    /**
     * Clicks the more menu, advances the runner by 200 ms, then clicks the settings entry;
     * follow() answers the activity that click started.
     */
    private Activity openSettings(Activity main) {
        main.findViewById(R.id.more_menu_layout).performClick();
        AppRunner.idle(200);
        main.findViewById(R.id.lyt_to_setting).performClick();
        return app.follow();
    }

    private Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return app.follow();
    }

    /**
     * Clicks the given button on the most recent dialog; if no dialog was shown, getLatestDialog
     * gives null and the test fails here.
     */
    private static void confirm(int positiveId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(positiveId).performClick();
    }

    private static void clickRow(ListView list, int position) {
        // Builds a detached row view from the adapter and passes it with the position and id 0 to
        // performItemClick, which calls the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Starts the app again after it left, as its launcher would; answers the settings page. */
    private Activity restart() {
        Activity screen = app.start();
        // Follows at most 10 screens while the index screen is showing, so a screen that never
        // moves on cannot loop forever.
        for (int i = 0; i < 10 && screen instanceof IndexActivity; i++) screen = app.follow();
        return settings = openSettings(screen);
    }

    /** Pushes an alarm of the bus gateway's door zone; answers the screen the app reaches. */
    private Activity pushAlarm() {
        // The payload's time field is in seconds, so milliseconds are divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        MiPushClient.deliver(RuntimeEnvironment.getApplication(), "{\"description\":\"zone\",\"ums\":{\"msgdo\":\"Alarm\",\"msgid\":\"m9\",\"params\":{\"sn\":\"BG2020000001\",\"id\":119,\"state\":1,\"time\":" + now + "}}}");
        return app.follow();
    }

    private int themeAfterRestart(Theme theme) {
        Activity page = open(settings, R.id.menu_set_theme);
        GridView grid = page.findViewById(R.id.theme_gridview);
        // The enum ordinal is used as the grid position, so the theme grid must list themes in
        // enum declaration order.
        grid.getAdapter().getView(theme.ordinal(), null, grid).findViewById(R.id.btn_set_theme).performClick();
        confirm(R.id.dialog_confirm_with_content_positive);
        return restart().getWindow().getStatusBarColor();
    }

    @Test
    public void themeSwitchesBetweenBlueSkinAndClassicColours() {
        // Before any change the page shows the blue colour; the next two lines go to black and
        // back again.
        assertEquals(0xFF1565C0, settings.getWindow().getStatusBarColor());
        assertEquals(0xFF1A1A1A, themeAfterRestart(Theme.THEME_BLACK));
        assertEquals(0xFF1565C0, themeAfterRestart(Theme.THEME_BLUE));
    }

    @Test
    public void englishChangesTheShownStrings() {
        Activity page = open(settings, R.id.menu_set_language);
        // Row 1 of the language list is chosen; title_bar_right saves it and the dialog confirms
        // before the restart.
        clickRow((ListView) page.findViewById(R.id.language_list), 1);
        page.findViewById(R.id.title_bar_right).performClick();
        confirm(R.id.dialog_confirm_with_content_positive);
        assertTrue(AppRunner.texts(restart()).contains("Settings"));
    }

    @Test
    public void largeFontScalesTheScreens() {
        Activity page = open(settings, R.id.menu_set_font_size);
        // Row 2 of the font list is expected to give a font scale of 1.2 on the main screen that
        // saving opens.
        clickRow((ListView) page.findViewById(R.id.fontscale_list), 2);
        page.findViewById(R.id.title_bar_right).performClick();
        Activity main = app.follow();
        assertEquals(1.2f, main.getResources().getConfiguration().fontScale, 0.001f);
        assertTrue(AppRunner.texts(restart()).contains(settings.getString(R.string.font_large)));
    }

    @Test
    public void roomColumnTapSwitchesToOneColumnKeptAfterRestart() {
        // A single tap takes roomColumn from its default "2" to "1"; no page opens.
        settings.findViewById(R.id.menu_set_dev_column).performClick();
        assertEquals("1", PreferenceUtil.getString("roomColumn", "2"));
        assertTrue(AppRunner.texts(restart()).contains(settings.getString(R.string.room_list_column_1)));
    }

    @Test
    public void videoLinkItemOpensTheAlarmVideoChoice() {
        assertTrue(open(settings, R.id.menu_set_video_link) instanceof AlarmRelativeVideoSetActivity);
    }

    @Test
    public void alarmNoticeOffMakesThePushPathDropAlarms() {
        Activity page = open(settings, R.id.menu_set_alarm_notice);
        // The toggle is the right icon inside the switch row; preference keys carry the user name
        // "demo" as prefix.
        page.findViewById(R.id.menu_alarm_notice_switch).findViewById(R.id.comm_menu_item_right_icon).performClick();
        assertFalse(PreferenceUtil.getBoolean("demo_alarmNotice", true));
        assertFalse(pushAlarm() instanceof RTAlarmActivity);
    }

    @Test
    public void ringtoneRingTimeAndVideoChoicesAreHonouredByTheAlarmScreen() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // ShadowMediaPlayer accepts a data source only if it has media info for it; each ringtone
        // gets a 500 ms duration and no preparation delay.
        for (int id = 1; id <= 2; id++) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                "content://media/internal/audio/media/" + id), new ShadowMediaPlayer.MediaInfo(500, 0));
        final List<MediaPlayer> players = new ArrayList<>();
        // Keeps every player created, so the last entry is the one the alarm screen made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Activity notice = open(settings, R.id.menu_set_alarm_notice);
        Activity ring = open(notice, R.id.menu_set_alarm_ring);
        // Row 1 is the second cursor row, Chime with id 2, hence the URI ending in /2.
        clickRow((ListView) ring.findViewById(R.id.alarm_ring_list), 1);
        assertEquals("Chime", PreferenceUtil.getString("demo_alarmRingName", null));
        assertEquals("content://media/internal/audio/media/2", PreferenceUtil.getString("demo_alarmRingUri", null));
        Activity time = open(notice, R.id.menu_set_ring_time);
        // Row 2 of the ring-time list is expected to store 60.
        clickRow((ListView) time.findViewById(R.id.alarm_ring_time_list), 2);
        assertEquals(60, PreferenceUtil.getInt("demo_alarmRingTime", 0));
        Activity video = open(notice, R.id.menu_alarm_relative_video);
        video.findViewById(R.id.item_relate_all).performClick();

        Activity alarm = pushAlarm();
        assertTrue(alarm instanceof RTAlarmActivity);
        // The newest player must have been given Chime's URI, so the stored ringtone choice
        // reached the alarm screen.
        assertEquals(DataSource.toDataSource("content://media/internal/audio/media/2"),
                org.robolectric.Shadows.shadowOf(players.get(players.size() - 1)).getDataSource());
        // After 1500 ms the video view is expected to report play state 1, following the choice
        // made on item_relate_all.
        AppRunner.idle(1500);
        assertEquals(1, ((RTVView) alarm.findViewById(R.id.rt_alarm_rtvview)).getPlayState());
    }
}
