/*
 * Covers the scanner used to add devices: AddDevPages opens it and feeds it decoded codes, and
 * each test checks where a code leads. A serial number code ends on the completion page with the
 * device bound. A gateway auth code made by one account and scanned by another shares that gateway
 * without admin rights. Unrecognised codes, or a second camera serial, leave the scanner open with
 * a toast, and further codes are ignored until 3000 ms pass.
 */
package com.zendafen.shapp.module.zxing.activity;

import android.app.Activity;
import android.content.Intent;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.devmanage.AddDevPages;
import com.zendafen.shapp.module.devmanage.BusGwAddActivity;
import com.zendafen.shapp.module.devmanage.GenerateAuthQRcodeActivity;
import com.zendafen.shapp.module.devmanage.confignet.AddDevCompleteActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {
    private final AppRunner app = new AppRunner();

    @Before
    public void setUp() {
        AppRunner.reset();
        // linkMode is static, so it is set again before each test.
        MipcaActivityCapture.linkMode = 1;
    }

    @Test
    public void scannedSerialNumberIsBound() throws Exception {
        AddDevPages.scanner(app);
        AddDevPages.showCode("{SN:LC0000000002}");
        Activity done = app.follow();
        assertTrue(done instanceof AddDevCompleteActivity);
        assertTrue(AppRunner.texts(done).contains("LC0000000002"));
        assertTrue(AddDevPages.bound("LC0000000002"));
    }

    @Test
    public void authCodeOfOneAccountScannedByAnotherSharesTheGateway() throws Exception {
        // Request body for device.GetDetailInfo on BG2020000001, used both to fill the QR page and
        // to check admin rights at the end.
        JSONObject gw = new JSONObject().put("sn", "BG2020000001");
        app.signIn("demo", "demo1234");
        Activity qr = app.open(new Intent(RuntimeEnvironment.getApplication(), GenerateAuthQRcodeActivity.class)
                .putExtra("data", AppRunner.cloud("device.GetDetailInfo", gw).getJSONObject("data").toString()));
        // The QR page asks for the gateway password first; after 123456 and 1000 ms, the code can
        // be read.
        AppRunner.enterInDialog("123456");
        AppRunner.idle(1000);
        String code = AddDevPages.readCode(qr);
        // demo is logged out on the cloud, so guest can sign in next.
        AppRunner.cloud("user.Logout", new JSONObject());

        AddDevPages.phone();
        Activity home = app.signIn("guest", "guest1234");
        home.findViewById(R.id.title_menu_image_home).performClick();
        AddDevPages.surface(app.follow());
        AddDevPages.showCode(code);
        // Scanning the auth code finishes the current screen, guest's detail for the gateway has
        // admin false, and the main screen lists Home gateway.
        assertTrue(app.follow().isFinishing());
        assertFalse(AppRunner.cloud("device.GetDetailInfo", gw).getJSONObject("data").getBoolean("admin"));
        assertTrue(AppRunner.texts(app.back(home)).contains("Home gateway"));
    }

    @Test
    public void unknownCodeIsToldAndScanningResumesAfterThreeSeconds() throws Exception {
        Activity scan = AddDevPages.scanner(app);
        AddDevPages.showCode("hello");
        assertEquals(scan.getString(R.string.sn_incorrect_format), ShadowToast.getTextOfLatestToast());
        AddDevPages.showCode("http://www.smarthome.example/dh/shg1?sn=BG2020000002");
        // A valid gateway code right after a rejected one is ignored and the scanner stays
        // current; once 3000 ms pass, the same code opens BusGwAddActivity.
        assertEquals(scan, app.follow());
        AppRunner.idle(3000);
        AddDevPages.showCode("http://www.smarthome.example/dh/shg1?sn=BG2020000002");
        assertTrue(app.follow() instanceof BusGwAddActivity);
    }

    @Test
    public void offlineCameraWithoutWifiIsToldAndScanningResumes() throws Exception {
        Activity scan = AddDevPages.scanner(app);
        AddDevPages.showCode("{SN:LC0000000003}");
        assertEquals(scan, app.follow());
        // LC0000000003 brings the first_connect_wifi toast, and again the next code is only taken
        // after 3000 ms.
        assertEquals(scan.getString(R.string.first_connect_wifi), ShadowToast.getTextOfLatestToast());
        AppRunner.idle(3000);
        AddDevPages.showCode("{SN:LC0000000002}");
        assertTrue(app.follow() instanceof AddDevCompleteActivity);
    }
}
