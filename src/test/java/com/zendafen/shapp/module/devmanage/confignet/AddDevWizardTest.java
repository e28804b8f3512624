/*
 * Walks the network setup wizard for the offline camera LC0000000003: scan its code, choose Wi-Fi
 * or wired, page through the tips, then wait on a timer screen until the camera is bound. setUp
 * puts the phone on Wi-Fi for every test, because setup is refused on mobile data. offlineCamera
 * and lastTip are chained: the Wi-Fi mode first asks for the network password, while wired goes
 * straight to the tips that lastTip pages through. A third test covers the security-code screen
 * that LC0000000004 leads to, first with a refused code and then an accepted one.
 */
package com.zendafen.shapp.module.devmanage.confignet;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lechange.opensdk.configwifi.LCOpenSDK_ConfigWifi;
import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.devmanage.AddDevPages;
import com.zendafen.shapp.module.zxing.activity.MipcaActivityCapture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddDevWizardTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
        MipcaActivityCapture.linkMode = 1;
        AddDevPages.wifi();
    }

    /** Scans the offline camera's code and picks a link mode on the scan screen. */
    private Activity offlineCamera(int linkModeButton) throws Exception {
        Activity scan = AddDevPages.scanner(app);
        // showCode hands the scan screen a decoded code, and the idle lets it show the link-mode
        // chooser that the next assertion needs.
        AddDevPages.showCode("{SN:LC0000000003}");
        AppRunner.idle(500);
        // The chooser appears for this offline camera, whereas LC0000000004 in securityCodeStep
        // opens the security-code screen instead.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.add_dev_chose_link_mode_lyt).getVisibility());
        scan.findViewById(linkModeButton).performClick();
        return app.follow();
    }

    /** On the tips pages, goes to the last one and taps its next button. */
    private Activity lastTip(Activity tips, int pages) {
        ViewPager pager = tips.findViewById(R.id.add_dev_step1_tips_viewpager);
        // The page count depends on the mode: the tests pass 3 for Wi-Fi and 2 for wired.
        assertEquals(pages, pager.getAdapter().getCount());
        // The next button is tapped on the last page, and the idle lets the pager settle there
        // first.
        pager.setCurrentItem(pages - 1);
        AppRunner.idle(200);
        tips.findViewById(R.id.add_dev_tips_next_btn).performClick();
        return app.follow();
    }

    @Test
    public void wifiWizardBindsTheDeviceSmartConfigJoined() throws Exception {
        Activity net = offlineCamera(R.id.add_dev_chose_link_mode_wifi);
        // The SSID line shows HomeNet, the network the phone was put on in setUp.
        assertTrue(AppRunner.texts(net).contains(net.getString(R.string.wifi_ssid, "HomeNet")));
        ((TextView) net.findViewById(R.id.add_dev_step1_wifi_pwd)).setText("secret");
        net.findViewById(R.id.add_dev_step1_wifi_link).performClick();

        Activity timer = lastTip(app.follow(), 3);
        assertTrue(timer instanceof AddDevStep1NetConfigTimerActivity);
        // On reaching the timer screen the bind has not happened yet; it comes after the wait
        // below.
        assertFalse(AddDevPages.bound("LC0000000003"));
        // Six simulated seconds cover the config wait, after which the timer screen opens the
        // complete screen by itself.
        AppRunner.idle(6000);
        Activity done = app.follow();
        assertTrue(done instanceof AddDevCompleteActivity);
        // The Wi-Fi config SDK class must have been handed this serial, which shows the password
        // step reached it.
        assertTrue(LCOpenSDK_ConfigWifi.configuredSerials.contains("LC0000000003"));
        assertTrue(AddDevPages.bound("LC0000000003"));
    }

    @Test
    public void wiredWizardBindsOnceTheCloudSeesTheDevice() throws Exception {
        Activity yun = lastTip(offlineCamera(R.id.add_dev_chose_link_mode_wired), 2);
        assertTrue(yun instanceof AddDevStep2YunConfigTimerActivity);
        // While the device is still offline, the cloud timer screen keeps waiting and does not
        // close.
        AppRunner.idle(3000);
        assertFalse(yun.isFinishing());
        AdkBridge.setOnline("LC0000000003", true); // the cable is plugged in
        // Once the cloud reports the camera online, the next wait ends on the complete screen.
        AppRunner.idle(3000);
        assertTrue(app.follow() instanceof AddDevCompleteActivity);
        assertTrue(AddDevPages.bound("LC0000000003"));
    }

    @Test
    public void securityCodeStep() throws Exception {
        AddDevPages.scanner(app);
        AddDevPages.showCode("{SN:LC0000000004}");
        Activity rc = app.follow();
        assertTrue(rc instanceof AddDevInputRCActivity);
        ((TextView) rc.findViewById(R.id.add_dev_input_rc_rc)).setText("RC0000");
        rc.findViewById(R.id.add_dev_input_rc_ok).performClick();
        // The code RC0000 is refused with err_13027 wrapped in bind_dev_failed, and the screen
        // closes itself.
        AppRunner.idle(1000);
        assertEquals(rc.getString(R.string.bind_dev_failed, rc.getString(R.string.err_13027)), ShadowToast.getTextOfLatestToast());
        assertTrue(rc.isFinishing());

        // Reopened directly with the serial as the SN extra, since the failed try closed it.
        rc = app.open(new Intent(rc, AddDevInputRCActivity.class).putExtra("SN", "LC0000000004"));
        ((TextView) rc.findViewById(R.id.add_dev_input_rc_rc)).setText("RC1234");
        rc.findViewById(R.id.add_dev_input_rc_ok).performClick();
        assertTrue(app.follow() instanceof AddDevCompleteActivity);
        assertTrue(AddDevPages.bound("LC0000000004"));
    }
}
