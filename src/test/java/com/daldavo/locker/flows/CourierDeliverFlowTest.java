package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import com.daldavo.locker.ui.PickupCodeFragment;
import com.daldavo.locker.ui.PickupCountdownFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 10: a courier delivers a parcel at the machine (barcode from the scanner, box size, door, done). */
@RunWith(RobolectricTestRunner.class)
public class CourierDeliverFlowTest {
    private Kiosk k;

    @Before
    public void start() throws Exception {
        k = FlowSupport.home();
    }

    @After
    public void stop() {
        k.stop();
    }

    @Test
    public void deliverIntoBox() throws Exception {
        assertTrue(FlowSupport.deliverScreen(k));
        k.scanner.present("YT1000000009");
        assertTrue(k.waitUntil(5, () -> ((android.widget.TextView) k.find("inputPhoneNumber")).getText().length() > 0));
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof PickupCodeFragment));
        k.tap("btn_small");
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1) || k.board.isDoorOpen(1, 2)));
        k.waitFor(2);
        k.board.shutDoor(1, k.board.isDoorOpen(1, 1) ? 1 : 2);
        assertTrue(k.show(), k.waitUntil(15, () -> k.fragment() instanceof PickupCountdownFragment));
        assertTrue(FlowSupport.backend(k, "/api2/operator/query/package", "operator_pkid=11").contains("\"package_code\":\"YT1000000009\""));
        assertTrue(FlowSupport.backend(k, "/api2/query/operator/balanace", "operator_pkid=11").contains("\"balance\":4.5"));
    }
}
