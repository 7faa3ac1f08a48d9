package com.daldavo.locker.flows;

import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.CodeVerifyFragment;
import com.daldavo.locker.ui.FaceVerifyFragment2;
import com.daldavo.locker.ui.FragCodeVerify;
import com.daldavo.locker.ui.InjectedPickupFragment;
import com.daldavo.locker.ui.LockerMainFragment;
import com.daldavo.locker.ui.ThreadSafePayExpiredFragment;

import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.ExpiredPrice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** The pickup screens open from home with their views bound. */
@RunWith(RobolectricTestRunner.class)
public class PickupScreensTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void pickupScreensOpen() throws Exception {
        k = FlowSupport.home();
        ScreenSupport.open(k, "J", InjectedPickupFragment.class);
        ScreenSupport.open(k, "G", CodeVerifyFragment.class);
        ScreenSupport.open(k, "Q", FaceVerifyFragment2.class);
        ExpiredPrice fee = new ExpiredPrice();
        fee.setFromTag("searchKD");
        fee.setPrice("2.0");
        fee.setPkid(104);
        fee.setMachine_id("PB0001");
        RunTimeData.getIns().setExpiredPrice(fee);
        ScreenSupport.open(k, "I", ThreadSafePayExpiredFragment.class);
        Channel box = new Channel();
        box.pkid = 103;
        box.channel_number = "1003";
        box.board_address = 1;
        box.channel_address = 3;
        RunTimeData.getIns().setCurrentChannel(box);
        ScreenSupport.open(k, "H", LockerMainFragment.class);
        ScreenSupport.open(k, "U", FragCodeVerify.class);
    }
}
