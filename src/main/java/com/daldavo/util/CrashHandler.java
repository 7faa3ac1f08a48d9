package com.daldavo.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;

/**
 * Uncaught exceptions: the stack trace goes to the log (and so to the day's log file), then the
 * app restarts at the given activity a second later, since an unattended kiosk must come back.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler instance = new CrashHandler();
    private Context context;
    private Class<?> restartActivity;

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context, Class<?> restartActivity) {
        this.context = context;
        this.restartActivity = restartActivity;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Mylog.e("Uncaught exception in thread " + thread.getName(), ex);
        try {
            Intent intent = new Intent(context, restartActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent restart = PendingIntent.getActivity(context, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, restart);
        } catch (Throwable t) {
            Mylog.e(t);
        }
        // The log file is written on SaveLogHelper's own thread: give it time for the trace.
        SystemClock.sleep(500);
        Process.killProcess(Process.myPid());
    }
}
