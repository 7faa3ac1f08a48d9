package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.widget.Spinner;

import com.daldavo.locker.ui.SettingsActivity;
import com.daldavo.locker.ui.devicetest.ThirdManageActivity_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;
import stubs.stations.StationState;

/** 妈妈驿站 login (captcha, SMS) in 第三方快递管理, then its pickup-code rule set at the station. */
@RunWith(RobolectricTestRunner.class)
public class ThirdManageFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void momStationLoginThenPickupCodeRule() throws Exception {
        k = FlowSupport.home();
        StationState.Station st = k.stations.state().station("妈妈驿站");
        SettingsFlowTest.openSettings(k);
        SettingsFlowTest.clickPreference(k, "pref_third_manage");
        assertTrue(k.waitUntil(10, () -> k.current() instanceof ThirdManageActivity_));
        Spinner platforms = (Spinner) k.find("platform_spinner");
        for (int i = 0; i < platforms.getCount(); i++) {
            if ("妈妈驿站".equals(platforms.getItemAtPosition(i).toString())) platforms.setSelection(i);
        }
        assertTrue("captcha shown", k.waitUntil(10, () -> !st.captchas.isEmpty()));
        // the screen takes one tap per two seconds; the newest captcha is the one shown
        for (int i = 0; i < 6 && st.smsCodes.isEmpty(); i++) {
            java.util.List<String> shown = new java.util.ArrayList<>(st.captchas.values());
            k.type("image_code_input", shown.get(shown.size() - 1));
            k.tap("btn_send_sms");
            k.waitUntil(3, () -> !st.smsCodes.isEmpty());
        }
        assertTrue("SMS sent", !st.smsCodes.isEmpty());
        k.type("sms_code_input", st.smsCodes.values().iterator().next());
        Thread.sleep(2000); // the screen takes one tap per two seconds
        k.tap("btn_login_third");
        assertTrue("logged in", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));

        SettingsFlowTest.clickPreference(k, "pref_yt_pickup_code_settings");
        k.tap("mode_3");
        k.tap("save");
        assertTrue("rule set at the station", k.waitUntil(10, () -> "3".equals(st.settings.get("pickupCodeMode"))
                && k.current() instanceof SettingsActivity));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(k.current()).getInt("yt_pickup_code_mode", 0));
    }
}
