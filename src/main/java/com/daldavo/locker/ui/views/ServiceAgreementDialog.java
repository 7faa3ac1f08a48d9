/*
 * Shows a non-cancellable dialog in which a parcel recipient confirms or replaces their phone
 * number, chooses whether to consent to locker storage, and submits. A 30-second countdown starts
 * on resume and restarts on nearly every touch, click or keystroke; if it runs out, the callback's
 * onTimeout fires and the dialog closes. Radio listeners keep the phone choice, the consent pair
 * and the submit button in step, muting the consent group's listener while they set checks in
 * code. Submit validates the input on the main thread, stops the countdown and hands the upload to
 * a background executor. The result is posted back to the main thread, which either reports to the
 * callback and dismisses or re-enables submit with a fresh countdown.
 */
package com.daldavo.locker.ui.views;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.R;
import com.daldavo.oneserver.data.BaseResponse;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;

import java.util.concurrent.ExecutorService;

import net.qiujuer.genius.ui.widget.Button;

public class ServiceAgreementDialog extends DialogFragment {

    /**
     * Static, so every instance of this dialog queues its upload on the same executor, off the
     * main thread.
     */
    private static final ExecutorService executorService = ThreadPoolManager.single("pickup-agreement");

    /**
     * Total countdown in milliseconds (30 s); the label shows it as whole seconds.
     */
    private static final long COUNTDOWN_DURATION = 30000;
    private static final long COUNTDOWN_INTERVAL = 1000;

    /**
     * Must be true for submit to proceed; it is set false only when the replacement-number dialog
     * rejects its input.
     */
    private boolean phoneVerified;
    private boolean skipCheckChange = false;

    String packageCode;
    String verifyCode;
    /**
     * Starts equal to originalPhone and changes only when an 11-character replacement is accepted;
     * originalPhone keeps the value from the arguments and is what the upload sends as the
     * recipient's phone.
     */
    private String editedPhone;
    String originalPhone;
    private String billCode;
    private TextView countdownText;
    private ScrollView contentScroll;
    private CountDownTimer countDownTimer;

    ServiceAgreementCallback callback;

    TextView phoneText;
    private TextView phoneHintText;
    RadioButton agreeRadio;
    RadioButton storeRadio;
    RadioGroup radioGroup;

    View consentView;
    Button submitButton;
    private Button cancelButton;
    private TextView agreementText;

    RadioGroup consentGroup;
    RadioButton consentYes;
    RadioButton consentNo;
    /**
     * Id of the consent option last settled on, or -1 before setup; listeners compare against it
     * to spot a change from Yes to No, which needs the confirmation dialog.
     */
    private int currentSelectedConsent = -1;

    /**
     * Both listeners are kept in fields so code can detach them, set checks, and reattach them
     * without re-entering the handlers.
     */
    private RadioGroup.OnCheckedChangeListener radioCheckListener;
    private RadioGroup.OnCheckedChangeListener consentCheckListener;

    /**
     * A null channel gives empty strings for every argument, so onCreate never reads a missing
     * value.
     */
    public static ServiceAgreementDialog newInstance(Channel channel) {
        ServiceAgreementDialog dialog = new ServiceAgreementDialog();
        Bundle args = new Bundle();

        args.putString("package_code", channel != null ? channel.package_code : "");
        args.putString("verify_code", channel != null ? channel.verify_code : "");
        args.putString("phone", channel != null ? channel.receiver_phone : "");
        args.putString("bill_code", channel != null ? channel.package_code : "");

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Not cancellable, so back and outside touches do nothing; the dialog closes only through
        // cancel, a successful upload or the timeout.
        setStyle(STYLE_NORMAL, 2131690017);
        setCancelable(false);

        Bundle args = getArguments();
        if (args != null) {
            packageCode = args.getString("package_code", "");
            verifyCode = args.getString("verify_code", "");

            // editedPhone and originalPhone are read from the same argument, so they match until
            // the user enters a replacement number.
            editedPhone = args.getString("phone", "");
            originalPhone = args.getString("phone", "");
            billCode = args.getString("bill_code", "");
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Must run before the content view is attached to the dialog window, which is why it comes
        // before inflation.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(2131492919, container);

        bindViews(view);
        setupListeners();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        startCountdown();
    }

    /**
     * Looks up the views, then applies the default state: phone accepted (Yes), consent Yes,
     * options enabled, submit state worked out. Listeners are not attached yet, so these
     * setChecked calls trigger no handler and no countdown restart.
     */
    private void bindViews(View view) {
        TextView welcomeText = view.findViewById(R.id.text_welcome);
        phoneText = view.findViewById(R.id.text_phone);
        phoneHintText = view.findViewById(R.id.text_phone_hint);
        agreeRadio = view.findViewById(R.id.radio_yes);
        storeRadio = view.findViewById(R.id.radio_no);
        radioGroup = view.findViewById(R.id.radio_group);

        consentView = view.findViewById(R.id.consent_view);

        submitButton = view.findViewById(R.id.button_submit);
        cancelButton = view.findViewById(R.id.button_cancel);

        consentGroup = view.findViewById(R.id.consent_group);
        consentYes = view.findViewById(R.id.radio_consent_yes);
        consentNo = view.findViewById(R.id.radio_consent_no);

        agreementText = view.findViewById(R.id.text_agreement);
        countdownText = view.findViewById(R.id.countdown_text);
        contentScroll = view.findViewById(R.id.content_scroll);

        // Shows "30s" before the timer exists; onResume starts the real countdown.
        updateCountdownText(COUNTDOWN_DURATION / 1000);

        String welcomeMsg = "您取件码为" + verifyCode + "的包裹";
        // The bill-code clause and its trailing comma are added only when a bill code is present;
        // otherwise just a comma ends the sentence.
        if (!TextUtils.isEmpty(billCode)) {
            welcomeMsg = welcomeMsg + "（运单号：" + billCode + "），";
        } else {
            welcomeMsg = welcomeMsg + "，";
        }
        welcomeText.setText(welcomeMsg);

        if (!TextUtils.isEmpty(editedPhone)) {
            phoneText.setText(editedPhone);
        }

        setupAgreementLink();

        // Starts from the accepted-phone state, the same state radioCheckListener sets for the Yes
        // option.
        phoneVerified = true;
        enableOptions();

        agreeRadio.setChecked(true);
        consentYes.setChecked(true);
        currentSelectedConsent = R.id.radio_consent_yes;

        updateSubmitState();
        cancelButton.setEnabled(true);
    }

    /**
     * Span offsets are character indices into the fixed text: 5 to 10 covers the first bracketed
     * title (five characters, brackets included) and 11 to 15 covers the second (four). Changing
     * the text means recounting both ranges.
     */
    private void setupAgreementLink() {
        String text = "同意并接受《意见书》和《说明》本手机号码的快递同意入柜，以后不再提醒！";
        SpannableString spannableString = new SpannableString(text);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showOpinionBook();
            }
        }, 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2196F3")), 5, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                showServiceTerms();
            }
        }, 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2196F3")), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementText.setText(spannableString);

        // Without LinkMovementMethod the ClickableSpans would not get taps; a highlight color of 0
        // removes the tap highlight.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setHighlightColor(0);
    }

    /**
     * Every user interaction calls this, so the 30 s limit measures inactivity rather than total
     * time on screen.
     */
    void restartCountdown() {
        startCountdown();
    }

    /**
     * Cancels any running timer first, so at most one countdown runs and each call starts again
     * from the full 30 s.
     */
    final void startCountdown() {
        cancelCountdown();

        countDownTimer = new CountDownTimer(COUNTDOWN_DURATION, COUNTDOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up so the label never reads 0 while time remains: 29 001 ms gives 30, 29
                // 000 ms gives 29, 1 ms gives 1.
                long seconds = (millisUntilFinished + 999) / 1000; 
                updateCountdownText(seconds);
            }

            @Override
            public void onFinish() {
                updateCountdownText(0);

                // The callback runs before dismissal; isAdded() keeps dismiss from running once
                // the fragment is no longer attached, and the state-loss variant allows it after
                // state was saved.
                if (callback != null) {
                    callback.onTimeout();
                }
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        };

        countDownTimer.start();
        updateCountdownText(COUNTDOWN_DURATION / 1000);
    }

    /**
     * Nulls the field so repeated calls, and the cancel inside startCountdown, are harmless.
     */
    final void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void updateCountdownText(long seconds) {
        if (countdownText != null) {
            countdownText.setText(seconds + "s");
        }
    }

    /**
     * Attaches listeners to every interactive view; each one restarts the countdown on touch-down
     * or click before doing its own work.
     */
    private void setupListeners() {
        radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                restartCountdown();

                // Yes re-enables the consent options and hides the replacement-number hint. No
                // disables them and opens the number-entry dialog, whose buttons either accept a
                // number or restore Yes.
                if (checkedId == R.id.radio_yes) {
                    phoneVerified = true;
                    enableOptions();

                    if (phoneHintText != null) {
                        phoneHintText.setVisibility(View.GONE);
                    }
                    updateSubmitState();
                } else if (checkedId == R.id.radio_no) {
                    disableOptions();
                    showPhoneInputDialog();
                }
            }
        };
        radioGroup.setOnCheckedChangeListener(radioCheckListener);

        agreeRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    restartCountdown();
                }

                // Consumes touches on an already-checked option, so tapping it again does nothing
                // after restarting the countdown.
                if (agreeRadio.isChecked()) {
                    return true;
                }
                return false;
            }
        }); 

        storeRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    restartCountdown();
                }

                if (storeRadio.isChecked()) {
                    return true;
                }
                return false;
            }
        });

        // Selects consent Yes with the group listener detached, so consentCheckListener does not
        // fire; it does nothing while the options are disabled, for example while the
        // replacement-number dialog is pending.
        final Runnable selectYesAction = new Runnable() {
            @Override
            public void run() {
                if (consentYes.isEnabled()) {
                    consentGroup.setOnCheckedChangeListener(null);
                    consentNo.setChecked(false);
                    consentYes.setChecked(true);
                    consentGroup.setOnCheckedChangeListener(consentCheckListener);
                    skipCheckChange = false;
                    currentSelectedConsent = R.id.radio_consent_yes;
                    updateSubmitState();
                }
            }
        };

        // Tapping anywhere on the consent area counts as choosing Yes.
        consentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartCountdown();
                selectYesAction.run();
            }
        });

        // Handles the selection on ACTION_UP and returns true, so the radio button's own click and
        // the group listener are bypassed; enabled state is checked again here because touches
        // still reach disabled views.
        consentYes.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    restartCountdown();
                }

                if (consentYes.isChecked()) {
                    return true;
                }

                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    if (consentYes.isEnabled()) {
                        selectYesAction.run();
                        return true;
                    }
                }
                return false;
            }
        }); 

        // Moving from Yes to No opens the confirmation dialog; the confirmation runs only when the
        // previous choice was Yes, so repeated No taps do not bring it back.
        consentNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    restartCountdown();
                }

                if (consentNo.isChecked()) {
                    return true;
                }

                if (event.getAction() == android.view.MotionEvent.ACTION_UP) {
                    if (consentNo.isEnabled()) {
                        consentGroup.setOnCheckedChangeListener(null);
                        consentYes.setChecked(false);
                        consentNo.setChecked(true);
                        consentGroup.setOnCheckedChangeListener(consentCheckListener);
                        // currentSelectedConsent must still hold the old choice at this point,
                        // which is why it is updated only afterwards.
                        if (currentSelectedConsent == R.id.radio_consent_yes) {
                            skipCheckChange = false;
                            showConfirmDialog();
                        }
                        currentSelectedConsent = R.id.radio_consent_no;
                        updateSubmitState();

                        return true;
                    }
                }
                return false;
            }
        }); 

        // Catches check changes that bypass the touch handlers (for example consentGroup.check).
        // It re-applies the pair with itself detached so both buttons stay consistent, then treats
        // a switch from Yes to No the same way the touch handler does.
        consentCheckListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                restartCountdown();
                consentGroup.setOnCheckedChangeListener(null);

                if (checkedId == R.id.radio_consent_yes) {
                    consentNo.setChecked(false);
                    consentYes.setChecked(true);
                } else if (checkedId == R.id.radio_consent_no) {
                    consentYes.setChecked(false);
                    consentNo.setChecked(true);
                }

                consentGroup.setOnCheckedChangeListener(consentCheckListener);

                if (checkedId == R.id.radio_consent_no) {
                    if (currentSelectedConsent == R.id.radio_consent_yes) {
                        consentNo.setChecked(true);
                        consentYes.setChecked(false);
                        skipCheckChange = false;
                        showConfirmDialog();
                    }
                } else {
                    skipCheckChange = false;
                }

                updateSubmitState();
                // Recorded after the Yes-to-No test above, which needs the previous value.
                currentSelectedConsent = checkedId;
            }
        };
        consentGroup.setOnCheckedChangeListener(consentCheckListener);

        submitButton.setOnClickListener(new SubmitClickListener(this));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartCountdown();
                if (callback != null) {
                    callback.onCancel();
                }
                dismiss();
            }
        });

        // Touching or scrolling the content counts as activity; returning false leaves scrolling
        // intact.
        if (contentScroll != null) {
            contentScroll.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, android.view.MotionEvent event) {
                    if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                        restartCountdown();
                    }

                    return false;
                }
            });
        }

        // Re-applies the defaults through the groups now that listeners are attached.
        radioGroup.check(R.id.radio_yes);
        consentGroup.check(R.id.radio_consent_yes);
    }

    /**
     * Submit is enabled when either group has a checked option and disabled only when both are
     * clear; the remaining conditions are checked in SubmitClickListener.
     */
    private void updateSubmitState() {
        boolean hasSecond = agreeRadio.isChecked() || storeRadio.isChecked();
        boolean hasThird = consentYes.isChecked() || consentNo.isChecked();

        if (hasSecond || hasThird) {
            submitButton.setEnabled(true);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void enableOptions() {
        consentYes.setEnabled(true);
        consentNo.setEnabled(true);

        if (consentView != null) {
            consentView.setEnabled(true);
            consentView.setClickable(true);
        }
    }

    /**
     * Also disables submit, so nothing can be submitted while a replacement number is outstanding
     * or was rejected.
     */
    private void disableOptions() {
        consentYes.setEnabled(false);
        consentNo.setEnabled(false);
        submitButton.setEnabled(false);

        if (consentView != null) {
            consentView.setEnabled(false);
            consentView.setClickable(false);
        }
    }

    /**
     * Collects a replacement number. The only check is an 11-character length after trimming; a
     * valid number is shown, stored and enables the options, an invalid one clears the phone
     * choice so the user must pick again.
     */
    private void showPhoneInputDialog() {
        restartCountdown();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请输入正确的手机号码");

        final EditText inputEditText = new EditText(getActivity());
        inputEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        inputEditText.setHint("请输入11位手机号");
        // Pre-filled with the current number, which is the last accepted replacement if there is
        // one.
        inputEditText.setText(editedPhone);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, 
                    int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, 
                    int before, int count) {
                // Each keystroke counts as activity, so typing a number does not let the dialog
                // time out.
                restartCountdown();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                if (event.getAction() == android.view.MotionEvent.ACTION_DOWN) {
                    restartCountdown();
                }

                return false;
            }
        });
        builder.setView(inputEditText);

        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartCountdown();

                String inputPhone = inputEditText.getText().toString().trim();
                // "13800138000" passes; "1380013800" (10 characters) takes the else branch.
                if (!TextUtils.isEmpty(inputPhone) && inputPhone.length() == 11) {
                    dialog.dismiss();
                    phoneText.setText(inputPhone);
                    editedPhone = inputPhone;
                    phoneVerified = true;
                    enableOptions();

                    // Restores the default Yes only when neither consent option is checked, again
                    // with the listener detached.
                    if (!consentYes.isChecked() && !consentNo.isChecked()) {
                        consentGroup.setOnCheckedChangeListener(null);
                        consentNo.setChecked(false);
                        consentYes.setChecked(true);
                        consentGroup.setOnCheckedChangeListener(consentCheckListener);
                    }

                    if (phoneHintText != null) {
                        phoneHintText.setText("完善后的手机号码为：" + inputPhone);
                        phoneHintText.setVisibility(View.VISIBLE);
                    }

                    if (submitButton != null) {
                        // Deferred with post so the submit state is worked out on a later pass of
                        // the main loop, after the current click handling finishes.
                        submitButton.post(new Runnable() {
                            @Override
                            public void run() {
                                updateSubmitState();
                            }
                        });
                    } else {
                        updateSubmitState();
                    }
                } else {
                    Toast.makeText(getActivity(), "请输入正确的11位手机号码", Toast.LENGTH_SHORT).show();
                    // Clears the phone choice without calling radioCheckListener, which would
                    // otherwise reopen this dialog.
                    radioGroup.setOnCheckedChangeListener(null);
                    radioGroup.clearCheck();
                    radioGroup.setOnCheckedChangeListener(radioCheckListener);
                    phoneVerified = false;
                    disableOptions();
                    if (phoneHintText != null) {
                        phoneHintText.setVisibility(View.GONE);
                    }
                }
            }
        });

        // Cancelling restores Yes silently and drops any partial input, leaving editedPhone
        // unchanged.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartCountdown();

                dialog.dismiss();
                radioGroup.setOnCheckedChangeListener(null);
                radioGroup.check(R.id.radio_yes);
                radioGroup.setOnCheckedChangeListener(radioCheckListener);
                phoneVerified = true;
                enableOptions();

                if (phoneHintText != null) {
                    phoneHintText.setVisibility(View.GONE);
                }
                updateSubmitState();
            }
        });
        // Not cancellable, so one of the two buttons must be pressed and the phone choice never
        // stays in the No state without a decision.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * Asks the user to confirm switching consent to No. It offers only one button and cannot be
     * cancelled, so the user must acknowledge it before continuing.
     */
    private void showConfirmDialog() {
        restartCountdown();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("再次确认！");
        builder.setMessage("是否同意不再接受本站点柜机，入库并保管您的包裹？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restartCountdown();

                dialog.dismiss();
                View rootView = getView();
                if (rootView != null) {
                    // Re-applies No after the alert closes and records it; these setChecked calls
                    // are made with the group listener attached.
                    rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            consentYes.setChecked(false);
                            consentNo.setChecked(true);
                            currentSelectedConsent = R.id.radio_consent_no;
                        }
                    });
                }
            }
        });
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void showServiceTerms() {
        restartCountdown();

        String message = "《说明》\n\n本意见书详细说明了\"易柜通\"智能快递柜为您提供的保管服务事项，包括通知方式、免费保管时长、超时保管费用等重要信息。\n\n请仔细阅读并确认您是否同意接受以上服务条款。";
        showMessageDialog("说明", message);
    }

    private void showOpinionBook() {
        restartCountdown();

        String message = "\"易柜通\"智能快递柜入柜保管征求意见书\n\n①将通过包含不仅限于短信或微信服务号通知您。\n②免费保管时长为：入柜起24小时。\n③保管期结束后，您未及时取件时，您同意\"易柜通\"自动为您提供有偿超时保管服务，超时后0.5元/12小时，城区2元封顶；以外3元封顶。扫码支付超时费后，\"易柜通\"会自动为您打开格口，以便您取件。\n④以上保管服务事项正式启用前在智能柜快递柜场所提前30天公示。\n⑤本意见可通过\"易柜通\"公众号发起变更。";
        showMessageDialog("意见书", message);
    }

    /**
     * Shows read-only text that can be closed with the button, back or an outside touch.
     */
    private void showMessageDialog(String title, String message) {
        restartCountdown();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();

        // The message view exists only after show(), so this lookup has to follow it; the null
        // check covers layouts without that id.
        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextColor(Color.BLACK);
        }
    }

    public void setCallback(ServiceAgreementCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to learn how the dialog ended. Every callback runs on the main
     * thread: onTimeout from the timer, onCancel from the cancel button, and the two
     * phone-carrying callbacks from the upload success path with the submitted number.
     */
    public interface ServiceAgreementCallback {
        void onAgreed(String phone);
        void onRefused(String phone);
        void onCancel();                // 取消
        void onTimeout();               // 倒计时超时
    }

    /**
     * Static nested class holding an explicit reference to the dialog; the upload and result
     * runnables reach the dialog's state only through this field.
     */
    static class SubmitClickListener implements View.OnClickListener {

        final ServiceAgreementDialog parent;

        SubmitClickListener(ServiceAgreementDialog parent) {
            this.parent = parent;
        }


        /**
         * Checks, in order, an 11-character number, a verified phone and a chosen consent option,
         * stopping at the first failure with a toast; the countdown restarts before any check.
         */
        @Override
        public void onClick(View v) {
            parent.restartCountdown();

            String finalPhone = parent.phoneText.getText().toString().trim();
            if (TextUtils.isEmpty(finalPhone) || finalPhone.length() != 11) {
                Toast.makeText(parent.getActivity(), "手机号码不正确", Toast.LENGTH_SHORT).show();
                return;
            }

            if (!parent.phoneVerified) {
                Toast.makeText(parent.getActivity(), "请先确认手机号码是否准确", Toast.LENGTH_SHORT).show();
                return;
            }

            boolean hasConsent = parent.consentYes.isChecked() || parent.consentNo.isChecked();
            if (!hasConsent) {
                Toast.makeText(parent.getActivity(), "请先选择同意或不同意", Toast.LENGTH_SHORT).show();
                return;
            }

            final boolean declined = parent.consentNo.isChecked();

            // The phone-choice value is "yes" only when the Yes option is checked.
            String homePickup = parent.agreeRadio.isChecked() ? "yes" : "no";

            // The displayed number is sent as the replacement only when the No (replace) option is
            // checked; otherwise an empty string goes.
            String storeConfigPhone = "";
            if (parent.storeRadio.isChecked()) {
                storeConfigPhone = finalPhone;
            }

            String consentAction = declined ? "no" : "yes";

            // Stops the timeout and locks submit while the request runs; failure handlers restore
            // both.
            parent.cancelCountdown();
            parent.submitButton.setEnabled(false);

            final String phone = finalPhone;
            // Captures every value now on the main thread, so the background task never reads view
            // state.
            executorService.execute(new UploadRunnable(this, homePickup, storeConfigPhone, consentAction, declined, phone));
        }

        /**
         * Runs on the executor thread. It makes the blocking upload and posts the matching result
         * runnable to the activity's main thread.
         */
        static class UploadRunnable implements Runnable {

            final SubmitClickListener listener;
            final String homePickup;
            final String storeConfigPhone;
            final String consentAction;
            final boolean declined;
            final String phone;

            UploadRunnable(SubmitClickListener listener, String homePickup, String storeConfigPhone, String consentAction, boolean declined, String phone) {
                this.listener = listener;
                this.homePickup = homePickup;
                this.storeConfigPhone = storeConfigPhone;
                this.consentAction = consentAction;
                this.declined = declined;
                this.phone = phone;
            }

            @Override
            public void run() {
                try {
                    BaseResponse response = ServerClient.getInstance()
                        .uploadProtocol(listener.parent.packageCode, listener.parent.verifyCode, listener.parent.originalPhone != null ? listener.parent.originalPhone : "", homePickup, storeConfigPhone, consentAction);

                    // A null response counts as failure and goes to FailureRunnable, which then
                    // shows the default message.
                    if (response != null && response.success()) {
                        // If the fragment is no longer attached to an activity, nothing is posted,
                        // so no callback runs and the dialog is not dismissed.
                        if (listener.parent.getActivity() != null) {
                            listener.parent.getActivity().runOnUiThread(new SuccessRunnable(this));
                        }
                    } else {
                        if (listener.parent.getActivity() != null) {
                            listener.parent.getActivity().runOnUiThread(new FailureRunnable(this, response));
                        }
                    }
                } catch (Throwable e) {
                    if (listener.parent.getActivity() != null) {
                        Mylog.e("upload protocal Exception :" + e.toString());
                        listener.parent.getActivity().runOnUiThread(new NetworkErrorRunnable(this));
                    }
                }
            }

            class SuccessRunnable implements Runnable {

                final UploadRunnable uploader;

                SuccessRunnable(UploadRunnable uploader) {
                    this.uploader = uploader;
                }

                /**
                 * Reports to the callback, if one is set, with the submitted number, then
                 * dismisses whether or not a callback exists.
                 */
                @Override
                public void run() {
                    if (uploader.listener.parent.callback != null) {
                        if (uploader.declined) {
                            Mylog.e("意见书选择不同意，uploadProtocol成功后跳过支付直接开门 phone=" + uploader.phone);
                            uploader.listener.parent.callback.onAgreed(uploader.phone);
                        } else {
                            uploader.listener.parent.callback.onRefused(uploader.phone);
                        }
                    }
                    uploader.listener.parent.dismiss();
                }
            }

            class FailureRunnable implements Runnable {

                final UploadRunnable uploader;
                final BaseResponse serverResponse;

                FailureRunnable(UploadRunnable uploader, BaseResponse response) {
                    this.uploader = uploader;
                    this.serverResponse = response;
                }

                /**
                 * Lets the user retry: submit is enabled again and the countdown restarts from 30
                 * s. The server's message is preferred over the default text when the response
                 * carries one.
                 */
                @Override
                public void run() {
                    uploader.listener.parent.submitButton.setEnabled(true);
                    uploader.listener.parent.startCountdown();

                    String msg = "上传协议失败";
                    if (serverResponse != null && serverResponse.msg != null) {
                        msg = serverResponse.msg;
                    }
                    Toast.makeText(uploader.listener.parent.getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            }

            class NetworkErrorRunnable implements Runnable {

                final UploadRunnable uploader;

                NetworkErrorRunnable(UploadRunnable uploader) {
                    this.uploader = uploader;
                }

                /**
                 * Same recovery as a server failure, with a fixed network-error message.
                 */
                @Override
                public void run() {
                    uploader.listener.parent.submitButton.setEnabled(true);
                    uploader.listener.parent.startCountdown();
                    Toast.makeText(uploader.listener.parent.getActivity(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
