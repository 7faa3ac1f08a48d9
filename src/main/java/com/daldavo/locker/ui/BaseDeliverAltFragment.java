/*
 * Runs the machine activation screen. dismissLoading builds a letter keyboard for the two code
 * fields and focuses inputEdit. onOkClick saves the activation code, locks the OK button and calls
 * doInit. doInit asks the server to initialise and then query the machine by the typed code. On
 * success the code becomes the terminal id and the screen goes home; on any failure the error is
 * logged and reported, and a dialog is shown that unlocks the button.
 */
package com.daldavo.locker.ui;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;
import com.daldavo.locker.ui.views.CustomKeyboard;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.SystemUIKiller;

public class BaseDeliverAltFragment extends BaseFragment {
    EditText activationEdit;
    EditText inputEdit;
    Button okButton;
    Button cancelButton;
    CustomKeyboard keyboard;

    void dismissLoading() {

        showHintWithVideo(R.string.hintAppAfterInit, true);
        hideOverlay();
        startCountdown(0);

        keyboard = new CustomKeyboard(getActivity(), R.id.view_keyboard,
                R.xml.keyboardview_abc);
        boolean enabled = MyPreference.getInstance(getActivity())
                .isKeyboardVoiceEnabled();
        keyboard.setSoundEnabled(enabled);
        // Fields are registered by view id, so the keyboard types only into the views with these
        // two ids.
        keyboard.registerEditText(R.id.inputActivationCode);
        keyboard.registerEditText(R.id.inputMachineCode);
        keyboard.pinKeyboard();

        inputEdit.requestFocus();

        AndroidButtonPressed.setButtonFocusChanged(okButton);
        AndroidButtonPressed.setButtonFocusChanged(cancelButton);
        showInitHint();

    }

    void saveActivationCode() {
        // The code is upper-cased but not trimmed, unlike doInit: " ab1 " is stored as " AB1 ".
        String code = activationEdit.getText().toString().toUpperCase();
        MyPreference.getInstance(getActivity()).setDeviceActivationCode(code);
    }

    void doInit() {
        // Trim and upper-case before use, so " ab12 " is sent as "AB12".
        String code = inputEdit.getText().toString().toUpperCase().trim();
        try {

            // Init must report success and queryMachine must return non-null. Either failure
            // throws the same exception, so both end in the catch below.
            boolean init_ok = ServerClient.getInstance().initMachine(code)
                    .success();
            if (init_ok) {
                if (ServerClient.getInstance().queryMachine(code) != null) {
                    saveTerminalAndGoHome(code);
                } else {
                    throw new Exception("MACHINE INIT ERROR " + code);
                }
            } else {
                throw new Exception("MACHINE INIT ERROR " + code);
            }

        } catch (Throwable e) {
            Mylog.e(e);
            RemoteDebug.reportError(AppGlobals.appContext, "FragInit.doInit", e);
            showInitError();
        }

    }

    void showInitError() {
        // Unlocks the button that onOkClick locked. On success it stays locked because the screen
        // leaves.
        okButton.setClickable(true);
        showDialogText(getString(R.string.errSelfInitFail),
                new DialogCallback() {
                    @Override
                    public void onNegativeClick(ConfirmDialogFragment dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositiveClick(ConfirmDialogFragment dialog) {
                        dialog.dismiss();
                    }
                });
    }

    void onOkClick() {
    	Mylog.d("Clicked");

        saveActivationCode();

        // Locked before the blocking doInit so a second tap cannot start another init. Only
        // showInitError unlocks it.
        okButton.setClickable(false);

        doInit();

    }

    void saveTerminalAndGoHome(String code) {

        MyPreference.getInstance(getActivity()).setTerminalId(code);
        goToHome();

    }

    void openMainMenu() {
        SystemUIKiller.doEnableSystemUI();

        Intent intent = new Intent();
        // NO_HISTORY keeps the main menu activity off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setClass(AppGlobals.appContext, ActivityAndroidMainMenu_.class);
        startActivity(intent);
    }

    void showInitHint() {
        showHintWithVideo(R.string.hintAppAfterInit, true);
    }

    void clearInput() {
        inputEdit.setText("");
    }

}
