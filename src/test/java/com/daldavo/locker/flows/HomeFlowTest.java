package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.R;
import com.daldavo.locker.ui.FragLockScreen;
import com.daldavo.inbound.AbnormalOutboundThread;
import com.daldavo.inbound.InboundDispatcher;
import com.daldavo.inbound.InboundRetryThread;
import com.daldavo.inbound.NetTestThread;
import com.daldavo.inbound.OutboundThread;
import com.daldavo.inbound.ThirdAccountSyncThread;
import com.daldavo.locker.ui.ThreadSafePayExpiredFragment;
import com.daldavo.oneserver.data.SearchKDResponse;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.host.Kiosk;

/** Job 3: home checks in and shows its QR code; five taps ask for the key-sound reboot; the package search opens a door or asks for the overdue fee. */
@RunWith(RobolectricTestRunner.class)
public class HomeFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void homeChecksInShowsQrAndSearchesPackages() throws Exception {
        k = FlowSupport.home();
        assertTrue(k.waitUntil(20, () -> RunTimeData.getIns().getmLastCheckInres() != null
                && RunTimeData.getIns().getmLastCheckInres().is_get_enabled));
        // the home screen started the worker threads
        assertTrue(k.waitUntil(10, () -> InboundDispatcher.getInstance().running && OutboundThread.getInstance().running
                && AbnormalOutboundThread.getInstance().running && InboundRetryThread.getInstance().running
                && ThirdAccountSyncThread.running && NetTestThread.getInstance().isAlive()));
        // the machine's settings arrive after the first home screen; the next one shows the QR code
        k.tap("lock_button_3");
        assertTrue(k.waitUntil(5, () -> !(k.fragment() instanceof FragLockScreen)));
        k.tap("home_action_two");
        assertTrue(k.show(), k.waitUntil(10, () -> k.fragment() instanceof FragLockScreen
                && ((ImageView) k.find("qr_image")).getDrawable() != null));

        for (int i = 0; i < 5; i++) k.tap("lock_text_a");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();

        ListView list = (ListView) k.find("search_list");
        k.tap("lock_button_5");
        k.type("search_input", "13700000001");
        k.tap("lock_button_6");
        assertTrue(k.waitUntil(10, () -> list.getAdapter().getCount() == 1));
        pickupButton(list).performClick();
        // the door opened: the row is marked picked, its button now opens the door again
        assertTrue(k.waitUntil(10, () -> "重新开门".contentEquals(pickupButton(list).getText())));

        k.type("search_input", "13700000002");
        k.tap("lock_button_6");
        assertTrue(k.waitUntil(10, () -> "13700000002".equals(((SearchKDResponse.DataBean) list.getAdapter().getItem(0)).getReceiver_phone())));
        pickupButton(list).performClick();
        k.pump();
        assertTrue(k.show(), k.fragment() instanceof ThreadSafePayExpiredFragment);
        assertEquals(1, list.getAdapter().getCount());
    }

    private static TextView pickupButton(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.package_pickup_button);
    }
}
