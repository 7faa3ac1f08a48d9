package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.ActivityAndroidMainMenu_;
import com.daldavo.locker.ui.MainActivity_;
import com.daldavo.locker.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Kiosk;

/** Admin settings: the screens opened from SettingsActivity's device preferences, the camera list, the switches and the board type, the update check, the face-library download, the system menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void settingsOpenEachScreen() throws Exception {
        k = new Kiosk().startStandIns();
        k.config("must_verify_id", "true");
        FlowSupport.home(k);
        openSettings(k);
        // the camera setting lists the kiosk's camera and picks it
        assertEquals("0", MyPreference.getInstance(k.current()).getPickupCameraId());
        // without the machine's OTA app the update check says it failed
        k.tap("检查更新");
        assertTrue(ShadowToast.showedToast(k.current().getString(com.daldavo.locker.R.string.toast_error_get_info)));
        String[][] screens = {{"取件码设置", "PickupCodeSettingsActivity"}, {"驿站取件码规则", "MomStationPickupCodeSettingsActivity"},
                {"货架显示格式", "ShelfShowFormatActivity"}, {"货架设置", "HuojiaSetActivity_"},
                {"显示返回按钮", "ShowBackHomeBtnActivity_"}, {"第三方快递管理", "ThirdManageActivity_"},
                {"语音测试", "TtsActivity_"}, {"柜体测试", "LockerTest_"}, {"系统菜单", "ActivityAndroidMainMenu_"}};
        for (String[] s : screens) {
            k.tap(s[0]);
            assertTrue(s[1], k.waitUntil(5, () -> k.current().getClass().getSimpleName().equals(s[1])));
            System.out.println(k.show());
            k.back();
            assertTrue("back to settings", k.waitUntil(5, () -> k.current() instanceof SettingsActivity));
        }
        // the pickup's reject button and home's lock screen are switched on here; the board of type 8 can be chosen
        k.tap("显示拒收按钮");
        k.tap("锁屏");
        k.tap("驱动板类型");
        k.tap("驱动板类型8");
        MyPreference pref = MyPreference.getInstance(k.current());
        assertTrue(pref.isShowRejectMenu() && pref.isLockScreenEnabled());
        assertEquals(Integer.valueOf(8), pref.getDriveType());
        // the face engine's libraries, downloaded again from the backend
        File engine = new File(new File(k.current().getFilesDir(), "arcsoft"), "libarcsoft_face_engine.so");
        k.tap("更新人脸识别引擎");
        assertTrue(k.waitUntil(30, engine::exists));
        // the system menu lists the launcher apps (this one here) and starts the one tapped
        k.tap("系统菜单");
        assertTrue(k.waitUntil(5, () -> k.current() instanceof ActivityAndroidMainMenu_));
        k.tap("快递柜");
        assertTrue(k.waitUntil(5, () -> k.current() instanceof MainActivity_));
        assertTrue(k.show(), k.waitUntil(5, () -> FlowSupport.has(k, "lock_view_y")));
        k.doubleTap("lock_view_z"); // a double tap leaves the lock screen for S
        assertTrue(k.show(), k.waitUntil(5, () -> FlowSupport.on(k, "PickupCodeSimpleFragment")));
    }

    /** Admin login (S2, asked for by a double long press on home) to settings' device preferences. */
    static void openSettings(Kiosk k) throws Exception {
        k.hold("lock_button_1");
        k.hold("lock_button_1");
        k.tap("dialog_positive_btn");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof com.daldavo.locker.ui.FragPhoneVerify));
        k.type("account_input", "13900000000");
        k.type("password_input", "admin123");
        k.tap("btn_login");
        assertTrue("settings", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
        k.tap("基本设置");
        assertTrue("device preferences", k.waitUntil(5, () -> k.show().contains("柜体测试")));
    }
}
