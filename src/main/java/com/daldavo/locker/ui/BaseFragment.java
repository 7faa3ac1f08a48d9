/*
 * Abstract base for the locker's screen fragments. It swaps screens into act_main_container and
 * keeps one static current/previous pair for that. It also runs a countdown shown in the header,
 * shows a spinner dialog shared across screens, and opens ConfirmDialogFragment dialogs with a
 * two-second throttle. Screens reach the media and video player only by posting EventBus events,
 * and each fragment is registered on the bus from onStart to onStop. In fresh mode it also writes
 * board temperatures into the activity's temperature_status view. markResumed restores the
 * countdown and loading state; markPaused, which switchFragment and onStop call, clears them.
 */
package com.daldavo.locker.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.ui.events.EventBackToHome;
import com.daldavo.locker.ui.events.EventPlayMedia;
import com.daldavo.locker.ui.events.EventStopMedia;
import com.daldavo.locker.ui.events.EventVideoControl;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.util.Mylog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import butterknife.BindView;
import org.androidannotations.api.BackgroundExecutor;

public abstract class BaseFragment extends Fragment {

    /**
     * Static, so shared by all screens: this is the screen shown before currentFragment, and
     * goToPrevious uses it. switchFragment rotates both links and resetToHome nulls them.
     */
    private static BaseFragment previousFragment;

    private static BaseFragment currentFragment;
    /**
     * The dialog last opened by this instance's show*Dialog methods. A newer request dismisses it
     * if it is still visible, and onPause and onStop dismiss it.
     */
    private ConfirmDialogFragment currentDialog;
    @BindView(value = R.id.main_notice_text)
    TextView noticeText;
    @BindView(value = R.id.main_header_text)
    TextView headerText;
    @BindView(value = R.id.overlay_view)
    View overlayView;
    /**
     * Static spinner shared across screen instances. showLoading rebuilds it when its owner
     * activity is not the current one.
     */
    private static ProgressDialog loadingDialog;

    /**
     * Seconds left for the header countdown. defaultCountdown holds the start value given to
     * startCountdown and is copied back here by restoreCountdown.
     */
    private Integer countdown = 0;
    private Integer defaultCountdown = 0;
    /**
     * Static flag shared by all screens: markResumed sets it and markPaused clears it. While it is
     * false, showLoading does nothing.
     */
    private static boolean active;

    /**
     * The last readings from getBoardTemperatures; it stays null until refreshTemperatures
     * succeeds in fresh mode.
     */
    private ArrayList<Float> temperatures;

    /**
     * Time in ms of the last dialog request the throttle let through. It is set before the
     * visibility check, so a request dropped because the screen is hidden still blocks other
     * requests for two seconds.
     */
    private long lastDialogTime = 0;

    /**
     * Moves focus to nextView as soon as input holds exactly 11 characters.
     */
    class PhoneWatcher implements TextWatcher {

        View nextView;
        EditText input;

        public PhoneWatcher(EditText input, View nextView) {
            this.input = input;
            this.nextView = nextView;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 手机号输满11位后，焦点移至下一个控件
            if (input.getText().length() == 11) {
                // The watcher removes itself before moving focus, so the jump happens once per
                // watcher. Later edits that reach 11 characters again don't move focus unless
                // addPhoneWatcher is called again.
                input.removeTextChangedListener(this);

                nextView.requestFocus();
            }
        }
    }

    /**
     * Default listener, used when a caller passes null. Positive just closes the dialog, negative
     * closes it after going home, and any dismissal resets the countdown to its start value.
     */
    public class DialogCallback implements ConfirmDialogFragment.ConfirmListener {

        /**
         * Any Throwable from dismiss is swallowed, so a button press on a dialog that is already
         * gone cannot crash the screen.
         */
        void dismissSafely(ConfirmDialogFragment dialog) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {

            }
        }

        @Override
        public void onDismissed(ConfirmDialogFragment dialog) {
            restoreCountdown();
        }

        @Override
        public void onPositiveClick(ConfirmDialogFragment dialog) {
            dismissSafely(dialog);
        }

        @Override
        public void onNegativeClick(ConfirmDialogFragment dialog) {
            // Home is switched to first; goToHome clears the header countdown and replaces the
            // screen with FragLockScreen.
            goToHome();
            dismissSafely(dialog);
        }

    }

    @Subscribe
    public void onEventBus(EventBackToHome home) {
        // Empty handler; subclasses may override
    }

    /**
     * true posts COMMAND_RESUME_VIDEO and false posts COMMAND_PAUSE_VIDEO.
     */
    protected void setVideoControl(boolean resume) {
        if (resume) {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_RESUME_VIDEO));
        } else {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_PAUSE_VIDEO));
        }
    }

    /**
     * Nothing is posted when the fragment is hidden. Here stop=true posts COMMAND_PAUSE_VIDEO.
     */
    protected void showHintWithVideo(int stringId, boolean stop) {
        if (!isVisible()) {
            return;
        }
        showHint(stringId);
        if (stop) {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_PAUSE_VIDEO));
        } else {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_RESUME_VIDEO));
        }
    }

    /**
     * Unlike showHintWithVideo, this posts the video command even when the fragment is hidden or
     * notice is null.
     */
    protected void showNoticeWithVideo(String notice, boolean stop) {
        showNoticeText(notice);
        if (stop) {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_PAUSE_VIDEO));
        } else {
            EventBus.getDefault().post(new EventVideoControl(EventVideoControl.COMMAND_RESUME_VIDEO));
        }
    }

    protected void playMedia(String filePath, boolean loop) {
        EventBus.getDefault().post(new EventPlayMedia(filePath, loop));
    }

    protected void addPhoneWatcher(EditText input, EditText nextInput) {
        input.addTextChangedListener(new PhoneWatcher(input, nextInput));
    }


    /**
     * Each openScreen* method builds a new screen instance and passes it to switchFragment. No
     * state is carried over from an earlier instance of the same screen.
     */
    protected void openScreenA() {
        switchFragment(new PasswordFragment());
    }

    protected void openScreenQ() {
        switchFragment(new FaceVerifyFragment2());
    }


    protected void openScreenW() {
        switchFragment(new CountdownLockFragment2());
    }


    protected void openScreenY() {
        switchFragment(new DeliverBoxFragment());
    }

    protected void openScreenO() {
        switchFragment(new SelectContainerFragment2());
    }

    protected void openScreenP() {
        switchFragment(new PickupStatusFragment());
    }

    protected void openScreenZ() {
        switchFragment(new ViewBoundFragment());
    }

    protected void openScreenV() {
        switchFragment(new LockerAltFragment());
    }

    protected void openScreenB() {
        switchFragment(new PickupCodeFragment());
    }

    protected void openScreenS() {
        switchFragment(new PickupCodeSimpleFragment());
    }

    protected void openScreenS2() {
        switchFragment(new FragPhoneVerify());
    }

    protected void openScreenC() {
        switchFragment(new CountdownLockFragment());
    }

    protected void openScreenT() {
        switchFragment(new PickupCountdownFragment());
    }

    protected void openScreenT2() {
        switchFragment(new ViewBoundListFragment());
    }

    protected void openScreenL() {
        switchFragment(new DeliverBoxAltFragment());
    }

    /**
     * True while RunTimeData's current workflow is UNDER_POST.
     */
    public boolean isUnderPost() {
        return RunTimeData.getIns().getCurrentWorkFlow() == RunTimeData.WORKFLOW.UNDER_POST;
    }

    /**
     * 跳转至选柜界面
     */
    protected void openScreenF() {
        switchFragment(new SelectContainerFragment());
    }

    /**
     * 跳转至固定取货码页面
     */
    protected void openScreenD() {
        switchFragment(new PickupCodeFragment2());
    }

    protected void openScreenU2() {
        switchFragment(new FragCheckingReceiverPhone());
    }


    protected void openScreenH() {
        switchFragment(new LockerMainFragment());
    }

    protected void openScreenG() {
        switchFragment(new CodeVerifyFragment());
    }

    protected void openScreenU() {
        switchFragment(new FragCodeVerify());
    }

    protected void openScreenN() {
        switchFragment(new PhoneVerifyFragment());
    }

    protected void openScreenR() {
        switchFragment(new PasswordSetupFragment());
    }

    protected void openScreenX() {
        switchFragment(new LockFragment());
    }

    protected void openScreenE() {
        switchFragment(new MainThreadDeliverConfirmFragment());
    }

    protected void openScreenI() {
        switchFragment(new ThreadSafePayExpiredFragment());
    }

    protected void openScreenJ() {
        switchFragment(new InjectedPickupFragment());
    }

    protected void openScreenM() {
        switchFragment(new FragChannelContainer());
    }

    /**
     * Order matters here. startCountdown(0) hides the header first, and both static links are
     * nulled so that after the switch the home screen is current and previous is null.
     * goToPrevious from home therefore lands on home again.
     */
    protected void resetToHome() {
        startCountdown(0);
        previousFragment = null;
        currentFragment = null;
        switchFragment(new FragLockScreen());
    }

    protected void goToHome() {
        resetToHome();
    }

    /**
     * The tag follows the fresh-mode preference: true gives TYPE_FRESH, anything else gives
     * TYPE_DELIVER.
     */
    String getTypeTag() {
        return isFreshMode() ? "TYPE_FRESH" : "TYPE_DELIVER";
    }

    void homeActionOne() {
        goToHome();
    }

    void homeActionTwo() {
        goToHome();
    }

    void homeActionThree() {
        goToHome();
    }

    /**
     * The Throwable raised when overlayView is missing or unbound is logged rather than
     * propagated.
     */
    void hideOverlay() {
        try {
            overlayView.setVisibility(View.GONE);
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Does nothing while the fragment is hidden or when the layout has no main_notice_text.
     */
    void showHint(int resId) {
        if (!isVisible()) {
            return;
        }
        if (noticeText != null) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(resId);
        }
    }

    void showNoticeText(String notice) {
        if (notice != null && noticeText != null) {
            noticeText.setVisibility(View.VISIBLE);
            noticeText.setText(notice);
        }
    }

    /**
     * Only touches a header that is currently shown: non-null text is set, and null hides it. Once
     * hidden, later calls do nothing until startCountdown makes it visible again.
     */
    void showHeaderText(String header) {
        if (!isVisible()) {
            return;
        }
        if (headerText != null && headerText.isShown()) {
            if (header != null) {
                headerText.setText(header);
            } else {
                headerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only when the fragment is visible and active. Each call adds 600 to the countdown, so
     * 300 becomes 900. The dialog is built on first use and then reused by every screen of the
     * same activity.
     */
    void showLoading() {
        if (!isVisible()) {
            return;
        }
        if (!active) {
            return;
        }
        try {
            countdown += 600;
        } catch (Throwable e) {

        }
        try {
            // The dialog is rebuilt when the stored one belongs to another activity, because a
            // dialog is shown in the window of the activity it was created with.
            if (loadingDialog == null || loadingDialog.getOwnerActivity() != getActivity()) {
                loadingDialog = new ProgressDialog(getActivity());
                loadingDialog.setOwnerActivity(getActivity());
                loadingDialog.setMessage(getString(R.string.locking));
                loadingDialog.setCancelable(false);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            if (active) {
                loadingDialog.show();
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }


    }

    /**
     * Closes the shared spinner only if it is showing; errors from dismiss are swallowed.
     */
    private void dismissLoading() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
        }
    }

    void showLoadingIfResumed() {
        if (active) {
            showLoading();
        }
    }

    /**
     * Reads the board temperatures from the box manager that matches the current mode, then
     * redraws them. Outside fresh mode it returns at once.
     */
    void refreshTemperatures() {
        if(!isFreshMode())return;
        try {
            temperatures = BoxInfoManagerFactory.getBoxInfoManager(getActivity(), isFreshMode()).getBoardTemperatures();
            showTemperatures();
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    void showTemperatures() {
        if(!isFreshMode())return;
        if (!isVisible()) {
            return;
        }
        if (this.getActivity() == null || temperatures == null) {
            return;
        }
        try {
            final TextView tv = ((TextView) getActivity().findViewById(R.id.temperature_status));
            if (tv != null) {
                final StringBuffer tempString = new StringBuffer();
                // Each reading is shifted by the fresh temperature adjustment preference and
                // formatted through temperature_item, with a newline appended to the argument. For
                // example, readings 4.0 and 5.5 with an adjustment of 1.0 give items for 5.0 and
                // 6.5.
                for (final float temp : temperatures) {

                    tempString.append(getString(R.string.temperature_item,
                            (temp + MyPreference.getInstance(getActivity()).getFreshTemptureAdjust()) + "\n"));
                }
                // Removes the buffer's last character, which is the trailing newline when
                // temperature_item ends with its argument. With no readings the text stays empty.
                if (tempString.length() > 0) {
                    tempString.deleteCharAt(tempString.length() - 1);
                }
                tv.setVisibility(View.VISIBLE);
                tv.setText(tempString.toString());
                tv.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Reads the flag through the app-wide context instead of getActivity(), so it also works while
     * detached. Any error counts as not fresh.
     */
    protected boolean isFreshMode() {
        try {
            return MyPreference.getInstance(AppGlobals.appContext).isFresh();
        } catch (Throwable e) {
            Mylog.e(e);
            return false;
        }
    }

    protected boolean isDialogShowing() {
        return currentDialog != null && currentDialog.isVisible();
    }

    void refreshAll() {
        if(!isFreshMode())return;
        refreshTemperatures();
        refreshAll();
    }

    /**
     * Outside fresh mode it hides temperature_status and stops. In fresh mode it refreshes only
     * when that view exists.
     */
    void refreshStatusView() {
        if(!isFreshMode()){
            try {
                final TextView tv = ((TextView) getActivity().findViewById(R.id.temperature_status));
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                Mylog.e(e);
            }
            return;
        }
        final TextView tv = ((TextView) getActivity().findViewById(
                R.id.temperature_status));
        if (tv != null) {
            if(isFreshMode()) {
                refreshTemperatures();
                refreshAll();
            } else {
                tv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Errors go through showDialogText with a null callback, so the default DialogCallback handles
     * the buttons.
     */
    protected void showErrorResource(int errorStringId) {
        try {
            showDialogText(getString(errorStringId), null);
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }



    // The dialogs' service phone line, filled with the machine's service_phone as on the home screen.
    private String servicePhoneText() {
        // A null cached machine config gives an empty phone argument instead of failing.
        Machine machine = RunTimeData.getIns().getMachineConfigCached(getActivity());
        return getString(R.string.service_phone, machine != null ? machine.service_phone : "");
    }

    protected void showDialogResource(int errorStringId, DialogCallback callback) {
        showDialogText(getText(errorStringId), callback);
    }

    /**
     * Each show*Dialog method follows the same steps. It drops the request if one was let through
     * less than two seconds ago, and drops it if the screen is hidden or has no activity.
     * Otherwise it closes a still-visible previous dialog and shows a new ConfirmDialogFragment
     * with the caller's callback or a default DialogCallback. For example, requests at 0 ms and
     * 1500 ms show only the first; a third at 2100 ms shows and replaces it.
     */
    protected void showDialogText(CharSequence text, DialogCallback callback) {
        long now = System.currentTimeMillis();
        if (now - lastDialogTime < 2000) { // avoiding displaying more than one dialog within 2 seconds
            return;
        }
        lastDialogTime = now;
        if (!isVisible() || isDetached() || getActivity() == null) {
            Mylog.w("Not visible or not have activity attached, now show error dialog, error string " + text);
            return;
        }
        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.dismiss();
        }

        if (callback != null) {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(getString(R.string.dialog_title), servicePhoneText(), text, callback);
            currentDialog = dialog;
        } else {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(getString(R.string.dialog_title), servicePhoneText(), text, new DialogCallback());
            currentDialog = dialog;
        }
        currentDialog.show(getFragmentManager(), "ErrorDialog");
    }

    /**
     * 显示错误信息对话框
     *
     * @param positiveText 确认按钮文字
     * @param negativeText 取消按钮文字
     * @param message      展示的错误信息
     * @param callback     对话框回调
     */
    protected void showErrorDialog(String positiveText, String negativeText, String message, DialogCallback callback) {
        long now = System.currentTimeMillis();
        if (now - lastDialogTime < 2000) { // avoiding displaying more than one dialog within 2 seconds
            return;
        }
        lastDialogTime = now;
        if (!isVisible() || getActivity() == null) {
            Mylog.w("Not visible or not have activity attached, now show error dialog, error string " + message);
            return;
        }
        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.dismiss();
        }

        if (callback != null) {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(positiveText, negativeText, message, callback);
            currentDialog = dialog;
        } else {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(positiveText, negativeText, message, new DialogCallback());
            currentDialog = dialog;

        }
        currentDialog.show(getFragmentManager(), "ErrorDialog");
    }

    /**
     * Puts "DEBUG::" on its own line before the text and always uses the default callback.
     */
    protected void showDebugDialog(String errorString) {
        long now = System.currentTimeMillis();
        if (now - lastDialogTime < 2000) {        // avoiding displaying more than one dialog within 2 seconds
            return;
        }
        lastDialogTime = now;

        if (!isVisible() || getActivity() == null) {
            Mylog.w("Not visiabled or not have activity attached, now show error dialog, error string " + errorString);
            return;
        }

        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.dismiss();
        }
        CharSequence text = "DEBUG::\n" + errorString;
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        dialog.configure(getString(R.string.dialog_title), servicePhoneText(), text, new DialogCallback());
        currentDialog = dialog;
        currentDialog.show(getFragmentManager(), "DebugDialog");
    }

    /**
     * Notice dialog with no title and no service phone line.
     */
    protected void showNoticeDialog(String errorString, DialogCallback dialogButton) {
        long now = System.currentTimeMillis();
        if (now - lastDialogTime < 2000) { // avoiding displaying more than one dialog within 2 seconds
            return;
        }
        lastDialogTime = now;

        if (!isVisible() || isDetached() || getActivity() == null) {
            Mylog.w("Not visiabled or not have activity attached, now show error dialog, error string " + errorString);
            return;
        }
        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.dismiss();
        }
        if (dialogButton != null) {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(null, getString(R.string.simple_message), errorString, dialogButton);
            dialog.setShowServicePhone(false);
            currentDialog = dialog;
        } else {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(null, getString(R.string.simple_message), errorString, new DialogCallback());
            dialog.setShowServicePhone(false);
            currentDialog = dialog;
        }
        currentDialog.show(getFragmentManager(), "NOTICE");
    }

    /**
     * Every pause stops media and closes this screen's dialog; the task cancelling below runs only
     * for the current screen.
     */
    @Override
    public void onPause() {
        Mylog.d("onPause" + this.getClass().getSimpleName());
        try {
            EventBus.getDefault().post(new EventStopMedia());
        } catch (Throwable e) {
            Mylog.e(e);
        }
        if (isDialogShowing()) {
            currentDialog.dismiss();
        }
        // A replaced screen pauses after the new one has resumed (FragmentManager since API 26): the
        // tasks under these ids are then the new screen's; its own stop when it is no longer visible.
        if (currentFragment == this) {
            BackgroundExecutor.cancelAll("cancel_when_frag_paused", true);
            BackgroundExecutor.cancelAll("time_count_down", true);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        Mylog.d("onResume" + this.getClass().getSimpleName());
        super.onResume();
    }

    @Override
    public void onStart() {
        Mylog.d("onStart " + this.getClass().getSimpleName());
        super.onStart();
        // The fragment is registered here and unregistered first thing in onStop, so bus events
        // only reach started screens. Subclasses that override either method must call super.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        // markPaused clears the static active flag and hides the spinner before this screen's
        // dialog is closed.
        markPaused();
        dismissDialog();
        super.onStop();
    }

    /**
     * currentDialog may be null here; the resulting exception is swallowed along with any other.
     */
    protected void dismissDialog() {
        try {
            currentDialog.dismiss();
        } catch (Throwable e) {
        }
    }

    /**
     * Sets the image of the activity-level background_view; a missing view or activity is only
     * logged.
     */
    public void setBackgroundImage(int resolveId) {
        Mylog.d("setActivityBackground");
        try {
            ((ImageView) this.getActivity().findViewById(R.id.background_view)).setImageResource(resolveId);
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Same as showErrorDialog, except the service phone line is hidden.
     */
    protected void showErrorDialogTagged(String positiveText, String negativeText, String message, DialogCallback callback) {
        long now = System.currentTimeMillis();
        if (now - lastDialogTime < 2000) { // avoiding displaying more than one dialog within 2 seconds
            return;
        }
        lastDialogTime = now;
        if (!isVisible() || getActivity() == null) {
            Mylog.w("Not visible or not have activity attached, now show error dialog, error string " + message);
            return;
        }
        if (currentDialog != null && currentDialog.isVisible()) {
            currentDialog.dismiss();
        }

        if (callback != null) {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(positiveText, negativeText, message, callback);
            dialog.setShowServicePhone(false);
            currentDialog = dialog;
        } else {
            ConfirmDialogFragment dialog = new ConfirmDialogFragment();
            dialog.configure(positiveText, negativeText, message, new DialogCallback());
            dialog.setShowServicePhone(false);
            currentDialog = dialog;

        }
        currentDialog.show(getFragmentManager(), "ErrorDialog");
    }

    /**
     * Reuses the stored previous instance rather than creating a new one, and goes home when there
     * is none. After the switch, previous names the screen just left, so two calls in a row bounce
     * between the same two screens.
     */
    protected void goToPrevious() {
        if (previousFragment != null) {
            switchFragment(previousFragment);
        } else {
            resetToHome();
        }
    }

    void markPaused() {
        try {
            active = false;
            dismissLoading();
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Puts countdown back to the last value given to startCountdown, or 0 if none was given. Text
     * input, dialog dismissal and markResumed call it.
     */
    public void restoreCountdown() {
        try {
            countdown = defaultCountdown;
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    void markResumed() {
        try {
            restoreCountdown();
            active = true;
            showLoadingIfResumed();
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }


    /**
     * The parameter shadows the static currentFragment field, so the BaseFragment. prefix is
     * needed to rotate the static links. The replace goes through AppGlobals.currentActivity
     * rather than getActivity(). markPaused runs even when no activity is set.
     */
    protected void switchFragment(BaseFragment currentFragment) {
        try {
            if (AppGlobals.currentActivity != null) {
                AppGlobals.currentActivity.getFragmentManager()
                        .beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_NONE)
                        .replace(R.id.act_main_container, currentFragment).commit();
                // The links are rotated right after commit(), which only schedules the replace, so
                // they name the new screen before it is attached.
                BaseFragment.previousFragment = BaseFragment.currentFragment;
                BaseFragment.currentFragment = currentFragment;
            } else {
                Mylog.d("getFragmentManager is null!" + getClass());
            }
            markPaused();
        } catch (Throwable e) {
            Mylog.e(e);
        }

    }

    /**
     * 倒计时全局
     */
    protected void startCountdown(int seconds) {
        // A positive value shows the header, stores the start value for restoreCountdown, cancels
        // tasks under time_count_down and starts ticking. Zero or a negative value hides the
        // header through showHeaderText(null).
        if (seconds > 0) {
            headerText.setVisibility(View.VISIBLE);
            countdown = seconds;
            defaultCountdown = seconds;
            BackgroundExecutor.cancelAll("time_count_down", true);
            tickCountdown();
        } else {
            showHeaderText(null);
        }
    }


    /**
     * 倒计时操作
     */
    protected void tickCountdown() {
        if (!isVisible()) {
            return;
        }
        // Only a negative count ends the countdown. The posted EventBackToHome reaches the
        // onEventBus of every started screen.
        if (this.countdown < 0) {
            // 倒计时结束，返回首页
            EventBus.getDefault().post(new EventBackToHome());
            return;
        }
        tickCountdown();
        Integer val = countdown;
        countdown--;
        showHeaderText(String.valueOf(val));
    }

    /**
     * Attach this to input fields so each keystroke restarts the countdown from its start value.
     */
    TextWatcher resetWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            restoreCountdown();
        }

        @Override
        public void afterTextChanged(Editable arg0) {
        }
    };
}
