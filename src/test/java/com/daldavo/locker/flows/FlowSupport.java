package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import com.daldavo.locker.ui.FragLockScreen;

import stubs.host.Kiosk;

/** Shared steps of the flow tests. */
final class FlowSupport {
    private FlowSupport() {
    }

    /** Starts the stand-ins and the app, initialises the device (activation code main, machine PB0001), waits for home. */
    static Kiosk startAtHome() throws Exception {
        Kiosk k = new Kiosk().startStandIns().launch();
        assertTrue("device-init screen", k.waitUntil(20, () -> hasView(k, "inputActivationCode")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue("home screen", k.waitUntil(30, () -> k.fragment() instanceof FragLockScreen));
        return k;
    }

    static boolean hasView(Kiosk k, String id) {
        try {
            k.find(id);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
