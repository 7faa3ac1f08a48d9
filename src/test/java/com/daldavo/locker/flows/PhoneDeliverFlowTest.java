package com.daldavo.locker.flows;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.host.Kiosk;
import stubs.phone.CourierPhone;

/** A courier's phone scans the deliver screen's QR code and runs a delivery over MQTT (RemoteSession). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneDeliverFlowTest {

    private Kiosk k;
    private CourierPhone phone;

    @Before
    public void setUp() throws Exception {
        k = new Kiosk().startStandIns().launch();
        assertTrue(k.waitUntil(10, () -> shown("DeliverBoxAltFragment")));
        k.type("inputActivationCode", "main");
        k.type("inputMachineCode", "PB0001");
        k.tap("frag_deliver_button");
        assertTrue(k.waitUntil(15, () -> shown("FragLockScreen")));
    }

    @After
    public void tearDown() {
        if (phone != null) phone.close();
        k.stop();
    }

    private boolean shown(String fragment) {
        return k.fragment() != null && k.fragment().getClass().getSimpleName().equals(fragment);
    }

    private String answer(String action) throws Exception {
        return answer(k, phone, action, 15);
    }

    /** The machine's next answer with this action (others are skipped), its jsondata; null after the seconds. */
    static String answer(Kiosk k, CourierPhone phone, String action, int seconds) throws Exception {
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; ) {
            k.pump();
            String a = phone.answers.poll(50, TimeUnit.MILLISECONDS);
            if (a != null && a.startsWith(action + " ")) return a.substring(action.length() + 1);
        }
        return null;
    }

    private String post(String path, String form) throws Exception {
        return post(k, path, form);
    }

    /** The backend's answer to a request the way the app posts it. */
    static String post(Kiosk k, String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(k.backend.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Opens the deliver screen, scans its QR code with the phone and registers courier 11. */
    private void register() throws Exception {
        k.tap("lock_button_1");
        assertTrue(k.waitUntil(10, () -> shown("SelectContainerFragment") && ((ImageView) k.find("iv_code")).getDrawable() instanceof BitmapDrawable));
        String url = k.qr("iv_code");

        phone = new CourierPhone("127.0.0.1", k.broker.getPort());
        phone.command("qr " + url);
        phone.command("register 11 s11 13800000001");
        assertTrue(answer("M2P_PHONE_CONNECTED").contains("PB0001"));
        assertTrue(k.waitUntil(10, () -> shown("FragLockScreen")));
    }

    @Test
    public void phoneRegistersDeliversPicksUpCancelsAndCloses() throws Exception {
        register();

        phone.command("boxes");
        assertNotNull(answer("M2P_BOX_COUNT"));
        phone.command("open SIZE_S YT1000000009 13700000009");
        assertTrue(answer("M2P_BOX_OPEN_SUCCESS").contains("\"channel_number\":\"1001\""));
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1)));
        phone.command("confirm");
        assertTrue(answer("M2P_DELIVER_OR_CANCEL_CONFIRM").contains("true"));
        assertTrue(k.waitUntil(15, () -> {
            try {
                return post("/api2/operator/query/package", "operator_pkid=11&machine_id=PB0001").contains("YT1000000009");
            } catch (Exception e) {
                return false;
            }
        }));

        phone.command("pickup 000000");
        assertTrue(answer("M2P_GET_PACKAGE_NORMAL").contains("\"code\":400"));
        k.board.shutDoor(1, 1);
        String code = FlowSupport.sms(k, "13700000009");
        phone.command("pickup " + code);
        assertTrue(answer("M2P_GET_PACKAGE_NORMAL").contains("\"code\":200"));
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 1)));
        assertTrue(k.waitUntil(15, () -> {
            try {
                return post("/api2/query/pickup", "verify_code=" + code).contains("PACKAGE NOT FOUND");
            } catch (Exception e) {
                return false;
            }
        }));

        phone.command("openat 102 1002 ZT2000000010 13700000010");
        assertTrue(answer("M2P_BOX_OPEN_SUCCESS").contains("\"channel_number\":\"1002\""));
        assertTrue(k.waitUntil(10, () -> k.board.isDoorOpen(1, 2)));
        phone.command("cancelat 1002 102 wrong_box");
        assertTrue(answer("M2P_CANCEL_RESULT").contains("\"success\":true"));

        // a lock that doesn't open: the phone hears of it and is not told the box is open
        k.board.jam(2, 2);
        phone.command("openat 106 1006 ZT2000000011 13700000011");
        assertNotNull(answer("ACTION_M2P_ERR_OPEN_DOOR"));
        assertNull(answer(k, phone, "M2P_BOX_OPEN_SUCCESS", 3));

        phone.command("thirdfail");
        assertNotNull(answer("ACTION_M2P_GET_THIRD_OUT_FAIL"));

        phone.command("close");
        assertNotNull(answer("M2P_DISCONNECT"));
    }
}
