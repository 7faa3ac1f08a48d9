package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import com.daldavo.locker.ui.CountdownLockFragment;
import com.daldavo.locker.ui.DeliverBoxFragment;
import com.daldavo.locker.ui.FragLockScreen;
import com.daldavo.locker.ui.PickupCodeFragment;
import com.daldavo.locker.ui.PickupCountdownFragment;
import com.daldavo.locker.ui.SelectContainerFragment;
import com.daldavo.locker.ui.ViewBoundFragment;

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

    /** Device init (activation code, machine id) to the home screen. */
    static Kiosk home() throws Exception {
        Kiosk k = new Kiosk().startStandIns().launch();
        assertTrue(k.waitUntil(15, () -> k.fragment() != null && k.find("inputActivationCode") != null));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(15, () -> k.fragment() instanceof FragLockScreen));
        return k;
    }

    @Before
    public void start() throws Exception {
        k = home();
    }

    @After
    public void stop() {
        k.stop();
    }

    static void login(Kiosk k) throws Exception {
        k.tap("lock_button_1");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof SelectContainerFragment));
        k.tap("btn_l");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof ViewBoundFragment));
        k.type("account_input", "13800000001");
        k.type("password_input", "op123456");
        k.tap("btn_login");
        assertTrue(k.waitUntil(10, () -> k.fragment() instanceof CountdownLockFragment));
    }

    @Test
    public void deliverIntoBox() throws Exception {
        // the overdue parcel of the seed is taken out first, or it blocks delivery
        backend(k, "/api2/operator/pickup/confirm_v2", "channel_pkid=104&operator_pkid=11");
        login(k);
        k.tap("fresh_button");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof DeliverBoxFragment));
        k.scanner.present("YT1000000009");
        assertTrue(k.waitUntil(5, () -> ((android.widget.TextView) k.find("inputPhoneNumber")).getText().length() > 0));
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof PickupCodeFragment));
        k.tap("btn_small");
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1) || k.board.isDoorOpen(1, 2)));
        k.waitFor(2);
        k.board.shutDoor(1, k.board.isDoorOpen(1, 1) ? 1 : 2);
        assertTrue(k.show(), k.waitUntil(15, () -> k.fragment() instanceof PickupCountdownFragment));
        assertTrue(backend(k, "/api2/operator/query/package", "operator_pkid=11").contains("\"package_code\":\"YT1000000009\""));
        assertTrue(backend(k, "/api2/query/operator/balanace", "operator_pkid=11").contains("\"balance\":4.5"));
    }

    /** A request to the backend stand-in, as the machine makes it. */
    static String backend(Kiosk k, String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(k.backend.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&machine_id=PB0001").getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }
}
