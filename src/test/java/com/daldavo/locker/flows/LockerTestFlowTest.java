package com.daldavo.locker.flows;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.locker.ui.devicetest.LockerTest_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.devices.LockBoard;
import stubs.host.Kiosk;

/** The cabinet test screen (settings -> 柜体测试) against the lock board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LockerTestFlowTest {
    private Kiosk k;

    @After
    public void stop() {
        if (k != null) k.stop();
    }

    @Test
    public void openOneOpenAllCheckAllLoopAndRandom() throws Exception {
        k = FlowSupport.home();
        SettingsFlowTest.openSettings(k);
        k.tap("柜体测试");
        assertTrue(k.waitUntil(10, () -> k.current() instanceof LockerTest_ && grid().getCount() > 0));
        int cells = grid().getCount();

        k.tap("1-1");
        assertTrue("one door opened", k.waitUntil(10, () -> openDoors() == 1 && "开门状态".equals(state(0))));

        k.tap("grid_button_fill_up");
        // every box's door but the shelf box's (board 5), which lights instead
        assertTrue("all doors opened", k.waitUntil(60, () -> openDoors() == cells - 1));

        k.board.shutDoor(1, 1);
        k.tap("grid_check_all");
        assertTrue("check all reads the doors", k.waitUntil(30, () -> "关门状态".equals(state(0)) && "开门状态".equals(state(1))));

        for (int b = 0; b < 16; b++) for (int c = 1; c <= LockBoard.CHANNELS; c++) k.board.shutDoor(b, c);
        k.tap("loop_test");
        assertTrue("loop test opens doors", k.waitUntil(20, () -> openDoors() >= 2));
        k.tap("stop_test");
        assertTrue(k.find("devicetestgridview_exit").isEnabled());

        for (int b = 0; b < 16; b++) for (int c = 1; c <= LockBoard.CHANNELS; c++) k.board.shutDoor(b, c);
        k.tap("random_test");
        assertTrue("random test opens doors", k.waitUntil(20, () -> openDoors() >= 1));
        k.tap("stop_test");
        assertTrue(k.find("random_test").isEnabled());
    }

    private GridView grid() {
        return (GridView) k.find("devicetestgridview");
    }

    private String state(int position) {
        return ((TextView) grid().getAdapter().getView(position, null, grid()).findViewById(R.id.textView1)).getText().toString();
    }

    private int openDoors() {
        int n = 0;
        for (int b = 0; b < 16; b++) for (int c = 1; c <= LockBoard.CHANNELS; c++) if (k.board.isDoorOpen(b, c)) n++;
        return n;
    }
}
