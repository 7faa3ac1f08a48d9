package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.daldavo.locker.ui.FragLockScreen;

import org.robolectric.RuntimeEnvironment;

import stubs.host.Kiosk;

/** Starts the program on the stand-ins and takes it through device init to the home screen. */
final class FlowSupport {
    private FlowSupport() {
    }

    static Kiosk home() throws Exception {
        Kiosk k = new Kiosk().startStandIns().launch();
        assertTrue(k.waitUntil(20, () -> has(k, "inputActivationCode")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.show(), k.waitUntil(20, () -> k.fragment() instanceof FragLockScreen));
        return k;
    }

    /**
     * Types a 6-digit pickup code (the pickup-code setting's mode 0, as the backend gives them) into
     * the field the home screen shows: the bar-code layout's, else the manual one.
     */
    static void typeCode(Kiosk k, String code) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("pickup_code_mode", 0).commit();
        k.type(has(k, "lock_view_d") ? "waiting_code_input" : "code", code);
    }

    /** Taps a view of the visible fragment (a dialog's view is not in the activity's window). */
    static void tapIn(Kiosk k, int id) {
        k.fragment().getView().findViewById(id).performClick();
        k.pump();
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
