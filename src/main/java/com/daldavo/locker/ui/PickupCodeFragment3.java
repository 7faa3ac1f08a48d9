/*
 * Takes a pickup code on a numeric keyboard and submits it automatically once its length matches
 * the configured code mode. onSubmit disables the button and checkPickupCode asks the server about
 * the code, branching on the result type: one type opens the parcel's channel and the others show
 * messages. openChannel uses the expired-storage price to choose between the free screen H and the
 * payment screen I. markResumed and markPaused bracket each check, and the submit button is
 * re-enabled on the UI thread whatever the outcome.
 */
package com.daldavo.locker.ui;

import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.ui.views.NumberKeyboardController;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.CheckPick;
import com.daldavo.oneserver.data.ExpiredPrice;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;

import java.io.IOException;

public class PickupCodeFragment3 extends BaseFragment {

    EditText codeInput;

    Button backButton;

    Button submitButton;

    private NumberKeyboardController keyboard;

    /**
     * Loads the device box info, starts a 60 countdown, sets up the keyboard and countdown-reset
     * watcher, and logs the shared ServerClient out before any new code is checked.
     */
    void dismissLoading() {
        Mylog.e("进入取件页面-->输入");
        initDevice();
        showHintWithVideo(R.string.hint_pickup_code, true);
        startCountdown(60);

        keyboard = new NumberKeyboardController(getActivity(), R.id.main, 2131820546);
        boolean keyboardVoiceEnabled = MyPreference.getInstance(getActivity()).isKeyboardVoiceEnabled();
        keyboard.setSoundEnabled(keyboardVoiceEnabled);

        keyboard.registerEditText(R.id.pickup_code_input);

        super.playMedia("input_phone_and_code.mp3", false);

        codeInput.requestFocus();
        codeInput.addTextChangedListener(resetWatcher);

        AndroidButtonPressed.setButtonFocusChanged(submitButton);
        AndroidButtonPressed.setButtonFocusChanged(backButton);

        ServerClient.getInstance().logout();

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                if (TextUtils.isEmpty(code)) {
                    return;
                }

                // The mode defaults to 1. Mode 0 submits at 6 characters and mode 1 at 8; any
                // other mode never auto-submits. For example, in mode 1 the code 1234567 waits and
                // typing an eighth digit clicks submit.
                int pickupMode = PreferenceManager.getDefaultSharedPreferences(getActivity()).
                        getInt("pickup_code_mode", 1);

                // submit automatically once the code has the length of the configured mode
                boolean checked = false;
                if (pickupMode == 0) {
                    checked = code.length() == 6;
                } else if (pickupMode == 1) {
                    checked = code.length() == 8;
                }
                if (checked) {
                    Mylog.e("输入的取件码为：" + code);
                    submitButton.performClick();
                }
            }
        });
    }

    /**
     * markResumed here is paired with markPaused in the finally block on the UI thread.
     */
    void checkPickupCode() {
        markResumed();
        try {
            String code = codeInput.getText().toString();
            Mylog.e("输入取货码" + code);
            CheckPick result = ServerClient.getInstance().inspectPickupCodeOne(code);

            if (result.success()) {
                Mylog.e(code + result.getType_msg());
                // Result types: 1 means not found, 2 opens the channel, 3 names another machine by
                // its SMS name and id, 4 shows the message with its take time, 5 asks for the
                // newest code, and 6 shows when, where and from which channel the parcel was
                // taken. Any other type shows nothing.
                if (result.getType() == 1) {
                    showErrorResource(R.string.msg_package_not_found);
                } else if (result.getType() == 2) {
                    // Records this as a pickup by code and stores the channel before openChannel,
                    // which the later screens can read.
                    RunTimeData.getIns().setSaoMaPickup(false);
                    RunTimeData.getIns().setCurrentChannel(result.getChannelbox());
                    openChannel(result.getChannelbox());
                } else if (result.getType() == 3) {
                    String name = result.getChannelbox().machine_sms_name + "，" + result.getChannelbox().machine_id;
                    showDialogText("您的快递不在本柜机上，请到以下柜机进行领取\n" + name, null);
                } else if (result.getType() == 4) {
                    showDialogText(result.getType_msg() + "\n取出时间：" + result.getChannelbox().take_time, null);
                } else if (result.getType() == 5) {
                    showDialogText("您的快递进行过二次投递，请使用最新的取件码。", null);
                } else if (result.getType() == 6) {
                    showDialogText("您的快递已取出\n" + "取出时间：" + result.getChannelbox().take_time +
                            "\n取出柜机：" + result.getChannelbox().machine_sms_name + "——" + result.getChannelbox().machine_id
                            + "\n取出格口：" + result.getChannelbox().getChannelNumberReadable(), null);
                }
            } else {
                Mylog.e("未查到快件");
                showErrorResource(R.string.msg_package_not_found);
            }
        } catch (Throwable error) {
            RemoteDebug.reportError(AppGlobals.appContext, "FragGetInput.checkUserInfo", error);
            Mylog.e(error);
            showErrorResource(R.string.msg_network_error);
        } finally {
            // Posted to the UI thread so markPaused and re-enabling submit always run there, for
            // success, failure and exception alike.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    markPaused();
                    try {
                        if (submitButton != null && isVisible()) {
                            submitButton.setClickable(true);
                        }
                    } catch (Throwable error) {
                        Mylog.e(error);
                    }
                }
            });
        }
    }

    /**
     * Parses the price as a float: 0.00 opens screen H directly, while 2.5 stores the price and
     * opens screen I. A non-numeric price throws and is handled by the caller's catch.
     */
    void openChannel(final Channel channel) throws IOException {

        ExpiredPrice price = ServerClient.getInstance().queryExpiredPrice(channel.pkid);
        if (Float.parseFloat(price.getPrice()) <= 0) {
            super.openScreenH();
        } else {
            RunTimeData.getIns().setExpiredPrice(price);
            super.openScreenI();
        }
    }

    /**
     * Submit stays unclickable until checkPickupCode's finally block re-enables it, so one code is
     * checked at a time.
     */
    void onSubmit() {
        submitButton.setClickable(false);
        checkPickupCode();
    }

    void goBack() {
        goToPrevious();
    }

    /**
     * An empty code makes the auto-submit watcher return early, so clearing never triggers a
     * submit.
     */
    void clearInput() {
        codeInput.setText("");
    }

    /**
     * Gets the box info manager for the current fresh mode; a failure is only logged so the page
     * still loads.
     */
    void initDevice() {
        try {
            BoxInfoManagerFactory.getBoxInfoManager(getActivity(), isFreshMode());
        } catch (Throwable error) {
            Mylog.e(error);
        }
    }
}
