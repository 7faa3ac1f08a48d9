package com.daldavo.locker.ui.views;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;

import com.daldavo.util.Mylog;

//继承键盘的控制器，用于切换另一个键盘的显示
public class NumberKeyboardController extends CustomKeyboard{
    /**
     * While null, the mode-change key only plays its sound.
     */
    CustomKeyboard baseKeyboard = null;
    public NumberKeyboardController(Activity hostActivity, int keyboardViewId, int layoutResId) {
        super(hostActivity, keyboardViewId, layoutResId);
        if (this.keyboardView != null) {
            // Replaces the listener set in the parent constructor, so every key goes through
            // controllerListener first.
            this.keyboardView.setOnKeyboardActionListener(controllerListener);
        } else {
            Mylog.e("NumberKeyboardWithFullKeyBoardController: mKeyboardView is null after super() call");
        }
    }

    private KeyboardView.OnKeyboardActionListener controllerListener = new KeyboardView.OnKeyboardActionListener() {
        /**
         * Called when the user presses a key. This is sent before the
         * {@link #onKey} is called. For keys that repeat, this is only
         * called once.
         */
        @Override
        public void onPress(int primaryCode) {

        }

        /**
         * Called when the user releases a key. This is sent after the {@link #onKey} is called. For
         * keys that repeat, this is only called once.
         */
        @Override
        public void onRelease(int primaryCode) {

        }

        /**
         * Send a key press to the listener.
         *
         * @param primaryCode this is the key that was pressed
         * @param keyCodes    the codes for all the possible alternative keys
         */
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // The mode-change key toggles the other keyboard instead of editing text. All other
            // keys go to the inherited handler, which plays their sound itself, so none sound
            // twice.
            if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                playKeySound(primaryCode);
                toggleBaseKeyboard();
            } else {
                keyListener.onKey(primaryCode, keyCodes);
            }
        }

        @Override
        public void onText(CharSequence text) {

        }

        /**
         * This is called when the user quickly moves
         * their finger from right to left across the keyboard.
         */
        @Override
        public void swipeLeft() {

        }

        /**
         * This is called when the user quickly moves
         * their finger from left to right across the keyboard.
         */
        @Override
        public void swipeRight() {

        }

        /**
         * This is called when the user quickly moves
         * their finger from top to bottom across the keyboard.
         */
        @Override
        public void swipeDown() {

        }

        /**
         * This is called when the user quickly moves
         * their finger from bottom to top across the keyboard.
         */
        @Override
        public void swipeUp() {

        }

    };

    /**
     * Flips baseKeyboard's enabled state. Enabling shows it; disabling hides it unless it is
     * pinned.
     */
    public void toggleBaseKeyboard() {
        if (baseKeyboard != null) {
            if (baseKeyboard.keyboardEnabled) {
                baseKeyboard.setKeyboardEnabled(false);
            } else {
                baseKeyboard.setKeyboardEnabled(true);
            }
        }
    }

}
