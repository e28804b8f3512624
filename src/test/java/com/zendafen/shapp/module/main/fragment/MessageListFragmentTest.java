/*
 * Signs in and opens the message tab before every test, then drives the message list: reading a
 * message, selecting and deleting in edit mode, pulling at the top and at the bottom, and push
 * notices delivered through MiPushClient.deliver. A pull calls the layout's listener directly,
 * fetched by reflection from its mListener field, and then idles so the reload can finish. Reads
 * and deletes are checked to survive a reload from the top, which refetches the list from the
 * simulated cloud.
 */
package com.zendafen.shapp.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.info.MsgDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Messages: the list, reading one, selecting and deleting, refreshing from the top, loading more. */
@RunWith(RobolectricTestRunner.class)
public class MessageListFragmentTest {
    private AppRunner app;
    private Activity main;
    private RecyclerView list;

    @Before
    public void openMessages() {
        AppRunner.reset();
        app = new AppRunner();
        main = app.signIn("demo", "demo1234");
        main.findViewById(R.id.info_menu_layout).performClick();
        AppRunner.idle(1000);
        list = (RecyclerView) main.findViewById(R.id.info_list);
    }

    private View row(int position) {
        // Looks a row up by adapter position, not child index; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out, so only rows on screen work.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Calls onRefresh with a direction, as a drag would: TOP reloads the list from the start, and
     * BOTTOM loads more.
     */
    private void pull(SwipyRefreshLayoutDirection direction) {
        SwipyRefreshLayout swipe = (SwipyRefreshLayout) main.findViewById(R.id.swipe_container_info_list);
        ((SwipyRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh(direction);
        AppRunner.idle(1000);
    }

    @Test
    public void openingAMessageMarksItReadAndShowsItsDetail() {
        List<String> texts = AppRunner.texts(main);
        // The texts are passed as the failure message, so a failing run shows what was on screen.
        assertTrue(texts.toString(), texts.contains("Door zone alarm") && texts.contains("Door call"));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.info_base_single_unread_flag).getVisibility());

        // Tapping the row clears its unread flag in the list before the detail screen is followed.
        row(0).findViewById(R.id.info_base_single_lyt).performClick();
        AppRunner.idle(200);
        assertEquals(View.GONE, row(0).findViewById(R.id.info_base_single_unread_flag).getVisibility());
        Activity detail = app.follow();
        assertTrue(detail instanceof MsgDetailActivity);
        texts = AppRunner.texts(detail);
        assertTrue(texts.toString(), texts.contains("Door zone alarm")
                && texts.contains("The door zone of Home gateway was triggered."));

        // read in the cloud too: a reload from the top keeps it read
        pull(SwipyRefreshLayoutDirection.TOP);
        assertEquals(View.GONE, row(0).findViewById(R.id.info_base_single_unread_flag).getVisibility());
    }

    @Test
    public void selectedMessagesAreDeletedAndStayGoneAfterARefresh() {
        // The title menu's edit item makes row taps select rows, and rows 0 and 2 are then picked.
        main.findViewById(R.id.title_menu_image_info).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.popup_info_title_edit).performClick();
        AppRunner.idle(200);
        row(0).findViewById(R.id.info_base_single_lyt).performClick();
        row(2).findViewById(R.id.info_base_single_lyt).performClick();
        main.findViewById(R.id.info_delete).performClick();
        // The confirm button of the bottom dialog carries out the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.bottom_dialog_confirm_delete).performClick();
        AppRunner.idle(200);

        List<String> texts = AppRunner.texts(main);
        assertFalse(texts.toString(), texts.contains("Door zone alarm") || texts.contains("Water outage"));
        assertTrue(texts.contains("Door call"));
        // Five messages minus the two selected leave three.
        assertEquals(3, list.getAdapter().getItemCount());

        // The title menu image is tapped again, then a top reload from the cloud still gives three
        // without the deleted ones.
        main.findViewById(R.id.title_menu_image_info).performClick();
        pull(SwipyRefreshLayoutDirection.TOP);
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(AppRunner.texts(main).contains("Door zone alarm"));
    }

    @Test
    public void loadingMoreAtTheEndKeepsTheListAndSaysThereIsNoMore() {
        // At the end of the list, loading more adds nothing: the five messages stay, and
        // no_more_msg is toasted.
        pull(SwipyRefreshLayoutDirection.BOTTOM);
        assertEquals(main.getString(R.string.no_more_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(5, list.getAdapter().getItemCount());
    }

    private void notice() {
        // deliver must return true for the notice to be taken; the payload's msgdo is Notice.
        assertTrue(MiPushClient.deliver(main, "{\"title\":\"Notice\",\"ums\":{\"msgdo\":\"Notice\",\"msgid\":\"m1003\",\"params\":{}}}"));
        AppRunner.idle(1000);
    }

    @Test
    public void aNoticeAddsOneToTheNewMessageBanner() {
        notice();
        // One notice makes the banner read indicate_new_msg with a count of 1.
        assertEquals(main.getString(R.string.indicate_new_msg, 1),
                ((TextView) main.findViewById(R.id.indicate_new_msg_content)).getText().toString());
    }

    @Test
    public void tabFlagShowsAfterANoticeOnHomeAndHidesWhenAllAreRead() {
        // Switching to home first makes the notice arrive while the message tab is not shown, so
        // the flag on the tab menu turns on.
        main.findViewById(R.id.home_menu_layout).performClick();
        notice();
        assertEquals(View.VISIBLE, main.findViewById(R.id.newinfo_flag).getVisibility());
        main.findViewById(R.id.info_menu_layout).performClick();
        main.findViewById(R.id.title_menu_image_info).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.popup_info_title_handle_all).performClick();
        // handle_all marks every message as read, which hides the tab flag.
        AppRunner.idle(1000);
        assertEquals(View.GONE, main.findViewById(R.id.newinfo_flag).getVisibility());
    }
}
