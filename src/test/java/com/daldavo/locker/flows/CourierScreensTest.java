package com.daldavo.locker.flows;

import com.daldavo.locker.data.RunTimeData;

import com.daldavo.locker.ui.CountdownLockFragment;
import com.daldavo.locker.ui.CountdownLockFragment2;
import com.daldavo.locker.ui.DeliverBoxFragment;
import com.daldavo.locker.ui.LockFragment;
import com.daldavo.locker.ui.MainThreadDeliverConfirmFragment;
import com.daldavo.locker.ui.PickupCodeFragment;
import com.daldavo.locker.ui.PickupCodeFragment2;
import com.daldavo.locker.ui.PickupCountdownFragment;
import com.daldavo.locker.ui.SelectContainerFragment;
import com.daldavo.locker.ui.ViewBoundFragment;
import com.daldavo.oneserver.data.Channel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** The courier screens open from home with their views bound. */
@RunWith(RobolectricTestRunner.class)
public class CourierScreensTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void courierScreensOpen() throws Exception {
        k = FlowSupport.home();
        Channel box = new Channel();
        box.pkid = 101;
        box.channel_number = "1001";
        box.board_address = 1;
        box.channel_address = 1;
        box.box_size = "SIZE_S";
        RunTimeData.getIns().setCurrentChannel(box);
        ScreenSupport.open(k, "F", SelectContainerFragment.class);
        ScreenSupport.open(k, "Z", ViewBoundFragment.class);
        ScreenSupport.open(k, "C", CountdownLockFragment.class);
        ScreenSupport.open(k, "D", PickupCodeFragment2.class);
        ScreenSupport.open(k, "Y", DeliverBoxFragment.class);
        ScreenSupport.open(k, "B", PickupCodeFragment.class);
        ScreenSupport.open(k, "E", MainThreadDeliverConfirmFragment.class);
        ScreenSupport.open(k, "W", CountdownLockFragment2.class);
        ScreenSupport.open(k, "T", PickupCountdownFragment.class);
        ScreenSupport.open(k, "X", LockFragment.class);
    }
}
