package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 18: fresh select (S) from home's double hold and its dialog, and back home from it. */
@RunWith(RobolectricTestRunner.class)
public class FreshSelectFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void doubleHoldOpensFreshSelectWhichReturnsHome() throws Exception {
        k = FlowSupport.home();
        // A dialog shown in the last 2 s keeps another from showing: hold again until it shows.
        assertTrue(k.waitUntil(15, () -> {
            if (FlowSupport.dialogShown(k)) return true;
            k.find("lock_button_1").performLongClick();
            k.find("lock_button_1").performLongClick();
            return false;
        }));
        FlowSupport.tapDialog(k, "dialog_positive_btn");
        assertTrue(k.waitUntil(5, () -> FlowSupport.on(k, "PickupCodeSimpleFragment")));
        k.tap("btn_select");
        assertTrue(k.waitUntil(5, () -> FlowSupport.on(k, "FragLockScreen")));
    }
}
