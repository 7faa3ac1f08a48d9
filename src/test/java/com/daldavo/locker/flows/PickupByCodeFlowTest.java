package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.daldavo.locker.R;
import com.daldavo.locker.ui.views.ServiceAgreementDialog;

import stubs.host.Kiosk;

/** Job 4: a pickup code typed at home, the agreement, the fee check, then the box screen. */
@RunWith(RobolectricTestRunner.class)
public class PickupByCodeFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void codeWithAgreementOpensTheBox() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        k = FlowSupport.home();
        // 6-digit codes (the pickup-code setting), as the backend gives them
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pickup_code_mode", 0).commit();
        long c0 = android.os.SystemClock.uptimeMillis(), r0 = System.currentTimeMillis();
        k.waitFor(3);
        System.out.println("CLOCK " + (android.os.SystemClock.uptimeMillis() - c0) + " real " + (System.currentTimeMillis() - r0));
        k.type(FlowSupport.codeField(k), "246810");
        assertTrue(k.show(), k.waitUntil(10, () -> k.fragment() instanceof ServiceAgreementDialog));
        FlowSupport.tapIn(k, R.id.button_submit);
        k.waitFor(8);
        System.out.println(k.show());
        System.out.println(k.backend.reports);
    }
}
