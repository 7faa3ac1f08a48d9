package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.ui.FragLockScreen;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.lang.reflect.Field;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;

import stubs.host.Kiosk;

/** Starts the program on the stand-ins and takes it through device init to the home screen. */
final class FlowSupport {
    private FlowSupport() {
    }

    static Kiosk home() throws Exception {
        return home(new Kiosk().startStandIns());
    }

    /** From stand-ins already started (and set up by the caller). */
    static Kiosk home(Kiosk k) throws Exception {
        k.launch();
        assertTrue(k.waitUntil(30, () -> has(k, "inputActivationCode")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.show(), k.waitUntil(30, () -> k.fragment() instanceof FragLockScreen));
        return k;
    }

    /**
     * Types a 6-digit pickup code (the pickup-code setting's mode 0, as the backend gives them) into
     * the field the home screen shows: the bar-code layout's, else the manual one.
     */
    static void typeCode(Kiosk k, String code) {
        typeCode(k, code, has(k, "lock_view_d") ? "waiting_code_input" : "code");
    }

    static void typeCode(Kiosk k, String code, String field) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pickup_code_mode", 0).commit();
        k.type(field, code);
    }

    /** Taps a view of the visible fragment (a dialog's view is not in the activity's window). */
    static void tapIn(Kiosk k, int id) {
        k.fragment().getView().findViewById(id).performClick();
        k.pump();
    }

    /** The text of the QR code an image view shows, as a phone's camera reads it. */
    static String qr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** The text of the visible fragment's views (a dialog's view is not in the activity's window). */
    static String texts(Kiosk k) {
        StringBuilder out = new StringBuilder();
        texts(k.fragment().getView(), out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The backend's record of this machine (the stand-in keeps it in its seed), to set before init. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> machine(BackendServer backend) throws Exception {
        Field seed = BackendServer.class.getDeclaredField("s");
        seed.setAccessible(true);
        Object s = seed.get(backend);
        Field machine = s.getClass().getDeclaredField("machine");
        machine.setAccessible(true);
        return (Map<String, Object>) machine.get(s);
    }

    static boolean has(Kiosk k, String view) {
        try {
            k.find(view);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
