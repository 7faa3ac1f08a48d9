package com.daldavo.locker.ui;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;
import stubs.devices.IdCardModule;
import stubs.devices.SerialDevice;

@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BackendServer backend;
    private String idReader;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("daldavo.server.url", backend.url());
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setTerminalId("PB0001");
        // an ID-card reader with no card on it
        idReader = tmp.newFile().getPath();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_id_reader_address", idReader).commit();
        SerialDevice.attach(idReader, new IdCardModule());
    }

    @After
    public void tearDown() {
        SerialDevice.detach(idReader);
        System.clearProperty("daldavo.server.url");
        backend.stop();
    }

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void faceScreenShowsTheEngineErrorWhenActivationIsRefused() throws Exception {
        // the engine's libraries were downloaded before
        File libs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "arcsoft");
        libs.mkdirs();
        new File(libs, "libarcsoft_face.so").createNewFile();
        new File(libs, "libarcsoft_face_engine.so").createNewFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity_.class).setup().get();

        // screen Q, as BaseFragment.openScreenQ opens it
        activity.getFragmentManager().beginTransaction().replace(R.id.act_main_container, new FaceVerifyFragment2()).commit();

        DialogFragment dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ErrorDialog");
        }
        List<String> shown = new ArrayList<String>();
        texts(dialog.getView(), shown);
        // ErrorInfo.MERR_ASF_NOT_ACTIVATED of the SDK stand-in
        assertTrue(String.valueOf(shown), shown.contains(activity.getString(R.string.face_engine_init_failed) + "3"));
    }

    @Test
    public void downloadDialogShowsOnTheKioskRestartedAfterItsScreenWasGone() throws Exception {
        // the engine's libraries are not here yet, so each face screen shows the download dialog
        ActivityController<MainActivity_> first = Robolectric.buildActivity(MainActivity_.class).setup();
        first.get().getFragmentManager().beginTransaction().replace(R.id.act_main_container, new FaceVerifyFragment2()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity_.class).setup().get();
        second.getFragmentManager().beginTransaction().replace(R.id.act_main_container, new FaceVerifyFragment2()).commit();
        Dialog shown = null;
        for (int i = 0; i < 100 && (shown == null || shown.getOwnerActivity() != second); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            shown = ShadowDialog.getLatestDialog();
        }
        assertSame(second, ((ContextWrapper) shown.getContext()).getBaseContext());
    }
}
