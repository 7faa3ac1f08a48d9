package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.ActivityAndroidMainMenu_;
import com.daldavo.locker.ui.MainActivity_;
import com.daldavo.locker.ui.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import stubs.host.Kiosk;

/** Admin settings: the screens opened from SettingsActivity's device preferences, the camera list, the update check, the face-library download, the system menu. */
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
        FlowSupport.machine(k.backend).put("must_verify_id", true);
        // the kiosk's camera, which the camera setting lists and picks
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) RuntimeEnvironment.getApplication().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
        FlowSupport.home(k);
        openSettings(k);
        assertEquals("0", MyPreference.getInstance(k.current()).getPickupCameraId());
        // without the machine's OTA app the update check says it failed
        clickPreference(k, "pref_check_update");
        assertTrue(ShadowToast.showedToast(k.current().getString(com.daldavo.locker.R.string.toast_error_get_info)));
        String[][] screens = {{"pref_pickup_code_settings", "PickupCodeSettingsActivity"},
                {"pref_yt_pickup_code_settings", "MomStationPickupCodeSettingsActivity"},
                {"pref_shelf_show_format", "ShelfShowFormatActivity"}, {"pref_hj_dengdai", "HuojiaSetActivity_"},
                {"show_back_home_btn", "ShowBackHomeBtnActivity_"}, {"pref_third_manage", "ThirdManageActivity_"},
                {"pref_tts_test", "TtsActivity_"}, {"pref_locker_test", "LockerTest_"},
                {"pref_main_menu", "ActivityAndroidMainMenu_"}};
        for (String[] s : screens) {
            clickPreference(k, s[0]);
            assertTrue(s[1], k.waitUntil(5, () -> k.current().getClass().getSimpleName().equals(s[1])));
            System.out.println(k.show());
            k.current().finish();
            assertTrue("back to settings", k.waitUntil(5, () -> k.current() instanceof SettingsActivity));
        }
        // the face engine's libraries, downloaded again from the backend
        File engine = new File(new File(k.current().getFilesDir(), "arcsoft"), "libarcsoft_face_engine.so");
        clickPreference(k, "pref_force_update_face_engine");
        assertTrue(k.waitUntil(30, engine::exists));
        // the system menu lists the launcher apps (this one here) and starts the one tapped
        clickPreference(k, "pref_main_menu");
        assertTrue(k.waitUntil(5, () -> k.current() instanceof ActivityAndroidMainMenu_));
        GridView apps = (GridView) k.find("gridView");
        apps.performItemClick(null, 0, 0);
        assertTrue(k.waitUntil(5, () -> k.current() instanceof MainActivity_));
    }

    /** Admin login (S2, asked for by a double long press on home) to settings. */
    static void openSettings(Kiosk k) throws Exception {
        k.find("lock_button_1").performLongClick();
        k.find("lock_button_1").performLongClick();
        k.pump();
        FlowSupport.tapIn(k, com.daldavo.locker.R.id.dialog_positive_btn);
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof com.daldavo.locker.ui.FragPhoneVerify));
        k.type("account_input", "13900000000");
        k.type("password_input", "admin123");
        k.tap("btn_login");
        assertTrue("settings", k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
        clickItem(k, PreferenceActivity.Header.class, null);
        assertTrue("device preferences", k.waitUntil(5, () -> list(k, "pref_locker_test") != null));
    }

    /** Clicks a preference of the shown preference list, as a tap on its row does. */
    static void clickPreference(Kiosk k, String key) {
        clickItem(k, Preference.class, key);
    }

    private static void clickItem(Kiosk k, Class<?> type, String key) {
        ListView list = key == null ? findList(k.current().getWindow().getDecorView(), type, null) : list(k, key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item) && (key == null || key.equals(((Preference) item).getKey()))) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                k.pump();
                return;
            }
        }
        throw new IllegalArgumentException("no item " + key);
    }

    private static ListView list(Kiosk k, String key) {
        return findList(k.current().getWindow().getDecorView(), Preference.class, key);
    }

    private static ListView findList(View v, Class<?> type, String key) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof ListView && ((ListView) v).getAdapter() != null) {
            ListView l = (ListView) v;
            for (int i = 0; i < l.getAdapter().getCount(); i++) {
                Object item = l.getAdapter().getItem(i);
                if (type.isInstance(item) && (key == null || key.equals(((Preference) item).getKey()))) return l;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView f = findList(((ViewGroup) v).getChildAt(i), type, key);
                if (f != null) return f;
            }
        }
        return null;
    }
}
