package com.daldavo.locker.flows;

import com.daldavo.locker.data.RunTimeData;

import com.daldavo.locker.ui.DeliverBoxAltFragment;
import com.daldavo.locker.ui.FragChannelContainer;
import com.daldavo.locker.ui.FragPhoneVerify;
import com.daldavo.locker.ui.LockerAltFragment;
import com.daldavo.locker.ui.PasswordFragment;
import com.daldavo.locker.ui.PasswordSetupFragment;
import com.daldavo.locker.ui.PhoneVerifyFragment;
import com.daldavo.locker.ui.PickupCodeSimpleFragment;
import com.daldavo.locker.ui.PickupStatusFragment;
import com.daldavo.locker.ui.SelectContainerFragment2;
import com.daldavo.locker.ui.ViewBoundListFragment;
import com.daldavo.oneserver.data.PostRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** The operator, post, admin and device-init screens open from home with their views bound. */
@RunWith(RobolectricTestRunner.class)
public class OperatorScreensTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void operatorScreensOpen() throws Exception {
        k = FlowSupport.home();
        ScreenSupport.open(k, "S2", FragPhoneVerify.class);
        ScreenSupport.open(k, "A", PasswordFragment.class);
        ScreenSupport.open(k, "V", LockerAltFragment.class);
        ScreenSupport.open(k, "R", PasswordSetupFragment.class);
        ScreenSupport.open(k, "M", FragChannelContainer.class);
        ScreenSupport.open(k, "T2", ViewBoundListFragment.class);
        ScreenSupport.open(k, "N", PhoneVerifyFragment.class);
        RunTimeData.getIns().setCurrentPostRecord(new PostRecord());
        ScreenSupport.open(k, "O", SelectContainerFragment2.class);
        ScreenSupport.open(k, "S", PickupCodeSimpleFragment.class);
        ScreenSupport.open(k, "P", PickupStatusFragment.class);
        ScreenSupport.open(k, "L", DeliverBoxAltFragment.class);
    }
}
