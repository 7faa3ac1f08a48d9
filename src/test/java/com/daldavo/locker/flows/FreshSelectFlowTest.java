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
        k.waitFor(2.5);
        k.find("lock_button_1").performLongClick();
        k.find("lock_button_1").performLongClick();
        k.pump();
        FlowSupport.tapDialog(k, "dialog_positive_btn");
        assertTrue(k.waitUntil(5, () -> FlowSupport.on(k, "PickupCodeSimpleFragment")));
        k.tap("btn_select");
        assertTrue(k.waitUntil(5, () -> FlowSupport.on(k, "FragLockScreen")));
    }
}
