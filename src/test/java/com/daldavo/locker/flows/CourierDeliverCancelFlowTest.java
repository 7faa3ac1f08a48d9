package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import com.daldavo.locker.R;
import com.daldavo.locker.ui.CountdownLockFragment;
import com.daldavo.locker.ui.MainThreadDeliverConfirmFragment;
import com.daldavo.locker.ui.PickupCodeFragment;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** The delivery's cancel: from the open box the courier asks to reselect (E), the box is given back. */
@RunWith(RobolectricTestRunner.class)
public class CourierDeliverCancelFlowTest {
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
    public void reselectCancelsTheAppliedBox() throws Exception {
        assertTrue(FlowSupport.deliverScreen(k));
        k.type("inputBarcode", "YT1000000009");
        k.type("inputPhoneNumber", "13700000009");
        k.type("inputPhoneNumberConfirm", "13700000009");
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof PickupCodeFragment));
        k.tap("btn_small");
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1) || k.board.isDoorOpen(1, 2)));
        k.tap("btn_open_box");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof MainThreadDeliverConfirmFragment));
        k.tap("btn_reselect");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof ConfirmDialogFragment));
        k.fragment().getView().findViewById(R.id.dialog_positive_btn).performClick();
        assertTrue(k.show(), k.waitUntil(10, () -> k.fragment() instanceof CountdownLockFragment));
        assertTrue(FlowSupport.backend(k, "/api2/query/box", "operator_pkid=11").contains("\"empty_count_deliver_small\":2"));
        assertTrue(FlowSupport.backend(k, "/api2/query/operator/balanace", "operator_pkid=11").contains("\"balance\":5.0"));
    }
}
