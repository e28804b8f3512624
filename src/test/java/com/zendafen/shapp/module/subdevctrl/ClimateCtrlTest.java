/*
 * Opens climate device pages by device id through ControlPages, operates their controls, and
 * checks both the device state ControlPages.state reports and the text the page shows. Each test
 * opens its own page; the starting values come from the device fixtures. For example, the air
 * conditioner starts at 26℃ so one plus gives 27, and floor heating reaches 23 after one plus.
 * Device state can also be changed straight through AppRunner.cloud, bypassing the page, which is
 * how the IR test arranges a state before opening a page.
 */
package com.zendafen.shapp.module.subdevctrl;

import android.app.Activity;
import android.widget.RadioGroup;

import com.zendafen.shapp.AppRunner;
import com.zendafen.shapp.R;
import com.zendafen.shapp.module.subdevctrl.customview.EMItemLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Air conditioners, floor heating, fresh air, the environment monitor and the meter pages. */
@RunWith(RobolectricTestRunner.class)
public class ClimateCtrlTest {

    @Test
    public void airConditionerSetsTemperatureAndModeShownAfterPoll() throws Exception {
        // Device 107 starts at 26℃, so one plus click is expected to send 27.
        Activity page = ControlPages.open(107);
        assertEquals("26℃", ControlPages.text(page, R.id.curr_temperature));
        page.findViewById(R.id.temperature_plus).performClick();
        ((RadioGroup) page.findViewById(R.id.radioGroup_mode)).check(R.id.mode_hot);
        JSONObject state = ControlPages.state(107);
        assertEquals(27, state.getInt("temp"));
        assertEquals("Hot", state.getString("mode"));
        // Advancing 1100 ms lets the page's next poll run, and the checks below read what that
        // poll shows, not the clicked values.
        AppRunner.idle(1100);
        assertEquals("27℃", ControlPages.text(page, R.id.curr_temperature));
        assertEquals(R.id.mode_hot, ((RadioGroup) page.findViewById(R.id.radioGroup_mode)).getCheckedRadioButtonId());
    }

    @Test
    public void irAirConditionerSendsKeysAndShowsTemperature() throws Exception {
        Activity page = ControlPages.open(108);
        // Here the displayed temperature is checked without advancing time, so the IR page updates
        // as soon as the key is sent.
        page.findViewById(R.id.temperature_plus).performClick();
        page.findViewById(R.id.airconditioner_btn_on).performClick();
        ((RadioGroup) page.findViewById(R.id.radioGroup_windspeed)).check(R.id.speed_high);
        JSONObject state = ControlPages.state(108);
        assertEquals(27, state.getInt("temp"));
        assertTrue(state.getBoolean("on"));
        assertEquals("High", state.getString("wind"));
        assertEquals("27℃", ControlPages.text(page, R.id.curr_temperature));
    }

    @Test
    public void irAirConditionerOpensShowingDeviceStateWithoutSendingIt() throws Exception {
        Activity first = ControlPages.open(108);
        // Sends three rctrl keys straight to device 108 through the cloud call, bypassing the
        // page, to set mode, wind and temperature.
        for (String key : new String[] {"Mode:Cold", "WindMode:Middle", "Temperature:20"}) {
            AppRunner.cloud("device.Control", new JSONObject().put("sn", ControlPages.GW_SN).put("did", 108)
                    .put("act", "rctrl").put("params", new JSONObject().put("key", key)));
        }
        // A fresh runner reopens the same intent, so the new page must build its display from the
        // device state set above.
        Activity page = new AppRunner().open(first.getIntent());
        assertEquals("20℃", ControlPages.text(page, R.id.curr_temperature));
        assertEquals(R.id.mode_cold, ((RadioGroup) page.findViewById(R.id.radioGroup_mode)).getCheckedRadioButtonId());
        assertEquals(R.id.speed_medium, ((RadioGroup) page.findViewById(R.id.radioGroup_windspeed)).getCheckedRadioButtonId());
        // The last key the device received is still the last one written above: opening sent none.
        assertEquals("Temperature:20", ControlPages.state(108).getString("key"));
    }

    @Test
    public void floorHeatingTurnsOnAndRaisesTemperature() throws Exception {
        Activity page = ControlPages.open(109);
        // Power on and then one plus click; the device is expected to reach 23.
        page.findViewById(R.id.comm_groundheater_btn_on).performClick();
        page.findViewById(R.id.comm_groundheater_temp_plus).performClick();
        JSONObject state = ControlPages.state(109);
        assertTrue(state.getBoolean("on"));
        assertEquals(23, state.getInt("temp"));
        assertEquals("23℃", ControlPages.text(page, R.id.comm_groundheater_set_temp));
    }

    @Test
    public void freshAirRaisesInflowOnlyAndShowsLevel() throws Exception {
        Activity page = ControlPages.open(110);
        assertEquals(page.getString(R.string.low), ControlPages.text(page, R.id.comm_freshwind_air_in_speed));
        // One plus click on inflow moves it from low to middle; outflow must stay at stop and the
        // direction sent is "In".
        page.findViewById(R.id.comm_freshwind_air_in_speed_plus).performClick();
        JSONObject state = ControlPages.state(110);
        assertEquals("Middle", state.getString("wind"));
        assertEquals("In", state.getString("AirDirect"));
        assertEquals(page.getString(R.string.middle), ControlPages.text(page, R.id.comm_freshwind_air_in_speed));
        assertEquals(page.getString(R.string.stop), ControlPages.text(page, R.id.comm_freshwind_air_out_speed));
    }

    @Test
    public void environmentMonitorShowsReadingsWithRatings() throws Exception {
        Activity page = ControlPages.open(113);
        EMItemLayout temp = (EMItemLayout) page.findViewById(R.id.em_item_temp);
        // This page formats readings with a space before ℃, unlike the "26℃" style of the air
        // conditioner pages.
        assertEquals("24.5 ℃", temp.getValueTextView().getText().toString());
        assertEquals(page.getString(R.string.code_comfortable), temp.getCodeTextView().getText().toString());
        EMItemLayout lum = (EMItemLayout) page.findViewById(R.id.em_item_lum);
        assertEquals(page.getString(R.string.code_too_bright), lum.getCodeTextView().getText().toString());
    }

    @Test
    public void meterShowsPowerAndThisPeriodsUse() throws Exception {
        Activity page = ControlPages.open(117);
        // Both values are checked through the app's format strings, with power as "1.25" and this
        // period's use as "140.4".
        assertEquals(String.format(page.getString(R.string.power_value), "1.25"), ControlPages.text(page, R.id.curr_power));
        assertEquals(String.format(page.getString(R.string.PAE_value), "140.4"), ControlPages.text(page, R.id.curritem_total));
    }
}
