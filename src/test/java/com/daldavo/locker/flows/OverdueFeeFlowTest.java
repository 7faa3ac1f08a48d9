package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.daldavo.locker.ui.LockerMainFragment;
import com.daldavo.locker.ui.ThreadSafePayExpiredFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 6: an overdue parcel's code shows the fee's pay QR; once paid the box opens. */
@RunWith(RobolectricTestRunner.class)
public class OverdueFeeFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void paidFeeOpensTheBox() throws Exception {
        k = FlowSupport.home();
        FlowSupport.typeCode(k, "135790");
        assertTrue(k.show(), k.waitUntil(30, () -> k.fragment() instanceof ThreadSafePayExpiredFragment
                && ((ImageView) k.find("weixin_qr")).getDrawable() instanceof BitmapDrawable));
        assertTrue(k.show().contains("滞留费2.0元"));
        // the receiver's phone scans the WeChat QR code and pays
        k.phone(k.qr("weixin_qr"));
        assertTrue(k.show(), k.waitUntil(30, () -> k.fragment() instanceof LockerMainFragment));
        assertTrue(k.waitUntil(30, () -> k.board.isDoorOpen(1, 4)));
        assertTrue(k.waitUntil(30, () -> k.backend.reports.contains("pickup YT1000000002 柜机端")));
    }
}
