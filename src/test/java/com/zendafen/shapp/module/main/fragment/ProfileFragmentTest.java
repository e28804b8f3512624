/*
 * Signs in, opens the profile tab and checks that it shows the user name and that its two entries
 * start the user page and the settings. getNextStartedActivity reads each started intent without
 * running it, so the profile tab stays in front for the second tap.
 */
package com.zendafen.shapp.module.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.settings.SettingActivity;
import com.zendafen.shapp.module.user.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profile: the signed-in user's name, the user page and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Test
    public void showsTheUserAndOpensTheUserPageAndTheSettings() {
        AppRunner.reset();
        Activity main = new AppRunner().signIn("demo", "demo1234");
        main.findViewById(R.id.more_menu_layout).performClick();
        // The idle lets the tab finish showing before its texts are read.
        AppRunner.idle(500);
        assertTrue(AppRunner.texts(main).contains("demo"));

        main.findViewById(R.id.userinfo_lyt).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.lyt_to_setting).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
