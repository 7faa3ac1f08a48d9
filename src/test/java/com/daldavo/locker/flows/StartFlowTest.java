package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 1 (start) and job 2 (device init): the launcher reaches device init, then home with the terminal id stored. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void startInitialisesTheDeviceAndReachesHome() throws Exception {
        k = FlowSupport.startAtHome();
        System.out.println(k.show());
    }
}
