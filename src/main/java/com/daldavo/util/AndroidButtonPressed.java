package com.daldavo.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed look of the kiosk's image buttons: a button is dimmed while a finger is on it.
 */
public class AndroidButtonPressed {

    public static void setButtonFocusChanged(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(0.6f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Not consumed, so the click listener still runs.
                return false;
            }
        });
    }
}
