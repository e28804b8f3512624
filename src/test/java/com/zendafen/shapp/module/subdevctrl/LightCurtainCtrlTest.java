/*
 * Checks the dimmer, curtain, level curtain and multi-track curtain pages for sub-devices 102,
 * 104, 105 and 106. Each test opens a fresh page through ControlPages.open and taps or drags a
 * control. It then compares the state ControlPages.state reads from the cloud with the value the
 * page shows.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.app.Activity;
import android.widget.SeekBar;

import com.tormetix.rnadk.AdkBridge;
import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** The dimmable light and the curtain pages, opened from the gateway's device list. */
@RunWith(RobolectricTestRunner.class)
public class LightCurtainCtrlTest {

    @Test
    public void dimmerStepsBrightnessUpAndShowsIt() throws Exception {
        Activity page = ControlPages.open(102);
        // Worked step: brightness starts at 60%, and one tap on the max label adds one, so the
        // state holds 61 and the label reads 61%.
        assertEquals("60%", ControlPages.text(page, R.id.fragment_dimmer_bright_value));
        page.findViewById(R.id.fragment_dimmer_bright_max_label).performClick();
        assertEquals(61, ControlPages.state(102).getInt("bright"));
        assertEquals("61%", ControlPages.text(page, R.id.fragment_dimmer_bright_value));
    }

    @Test
    public void curtainOpensAndReportsSuccess() throws Exception {
        Activity page = ControlPages.open(104);
        page.findViewById(R.id.btn_curtain_on).performClick();
        assertEquals("open", ControlPages.state(104).getString("action"));
        assertEquals(page.getString(R.string.control_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void curtainOnOfflineGatewayShowsOfflineMessageAlone() throws Exception {
        Activity page = ControlPages.open(104);
        // The gateway goes offline only after the page has opened, so the page is already built
        // when the button is tapped.
        AdkBridge.setOnline(ControlPages.GW_SN, false);
        page.findViewById(R.id.btn_curtain_off).performClick();
        // The stop action still reaches the state, yet the latest toast is the err_12022 string,
        // not control_success.
        assertEquals("stop", ControlPages.state(104).getString("action"));
        assertEquals(page.getString(R.string.err_12022), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void levelCurtainStepsShadingAndShowsIt() throws Exception {
        Activity page = ControlPages.open(105);
        // Same one-step rule as the dimmer: 40% becomes 41 after one tap on the open label.
        assertEquals("40%", ControlPages.text(page, R.id.fragment_curtain_state_progress));
        page.findViewById(R.id.fragment_curtain_state_label_open).performClick();
        assertEquals(41, ControlPages.state(105).getInt("shading"));
        assertEquals("41%", ControlPages.text(page, R.id.fragment_curtain_state_progress));
    }

    @Test
    public void levelCurtainSendsDraggedShadingWhileCloudStateChanges() throws Exception {
        Activity page = ControlPages.open(105);
        page.findViewById(R.id.fragment_curtain_state_label_open).performClick();
        SeekBar bar = (SeekBar) page.findViewById(R.id.curtain_state_seekbar);
        // setProgress alone fires no tracking callbacks, so start and stop are called on the
        // listener by hand around it to act as a drag.
        SeekBar.OnSeekBarChangeListener listener = Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(80);
        // While the thumb is held, the cloud sets shading to 10 and over 20 s pass. On release the
        // state must hold the dragged 80, not the cloud's 10.
        AppRunner.cloud("device.Control", new JSONObject().put("sn", ControlPages.GW_SN).put("did", 105)
                .put("act", "shading").put("params", new JSONObject().put("shading", 10)));
        AppRunner.idle(20100);
        listener.onStopTrackingTouch(bar);
        assertEquals(80, ControlPages.state(105).getInt("shading"));
    }

    @Test
    public void multiCurtainStepsOneTrack() throws Exception {
        Activity page = ControlPages.open(106);
        assertEquals("Blackout", ControlPages.text(page, R.id.state_track2_name));
        page.findViewById(R.id.state_track2_label_open).performClick();
        // Only the second track moves: index 1 reads 1 after the tap, while index 0 keeps 30.
        assertEquals(1, ControlPages.state(106).getJSONArray("tracks").getJSONObject(1).getInt("shading"));
        assertEquals(30, ControlPages.state(106).getJSONArray("tracks").getJSONObject(0).getInt("shading"));
        assertEquals("1%", ControlPages.text(page, R.id.state_track2_progress));
    }
}
