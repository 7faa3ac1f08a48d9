package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.views.ServiceAgreementDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 5 on a shelf: the shelf area's door opens (兔喜 door device) and the channel's light goes on. */
@RunWith(RobolectricTestRunner.class)
public class PickupShelfFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void shelfPickupOpensTheAreaDoorAndLightsTheChannel() throws Exception {
        k = new Kiosk().startStandIns();
        FlowSupport.add(k.backend, "boxes", "Box", "{pkid: 107, channel_number: '5001', board_address: 5, channel_address: 1, box_size: 'SIZE_S', is_shelf_channel: true}");
        FlowSupport.add(k.backend, "parcels", "Parcel", "{pkid: 7, channel_pkid: 107, operator_pkid: 11, package_code: 'YT1000000007', receiver_phone: '13700000007', verify_code: '112358', state: 'IN_BOX', deliver_ms: "
                + (System.currentTimeMillis() - 3600000) + "}");
        FlowSupport.home(k);
        // the shelf area's door device comes with the machine's data, after the home screen
        assertTrue(k.waitUntil(15, () -> "TXMJ-0001".equals(MyPreference.getInstance(k.current()).getDoorDeviceId())));
        FlowSupport.typeCode(k, "112358");
        assertTrue(k.show(), k.waitUntil(30, () -> k.fragment() instanceof ServiceAgreementDialog));
        k.tap("button_submit");
        assertTrue(k.show(), k.waitUntil(30, () -> k.board.isLightOn(5, 1)));
        assertTrue(k.waitUntil(30, () -> k.stations.state().station("兔喜").settings.containsKey("doorOpenUntil.TXMJ-0001.1")));
        assertTrue(k.waitUntil(30, () -> k.backend.reports.contains("pickup YT1000000007 柜机端")));
    }
}
