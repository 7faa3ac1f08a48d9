package com.daldavo.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TimePicker;

/**
 * Time picker dialog for the settings screens.
 */
public class BasisTimesUtils {

    public interface OnTimerPickerListener {
        void onConfirm(int hour, int minute);

        void onCancel();
    }

    /**
     * Shows a picker seeded with hour:minute; the listener hears the chosen time, or onCancel when
     * the dialog is cancelled.
     */
    public static void showTimerPickerDialog(Context context, boolean isDarkTheme, String title,
                                             int hour, int minute, boolean is24HourView,
                                             final OnTimerPickerListener listener) {
        int theme = isDarkTheme ? android.R.style.Theme_DeviceDefault_Dialog
                : android.R.style.Theme_DeviceDefault_Light_Dialog;
        TimePickerDialog dialog = new TimePickerDialog(context, theme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                listener.onConfirm(hourOfDay, minute);
            }
        }, hour, minute, is24HourView);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                listener.onCancel();
            }
        });
        dialog.setTitle(title);
        dialog.show();
    }
}
