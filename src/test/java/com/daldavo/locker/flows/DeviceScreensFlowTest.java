package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.host.Kiosk;

/** The settings screens that store what the kiosk reads, and the shelf and speech test screens. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensFlowTest {
    private Kiosk k;
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void screensStoreTheirSettings() throws Exception {
        k = FlowSupport.home(); // the seed's shelf box is on board 5
        SettingsFlowTest.openSettings(k);

        open("取件码设置");
        k.tap("rb_pickup_code_mode_zero");
        k.tap("btn_save_pickcode_setting");
        assertEquals(0, prefs.getInt("pickup_code_mode", 1));

        open("货架显示格式");
        k.tap("rb_list_format_alt");
        k.tap("btn_save_hj_show_format");
        assertEquals(1, prefs.getInt("shelf_show_format", 0));

        open("显示返回按钮");
        k.tap("showBackButtenBtn");
        for (String time : new String[] {"startTimeView", "endTimeView"}) {
            k.tap(time);
            k.type("timePicker", "21:33");
            k.tap("button1");
        }
        k.tap("saveButton");
        assertTrue(prefs.getBoolean("showbtn", false));
        assertEquals("21:33", prefs.getString("showbtnendtime", ""));

        open("语音测试");
        boolean tts = MyPreference.getInstance(k.current()).openTts();
        k.tap("checkbox");
        assertEquals(!tts, MyPreference.getInstance(k.current()).openTts());
        k.tap("voice_test");
        // the device's speech engine reports itself ready, then speaks
        assertTrue("speech test", k.waitUntil(10, () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null
                && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("语音播报测试成功")));
        k.tap("button_back");

        open("货架设置");
        k.type("edit_wx_qj_time", "90");
        k.tap("btn_save_times");
        assertEquals(90, MyPreference.getInstance(k.current()).getWxQJTime());
        k.tap("btn_set_channels");
        assertTrue("the shelf channels set", k.waitUntil(10, () -> k.board.isDoorOpen(5, 1)));
        assertTrue(k.waitUntil(10, () -> k.dialogs().isEmpty()));
        k.type("edit_delay", "30");
        k.tap("btn_set_delay_close");
        assertTrue(k.waitUntil(10, () -> k.dialogs().isEmpty()));
        k.tap("读取货架");
        assertTrue("the shelf boards read", k.waitUntil(10, () -> ((TextView) k.find("huojia_status")).getText().toString().contains("货架板地址5：30s")));
    }

    private void open(String title) throws InterruptedException {
        assertTrue(k.waitUntil(5, () -> k.current() instanceof SettingsActivity));
        k.tap(title);
    }
}
