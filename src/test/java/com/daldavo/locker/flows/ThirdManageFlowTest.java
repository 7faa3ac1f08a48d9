package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.brivirix.duoduo.DDConfig;
import com.brivirix.miaozhan.MZConfig;
import com.daldavo.locker.ui.SettingsActivity;
import com.daldavo.locker.ui.devicetest.ThirdManageActivity;
import com.daldavo.locker.ui.devicetest.ThirdManageActivity_;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;
import stubs.stations.StationState;

/** 第三方快递管理: 妈妈驿站 login (captcha, SMS) and its pickup-code rule set at the station; 多多买菜 and 喵站 SMS logins, 喵站 with its station. */
@RunWith(RobolectricTestRunner.class)
public class ThirdManageFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    /** The code of the captcha image that the screen shows (the one its uuid names), or null. */
    private static String shownCaptcha(Kiosk k, StationState.Station st) {
        try {
            Field uuid = ThirdManageActivity.class.getDeclaredField("imageUuid");
            uuid.setAccessible(true);
            synchronized (k.stations.state()) {
                return uuid.get(k.current()) == null ? null : st.captchas.get((String) uuid.get(k.current()));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens 第三方快递管理 from the settings and picks the platform. */
    static void openPlatform(Kiosk k, String platform) throws Exception {
        k.tap("第三方快递管理");
        assertTrue(k.waitUntil(10, () -> k.current() instanceof ThirdManageActivity_ && k.show().contains(platform)));
        k.tap(platform);
    }

    /** Sends the SMS code and logs in with it, each tap two seconds apart as the screen takes them. */
    static void smsLogin(Kiosk k, StationState.Station st) throws Exception {
        k.waitFor(2);
        k.tap("btn_send_sms");
        assertTrue("SMS sent to " + st.phone, k.waitUntil(10, () -> !st.smsCodes.isEmpty()));
        k.type("sms_code_input", st.smsCodes.values().iterator().next());
        k.waitFor(2);
        k.tap("btn_login_third");
    }

    /** 妈妈驿站 login from the home screen: settings, 第三方快递管理, the captcha shown, then the SMS code. */
    static void momStationLogin(Kiosk k) throws Exception {
        StationState.Station st = k.stations.state().station("妈妈驿站");
        SettingsFlowTest.openSettings(k);
        openPlatform(k, "妈妈驿站");
        assertTrue("captcha shown", k.waitUntil(10, () -> shownCaptcha(k, st) != null));
        k.waitFor(2); // the screen takes one tap per two seconds
        k.type("image_code_input", shownCaptcha(k, st));
        k.tap("btn_send_sms");
        assertTrue("SMS sent", k.waitUntil(10, () -> !st.smsCodes.isEmpty()));
        k.type("sms_code_input", st.smsCodes.values().iterator().next());
        k.waitFor(2); // the screen takes one tap per two seconds
        k.tap("btn_login_third");
        assertTrue("logged in", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
    }

    @Test
    public void platformLoginsThenPickupCodeRule() throws Exception {
        k = FlowSupport.home();
        StationState.Station st = k.stations.state().station("妈妈驿站");
        momStationLogin(k);

        k.tap("驿站取件码规则");
        k.tap("mode_3");
        k.tap("save");
        assertTrue("rule set at the station", k.waitUntil(10, () -> "3".equals(st.settings.get("pickupCodeMode"))
                && k.current() instanceof SettingsActivity));
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(k.current()).getInt("yt_pickup_code_mode", 0));

        StationState.Station dd = k.stations.state().station("多多买菜");
        openPlatform(k, "多多买菜");
        smsLogin(k, dd);
        assertTrue("多多买菜 logged in", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
        assertTrue(dd.tokenValid(DDConfig.getToken()));

        // 喵站: login, then the station picker (two stations), the first picked, its key fetched
        StationState.Station mz = k.stations.state().station("喵站");
        openPlatform(k, "喵站");
        smsLogin(k, mz);
        assertTrue("stations listed", k.waitUntil(10, () -> FlowSupport.has(k, "btn_station_select")));
        k.tap("btn_station_select");
        assertTrue("喵站 logged in", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
        assertEquals("61001", MZConfig.getLoginResult().getSelectedStationId());
        assertTrue(mz.tokenValid(MZConfig.getLoginResult().getToken()));
    }
}
