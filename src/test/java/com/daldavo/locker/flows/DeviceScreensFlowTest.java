package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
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

        open("pref_pickup_code_settings");
        k.tap("rb_pickup_code_mode_zero");
        k.tap("btn_save_pickcode_setting");
        assertEquals(0, prefs.getInt("pickup_code_mode", 1));

        open("pref_shelf_show_format");
        k.tap("rb_list_format_alt");
        k.tap("btn_save_hj_show_format");
        assertEquals(1, prefs.getInt("shelf_show_format", 0));

        open("show_back_home_btn");
        k.tap("showBackButtenBtn");
        for (String time : new String[] {"startTimeView", "endTimeView"}) {
            k.tap(time);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            k.pump();
        }
        k.tap("saveButton");
        assertTrue(prefs.getBoolean("showbtn", false));
        assertEquals("21:33", prefs.getString("showbtnendtime", ""));

        open("pref_tts_test");
        boolean tts = MyPreference.getInstance(k.current()).openTts();
        k.tap("checkbox");
        assertEquals(!tts, MyPreference.getInstance(k.current()).openTts());
        k.tap("voice_test");
        // the device's speech engine reports itself ready
        assertTrue(k.waitUntil(10, () -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null));
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertTrue("speech test", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("语音播报测试成功"));
        k.tap("button_back");

        open("pref_hj_dengdai");
        k.type("edit_wx_qj_time", "90");
        k.tap("btn_save_times");
        assertEquals(90, MyPreference.getInstance(k.current()).getWxQJTime());
        k.tap("btn_set_channels");
        assertTrue("the shelf channels set", k.waitUntil(10, () -> k.board.isDoorOpen(5, 1)));
        assertTrue(k.waitUntil(10, () -> !ShadowDialog.getLatestDialog().isShowing()));
        k.type("edit_delay", "30");
        k.tap("btn_set_delay_close");
        assertTrue(k.waitUntil(10, () -> !ShadowDialog.getLatestDialog().isShowing()));
        k.tap("读取货架");
        assertTrue("the shelf boards read", k.waitUntil(10, () -> ((TextView) k.find("huojia_status")).getText().toString().contains("货架板地址5：30s")));
    }

    private void open(String key) throws InterruptedException {
        assertTrue(k.waitUntil(5, () -> k.current() instanceof SettingsActivity));
        SettingsFlowTest.clickPreference(k, key);
    }
}
