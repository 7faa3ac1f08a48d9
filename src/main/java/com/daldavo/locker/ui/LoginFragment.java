/*
 * Admin login screen driven by an on-screen numeric keyboard. Credentials are checked against the
 * server first; when that call throws, they are checked against locally stored admin accounts
 * instead. loginAndFinish and loginAndOpenSettings share attemptLogin and differ only in
 * needsFinish, which onLoginSuccess reads to go home or open SettingsActivity, while
 * loginLocallyAndOpenSettings uses only the local check. Every entry point disables both buttons
 * first; a failure re-enables the login button, and onResume re-enables both.
 */
package com.daldavo.locker.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldavo.api.ServerClient;
import com.daldavo.db.entity.AdminAccount;
import com.daldavo.db.helper.AdminEntityHelper;
import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.ui.views.NumberKeyboardController;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.PasswordUtil;

import java.util.List;

public class LoginFragment extends BaseFragment {

    NumberKeyboardController keyboard;

    EditText accountInput;

    EditText passwordInput;

    Button loginButton;

    Button secondaryButton;

    Button altButton;

    /**
     * Chooses the destination in onLoginSuccess: true returns home, false opens the settings
     * activity.
     */
    private boolean needsFinish;

    /**
     * Derives the stored password form with PasswordUtil.makePassword from both the password and
     * the username, then looks for admins matching that pair. Any non-empty match succeeds; a null
     * or empty list fails.
     */
    private void verifyLocalAccount() {
        String username = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        Mylog.e("账号密码：" + username + "    ******");

        String pass = PasswordUtil.makePassword(password, username);
        Mylog.e("加密后密钥：******");

        List<AdminAccount> admins = AdminEntityHelper.getIntance().getAdminByUP(username, pass);
        if (admins != null && admins.size() > 0) {
            Mylog.e("本地验证通过");
            onLoginSuccess();
        } else {
            Mylog.e("本地验证失败");
            onLoginFailed();
        }

    }

    void dismissLoading() {
        // Each field is registered with the keyboard, and the watchers below both reset the
        // countdown on every edit.
        showHintWithVideo(R.string.hint_login_to_settings, true);

        keyboard = new NumberKeyboardController(getActivity(), R.id.main, 2131820546);
        boolean keyboardVoiceEnabled = MyPreference.getInstance(getActivity()).isKeyboardVoiceEnabled();
        keyboard.setSoundEnabled(keyboardVoiceEnabled);

        keyboard.registerEditText(R.id.account_input);
        keyboard.registerEditText(R.id.password_input);
        super.playMedia("login_user_password.mp3", false);

        accountInput.requestFocus();
        // When the trimmed account reaches exactly 11 characters, focus moves to the password
        // field so typing continues there.
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                restoreCountdown();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = accountInput.getText().toString().trim().length();
                if (length == 11) {
                    passwordInput.performClick();
                    passwordInput.requestFocus();
                }
            }
        });

        // Typing the sixth trimmed password character clicks the login button, so login is
        // submitted without an extra press.
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                restoreCountdown();
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = passwordInput.getText().toString().trim().length();
                if (length == 6) {
                    loginButton.performClick();
                }
            }
        });

        AndroidButtonPressed.setButtonFocusChanged(loginButton);
        AndroidButtonPressed.setButtonFocusChanged(secondaryButton);

        secondaryButton.setVisibility(View.VISIBLE);
        altButton.setVisibility(View.GONE);
    }

    /**
     * Disables both buttons so a second press cannot start another attempt, and sets the success
     * destination to home.
     */
    void loginAndFinish() {
        loginButton.setClickable(false);
        secondaryButton.setClickable(false);
        needsFinish = true;
        attemptLogin();
    }

    /**
     * Only an exception falls back to the local accounts; a server reply that is not a success
     * counts as a failed login and is not checked locally.
     */
    void attemptLogin() {
        String username = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        // Attempt to contact server
        try {
            if (ServerClient.getInstance().loginAdmin(username, password).success()) {
                onLoginSuccess();
            } else {
                onLoginFailed();
            }
        } catch (Throwable error) {
            // fall back to the locally stored accounts when the server call fails
            verifyLocalAccount();
        }
    }

    /**
     * Re-enables only the login button; the secondary button stays unclickable until onResume.
     */
    void onLoginFailed() {
        if (!isVisible()) {
            return;
        }
        try {
            if (loginButton != null) {
                loginButton.setClickable(true);
            }
            showErrorResource(R.string.msg_error_login);
        } catch (Throwable error) {
            Mylog.e(error);
        }
    }

    /**
     * Ignored once the fragment is hidden. FLAG_ACTIVITY_NO_HISTORY keeps the settings activity
     * off the back stack after the user leaves it.
     */
    void onLoginSuccess() {
        if (!isVisible()) {
            return;
        }
        try {
            if (needsFinish) {
                this.goToHome();
            } else {
                Intent setting = new Intent();
                setting.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                setting.setClass(AppGlobals.appContext, SettingsActivity.class);
                startActivity(setting);
            }
        } catch (Throwable error) {
            Mylog.e(error);
        }
    }

    void loginAndOpenSettings() {
        loginButton.setClickable(false);
        secondaryButton.setClickable(false);
        needsFinish = false;
        attemptLogin();
    }

    /**
     * Skips the server and checks only the locally stored accounts.
     */
    void loginLocallyAndOpenSettings() {
        loginButton.setClickable(false);
        secondaryButton.setClickable(false);
        needsFinish = false;
        verifyLocalAccount();
    }

    /**
     * Restarts the 60 countdown and re-enables both buttons, undoing any disabling from an earlier
     * attempt.
     */
    @Override
    public void onResume() {
        super.onResume();
        startCountdown(60);
        loginButton.setClickable(true);
        secondaryButton.setClickable(true);
    }
}
