package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.locker.ui.FragPhoneVerify;
import com.daldavo.locker.ui.SettingsActivity;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.host.Kiosk;

/** Job 19: a double long press on home asks for admin login; the backend's admin opens the settings, with the backend down too (the admins kept at start). */
@RunWith(RobolectricTestRunner.class)
public class AdminLoginFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void adminLoginOpensSettings() throws Exception {
        k = FlowSupport.home();
        k.find("lock_button_1").performLongClick();
        k.find("lock_button_1").performLongClick();
        k.pump();
        FlowSupport.tapIn(k, R.id.dialog_positive_btn);
        assertTrue(k.show(), k.waitUntil(5, () -> k.fragment() instanceof FragPhoneVerify));
        k.type("account_input", "13900000000");
        k.type("password_input", "wrong12");
        k.tap("btn_login");
        assertTrue(k.waitUntil(5, () -> k.fragment() instanceof ConfirmDialogFragment));
        assertEquals("客服电话：4001234567", ((TextView) k.fragment().getView().findViewById(R.id.dialog_negative_btn)).getText().toString());
        assertFalse(k.current() instanceof SettingsActivity);
        k.backend.stop();
        k.type("password_input", "admin123");
        k.tap("btn_login");
        assertTrue(k.show(), k.waitUntil(10, () -> k.current() instanceof SettingsActivity));
    }
}
