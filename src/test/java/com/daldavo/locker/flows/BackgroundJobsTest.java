package com.daldavo.locker.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.daldavo.locker.service.NetworkSignalService;
import com.daldavo.locker.ui.MainActivity_;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** The jobs Android starts: boot, the daily reboot alarm, the signal service, the pool monitor. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bootCompletedStartsTheKiosk() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootStartsTheKioskAgainOnceItsMainScreenIsGone() {
        Robolectric.buildActivity(MainActivity_.class).setup().pause().stop().destroy();
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void dailyAlarmAtThreeRebootsTheDevice() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));

        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        for (int i = 0; i < 50 && shadowOf(power).getTimesRebooted() == 0; i++) Thread.sleep(100);
        assertEquals(1, shadowOf(power).getTimesRebooted());
    }

    @Test
    public void signalServiceAndPoolMonitorRunFromTheStart() {
        assertEquals(NetworkSignalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(NetworkSignalService.class).create().startCommand(0, 1);
        assertTrue(logged("NetworkSignalService 网络类型"));
        assertTrue(logged("ThreadPoolHealthMonitor started"));
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains(text)) return true;
        }
        return false;
    }
}
