package com.daldavo.locker.flows;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.daldavo.api.ServerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;
import stubs.phone.CourierPhone;

/** Job 11: a courier's phone asks for a session on the machine's request topic (RemoteSession from RequestConnect). */
@RunWith(RobolectricTestRunner.class)
public class PhoneRequestSessionFlowTest {

    @Test
    public void phoneRequestsASessionOpensABoxAndCloses() throws Exception {
        Kiosk k = FlowSupport.home();
        CourierPhone phone = new CourierPhone("127.0.0.1", k.broker.getPort());
        try {
            // the home screen renews its subscriptions after it starts: a request may go unheard, so it is asked again
            String connected = null;
            for (int i = 0; i < 4 && connected == null; i++) {
                phone.command("request " + ServerClient.getDeviceId(k.current()) + " 11 s11 13800000001");
                connected = PhoneDeliverFlowTest.answer(k, phone, "M2P_PHONE_CONNECTED", 10);
            }
            assertTrue(connected, connected != null && connected.contains("PB0001"));
            phone.command("open SIZE_S YT1000000019 13700000019");
            assertTrue(PhoneDeliverFlowTest.answer(k, phone, "M2P_BOX_OPEN_SUCCESS", 15).contains("\"channel_number\":\"1001\""));
            assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1)));
            phone.command("close");
            assertNotNull(PhoneDeliverFlowTest.answer(k, phone, "M2P_DISCONNECT", 15));
        } finally {
            phone.close();
            k.stop();
        }
    }
}
