/*
 * Exercises the background music, door lock and IR remote pages for sub-devices 111, 112, 114, 115
 * and 116, each opened through ControlPages.open. Most tests tap one control and read back the
 * key, state or lock flag the cloud now holds. Selection tests go through popup lists fetched by
 * popupList. The door lock tests drive the unlock password dialog and the password cached in
 * AppUtil.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.util.AppUtil;
import com.zendafen.ui.rtv.RTVView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Background music, the door lock and the IR remote pages. */
@RunWith(RobolectricTestRunner.class)
public class MediaLockCtrlTest {

    /**
     * Returns the most recent popup the application has shown, so call it right after the tap that
     * opens the wanted popup.
     */
    private static ListView popupList(int listId) {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return (ListView) popup.getContentView().findViewById(listId);
    }

    @Test
    public void simpleMusicPlaysThenTurnsOffDisablingKeys() throws Exception {
        Activity page = ControlPages.open(111);
        page.findViewById(R.id.bgm_simple_play).performClick();
        assertEquals("Play", ControlPages.state(111).getString("state"));
        page.findViewById(R.id.bgm_simple_btn_off).performClick();
        // Turning off also disables the play key and the volume bar, not only the state's on flag.
        assertFalse(ControlPages.state(111).getBoolean("on"));
        assertFalse(page.findViewById(R.id.bgm_simple_play).isEnabled());
        assertFalse(page.findViewById(R.id.bgm_simple_volume_seekbar).isEnabled());
    }

    @Test
    public void musicPicksSongFromAlbumAndSource() throws Exception {
        Activity page = ControlPages.open(112);
        page.findViewById(R.id.bgm_comm_chose_song).performClick();
        ListView list = popupList(R.id.popup_song_select_list);
        // The first list shows albums, with 'Jazz' at position 1. Clicking it fills the same list
        // with that album's songs, where position 1 is 'Night'.
        assertEquals("Jazz", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.song_name)).getText().toString());
        list.performItemClick(null, 1, 1);
        assertEquals("Night", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.song_name)).getText().toString());
        list.performItemClick(null, 1, 1);
        JSONObject state = ControlPages.state(112);
        // Position 1 in the album list is stored as album 2.
        assertEquals(2, state.getInt("album"));
        assertEquals("Night", state.getString("song"));
        assertEquals("Night", ControlPages.text(page, R.id.bgm_comm_song_name));
        page.findViewById(R.id.bgm_comm_chose_res).performClick();
        // The source popup is a separate list; its position 1 sets the source to 'Aux'.
        popupList(R.id.popup_audio_select_list).performItemClick(null, 1, 1);
        assertEquals("Aux", ControlPages.state(112).getString("source"));
    }

    @Test
    public void doorLockShowsCameraRefusesWrongPasswordThenUnlocks() throws Exception {
        // With no cached password, unlocking must ask for one.
        AppUtil.setCachedValue(null);
        Activity page = ControlPages.open(114);
        RTVView video = (RTVView) page.findViewById(R.id.doorlock_rtvview);
        // Polls at most 25 times, 200 ms apart (5 s in all), and stops as soon as the video leaves
        // PLAY_INIT; by then it must be PLAYING.
        for (int i = 0; i < 25 && video.getPlayState() == RTVView.PlayState.PLAY_INIT; i++) AppRunner.idle(200);
        assertEquals(RTVView.PlayState.PLAYING, video.getPlayState());
        page.findViewById(R.id.btn_doorlock_unlock).performClick();
        Dialog first = AppRunner.enterInDialog("111111");
        assertTrue(ControlPages.state(114).getBoolean("locked"));
        // A wrong password keeps the lock locked, toasts unlock_failed with err_13024 formatted
        // in, and shows a new dialog.
        assertEquals(String.format(page.getString(R.string.unlock_failed), page.getString(R.string.err_13024)),
                ShadowToast.getTextOfLatestToast());
        assertNotSame(first, ShadowDialog.getLatestDialog());
        AppRunner.enterInDialog("123456");
        assertFalse(ControlPages.state(114).getBoolean("locked"));
        assertEquals(page.getString(R.string.unlock_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doorLockUnlocksWithCachedPasswordAndKeepsIt() throws Exception {
        // With 123456 cached, the tap unlocks at once with no dialog, and the cache still holds
        // 123456 afterwards.
        AppUtil.setCachedValue("123456");
        Activity page = ControlPages.open(114);
        page.findViewById(R.id.btn_doorlock_unlock).performClick();
        assertFalse(ControlPages.state(114).getBoolean("locked"));
        assertEquals("123456", AppUtil.getCachedValue());
    }

    @Test
    public void irTvSendsKey() throws Exception {
        Activity page = ControlPages.open(115);
        page.findViewById(R.id.tv_mute).performClick();
        assertEquals("Mute", ControlPages.state(115).getString("key"));
        assertEquals(page.getString(R.string.control_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void irTvDirectionTapSendsKeyOnce() throws Exception {
        Activity page = ControlPages.open(115);
        View up = page.findViewById(R.id.tv_dir_up);
        // Counts toasts first, so that exactly one new toast can be checked.
        int toasts = ShadowToast.shownToastCount();
        long now = SystemClock.uptimeMillis();
        // A down and up pair 50 ms apart goes through the button's touch handling instead of
        // performClick. After 500 ms the key Channel+ is stored and only one toast was added.
        up.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        AppRunner.idle(500);
        assertEquals("Channel+", ControlPages.state(115).getString("key"));
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void irBoxSendsKey() throws Exception {
        Activity page = ControlPages.open(116);
        page.findViewById(R.id.stu_menu).performClick();
        assertEquals("Menu", ControlPages.state(116).getString("key"));
    }
}
