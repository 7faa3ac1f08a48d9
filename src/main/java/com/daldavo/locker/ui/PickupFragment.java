/*
 * Runs the locker pickup screen for the channel held in RunTimeData. dismissLoading shows the
 * channel number and a red highlight on the box layout, then startOpenFlow opens the door on a
 * dedicated thread that waits at most six seconds for the hardware. For any non-null channel,
 * openContainer then hands it to triggerPickupReport, which lets each report key through once per
 * showing and retries confirmPickup on a shared single-thread executor. A successful confirm can
 * queue third-party outbound records, upload ID images and list the receiver's other packages,
 * each checked for an expired fee before startOpen. Waits keep refreshing countDown so the page
 * stays open.
 */
package com.daldavo.locker.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavo.db.entity.ThirdAccountEntity;
import com.daldavo.db.helper.AccountEntityHelper;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.device.LocalBoxInfoManager;
import com.daldavo.locker.ui.events.EventBackToHome;
import com.daldavo.locker.ui.events.EventPlayList;
import com.daldavo.locker.ui.events.EventTakePhoto;
import com.daldavo.locker.ui.views.ConfirmDialogFragment;
import com.daldavo.locker.ui.views.LockerImageView;
import com.daldavo.locker.ui.views.ConfirmDialogFragment2;
import com.daldavo.api.ServerClient;
import com.daldavo.cloud.CosUploader;
import com.daldavo.idcard.IdCardInfo;
import com.daldavo.inbound.OutboundThread;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.ConfirmPickUpData;
import com.daldavo.oneserver.data.ExpiredPrice;
import com.daldavo.oneserver.data.QueryOther;
import com.daldavo.util.AndroidUtil;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.ShaUtil;
import com.daldavo.util.TTSUtils;
import com.daldavo.util.ThreadPoolManager;
import com.google.gson.Gson;
import com.brivirix.common.WaitOutBound;
import com.brivirix.duoduo.DDConfig;
import com.brivirix.duoduo.response.DdLoginResponse;
import com.brivirix.miaozhan.MZConfig;
import com.brivirix.tuxi.TxConfig;
import com.brivirix.tuxi.http.TuXiRequestUtil;
import com.brivirix.tuxi.response.TxLoginResponse;
import com.brivirix.yuantong.YTConfig;
import com.brivirix.yuantong.response.LoginResponse;
import com.brivirix.yunda.YdConfig;
import com.brivirix.yunda.response.YdLoginResponse;
import com.brivirix.zhongyou.ZYConfig;
import com.brivirix.zhongyou.utils.LoginInfo;
import org.androidannotations.api.BackgroundExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

public class PickupFragment extends BaseFragment {
    /**
     * Static, so every instance shares one worker thread: door opens run one at a time, and a slow
     * open call holds up the next one; openBoxCallable logs that delay as queuedMs.
     */
    private static final ExecutorService openBoxExecutor = ThreadPoolManager.single("pickup-open-box");
    /**
     * One worker shared by all instances; a confirm loop can hold it through many retries, and
     * later reports wait in its queue meanwhile, which the watchdog below logs.
     */
    private static final ExecutorService reportExecutor = ThreadPoolManager.single("pickup-report");
    /**
     * Only used to schedule the five-second check in confirmPickupToServer that logs when a report
     * task has not started yet.
     */
    private static final ScheduledExecutorService reportWatchdog = ThreadPoolManager.scheduled("pickup-report-watchdog", 1);

    LockerImageView boxImage;
    TextView channelNumberText;
    TextView channelNumberTextAlt;
    TextView countDownText;
    LinearLayout listLayout;
    GridView channelGrid;
    TextView statusText;
    Button actionButton;
    Button rejectMenuButton;
    Button showButton;
    TextView hintText;

    private LocalBoxInfoManager boxInfoManager;
    /**
     * The channel being picked up; startOpen replaces it for grid picks, and the report worker
     * reads its receiver_phone after a successful confirm.
     */
    private Channel currentChannel;

    private Integer timeoutSeconds;
    /**
     * Both start at 0. startCountdown sets them together, and restoreCountdown copies
     * timeoutSeconds back into countDown, so each refresh restarts from the last chosen length,
     * e.g. 15 after dismissLoading or 30 from updateButtonState.
     */
    private Integer countDown = timeoutSeconds = 0;

    /**
     * Set while the put-back dialog is up; tickCountdown returns at once while it is true, and
     * either dialog button clears it and restarts ticking.
     */
    private volatile boolean countdownPaused = false;
    /**
     * Report keys from buildReportKey that have already fired in this showing; a concurrent set
     * because openContainer adds to it from the flow thread. dismissLoading clears it, so a later
     * showing may report the same parcel again.
     */
    private final Set<String> reportKeys = ConcurrentHashMap.newKeySet();
    /**
     * Written on the caller's thread and cleared by the flow itself; volatile so cancelOpenFlow
     * and a new startOpenFlow see the latest thread.
     */
    private volatile Thread openFlowThread;
    /**
     * Consecutive confirm failures, shared by every report loop of this instance and reset to 0
     * only in openContainer, so failures from an earlier report count toward the limit of the next
     * until a new open runs.
     */
    private int failureCount = 0;


    /**
     * Builds a play list of one click sound per decimal digit followed by ydk_gbgk.mp3 and posts
     * it on the default EventBus. For 105 the list is key_click_1.mp3, key_click_0.mp3,
     * key_click_5.mp3, ydk_gbgk.mp3. A negative number throws NumberFormatException on the minus
     * sign.
     */
    private void playKeySounds(int number){
        List<String> sounds = new ArrayList<>();
        String strNumber = number + "";
        for (int x = 0; x < strNumber.length(); x++) {
            int c = Integer.parseInt(String.valueOf(strNumber.charAt(x)));
            sounds.add("key_click_"+c+".mp3");
        }
        sounds.add("ydk_gbgk.mp3");
        EventPlayList playList = new EventPlayList(sounds);
        EventBus.getDefault().post(playList);
    }

    @Override
    protected void tickCountdown() {
        // While paused by the put-back dialog or while hidden, the chain stops here;
        // startCountdown or the dialog callbacks start it again.
        if (countdownPaused) return;
        if (!isVisible()) return;
        // The value is shown before it is decremented, so startCountdown(15) shows 15 down to 0,
        // and only the following step, with countDown at -1, posts EventBackToHome.
        if (countDown < 0) {
            EventBus.getDefault().post(new EventBackToHome());
        } else {
            int tmp = countDown;
            countDown--;
            showHeaderText(String.valueOf(tmp));
            tickCountdown();
        }
    }

    void dismissLoading() {
        // A new showing starts with no fired report keys, so the channel loaded below can be
        // reported once.
        reportKeys.clear();
        // Taken from RunTimeData, where checkExpiredAndOpen also stores its channel; a null
        // channel is handled after the shared view setup below.
        currentChannel = RunTimeData.getIns().getCurrentChannel();
        if (currentChannel != null && currentChannel.is_shelf_channel) {
            showNoticeWithVideo("请至货架区取件!",true);

            // Shelf pickups also open the access door when a door device id is stored; doorId is
            // passed as read, even if null.
            String doorDeviceId =  MyPreference.getInstance(getActivity()).getDoorDeviceId();
            String doorId = MyPreference.getInstance(getActivity()).getDoorId();
            if(doorDeviceId != null){
                TuXiRequestUtil.openDoor(doorDeviceId, doorId, "30", "FragGetOpenContainer");
            }
            // Called on this thread; notifyServerOpen ignores every exception from the server
            // call, so the page setup continues.
            notifyServerOpen();
        } else {
            showHintWithVideo(R.string.hint_open_door, true);
        }

        hideOverlay();

        // Fifteen-second auto-return; the open flow and the report loop keep resetting it through
        // restoreCountdown while they wait.
        startCountdown(15);
        hintText.setVisibility(View.GONE);
        if (rejectMenuButton != null) {
            // Shown only when the stored preference enables the reject menu; the button field may
            // be unset, hence the null check.
            rejectMenuButton.setVisibility(MyPreference.getInstance(getActivity()).isShowRejectMenu() ? View.VISIBLE : View.GONE);
        }
        setBackgroundImage(R.drawable.pick_get_now);


        // Chosen on each call from isFreshMode(); the open callable, retryOpenBox, waitBoxClosed
        // and the grid's open-door check all use it, so they need dismissLoading to have run
        // first.
        boxInfoManager = BoxInfoManagerFactory.getBoxInfoManager(getActivity(),isFreshMode());
        boxImage.setImageAssertFile(boxInfoManager.getLayoutImage());
        // Without a channel the page goes home before any channel field below is read.
        if (currentChannel == null) {
            Mylog.e("mChannel is null!!!!");
            goToHome();
            return;
        }
        Mylog.e("取件Opening box " + currentChannel.channel_number);
        if (MyPreference.getInstance(getActivity()).isShowChannelNumber()) {
            String channelNumberReadable = currentChannel.getChannelNumberReadable();
            if (currentChannel.is_shelf_channel) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // shelf_show_format 1 shows the raw shelf_channel_number; any other value keeps
                // the readable channel number.
                int showFormat = prefs.getInt("shelf_show_format", 0);
                if (showFormat == 1) {
                    channelNumberReadable = currentChannel.shelf_channel_number;
                }
                channelNumberText.setText(getString(R.string.hint_number_shelf, channelNumberReadable));
                channelNumberTextAlt.setText(getString(R.string.hint_number_shelf, channelNumberReadable));
            } else {
                channelNumberText.setText(getString(R.string.hint_number, channelNumberReadable));
                channelNumberTextAlt.setText(getString(R.string.hint_number, channelNumberReadable));
            }
            channelNumberText.setVisibility(View.VISIBLE);
        } else {
            channelNumberText.setVisibility(View.GONE);
        }
        listLayout.setVisibility(View.GONE);
        if (currentChannel == null) {
            Mylog.e("boxId not found, boxId=");
            showErrorDialog(getString(R.string.error), null, getString(R.string.err_boxid_not_found_param, ""), new DialogCallback() {
                @Override
                public void onPositiveClick(ConfirmDialogFragment dialog) {
                    EventBus.getDefault().post(new EventBackToHome());
                }

            });
            RemoteDebug.reportError(AppGlobals.appContext, "GetOpenContainer::afterViews " + getString(R.string.err_boxid_not_found_param, ""), new Exception("GetOpenContainer::afterViews"));
        }
        // Red overlay at the channel's rectangle on the layout image; animateBoxImage toggles
        // overlays so the box flashes while the page is visible.
        boxImage.addOverlay(currentChannel.channel_number, currentChannel.p_left, currentChannel.p_top, currentChannel.p_right, currentChannel.p_bottom, Color.RED, null);
        animateBoxImage();
        // Door opening comes last, after all views are set up, and runs on its own thread.
        startOpenFlow();
    }


    void finishPickup() {
        goToHome();
    }


    @SuppressLint("NewApi")
    void dismissPage() {
        super.goToHome();
    }

    /**
     * Keeps toggling overlays only while the fragment is visible and the image view exists; hiding
     * the fragment ends the chain.
     */
    void animateBoxImage() {
        if (isVisible() && boxImage != null) {
            boxImage.toggleOverlays();
            animateBoxImage();
        }
    }


    /**
     * Used when a confirm finds no other packages; errors from the view calls are ignored.
     */
    void showNumberHideList() {
        try {
            channelNumberText.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Polls the current box's lock state while the page is visible and leaves through dismissPage
     * once it reads closed. NoSuchBoxIdException stops polling without leaving the page; any other
     * error is logged and polling goes on.
     */
    void waitBoxClosed() {
        if (this.isVisible()) {
            try {
                if (this.boxInfoManager.isBoxOpen(this.currentChannel.channel_number)) {
                    waitBoxClosed();
                } else {
                    this.dismissPage();
                }
            } catch (LocalBoxInfoManager.NoSuchBoxIdException e1) {
                Mylog.e(e1);
            } catch (Throwable e) {
                Mylog.e(e);
                waitBoxClosed();
            }
        }
    }

    void showPutBackDialog() {
        // Reopens the door first, which also resets countDown to timeoutSeconds.
        this.retryOpenBox();
        countdownPaused = true;
        // The flag makes any pending tick return at once, and cancelAll drops pending tasks
        // registered under the countdown id, so no tick closes the page behind the dialog.
        BackgroundExecutor.cancelAll("countdown", true);
        // Both buttons do the same thing: dismiss, clear the pause flag and resume ticking from
        // the current countDown.
        ConfirmDialogFragment2.newInstance(new ConfirmDialogFragment2.ConfirmDialogListener() {

            @Override
            public void onConfirm(ConfirmDialogFragment2 dialog) {
                dialog.dismiss();
                countdownPaused = false;
                tickCountdown();
            }

            @Override
            public void onCancel(ConfirmDialogFragment2 dialog) {
                dialog.dismiss();
                countdownPaused = false;
                tickCountdown();
            }
        }).show(getFragmentManager(), "RejectPutBackDialog");
    }

    /**
     * Callers pass 1 when no other packages are listed or the report gave up, and 2 when the grid
     * of other packages is shown. With the showbtn preference on and now inside the stored window,
     * or both window ends equal, the show button is greyed and disabled and a 30-second count
     * restarts; otherwise it is enabled.
     */
    void updateButtonState(int action) {
        try {
            boolean changeButton = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("showbtn", false);
            String showbtnstarttime = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("showbtnstarttime", "");
            String showbtnendtime = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getString("showbtnendtime", "");
            if (changeButton) {
                // Equal strings, including both empty, skip parsing and count as inside the
                // window; a value without a colon makes isInPickupWindow throw, and the outer
                // catch then skips the rest of this method.
                if (TextUtils.equals(showbtnstarttime, showbtnendtime) || isInPickupWindow(showbtnstarttime, showbtnendtime)) {
                    startCountdown(30);
                    if (showButton != null) {
                        showButton.setBackground(getResources().getDrawable(R.drawable.basic_btn_default));

                        showButton.setEnabled(false);
                    }
                } else {
                    if (showButton != null) {
                        showButton.setBackground(getResources().getDrawable(R.drawable.basic_btn));

                        showButton.setEnabled(true);
                    }
                }
            } else {
                if (showButton != null) {
                    showButton.setBackground(getResources().getDrawable(R.drawable.basic_btn));

                    showButton.setEnabled(true);
                }
            }
            // Unless the lock type is 2, action 1 shows the close hint and, for a normal box,
            // polls until the door reads closed; shelf channels only show the hint.
            if (!(MyPreference.getInstance(getActivity()).getChannelLockType() == 2) && action == 1) {
                if (!this.currentChannel.is_shelf_channel) {
                    waitBoxClosed();
                }
                if (hintText != null) {
                    hintText.setVisibility(View.VISIBLE);
                }
            } else {
                // For action 2 or lock type 2 the hint is hidden and the show button is
                // re-enabled, overriding a disabled state set above.
                if (hintText != null) {
                    hintText.setVisibility(View.GONE);
                }
                if (showButton != null) {
                    showButton.setBackground(getResources().getDrawable(R.drawable.basic_btn));

                    showButton.setEnabled(true);
                }
            }
        } catch (Exception e) {

        }
    }

    void startOpenFlow() {
        // Captured now, so a later change of currentChannel does not affect this flow.
        final Channel channel = currentChannel;
        if (channel == null) {
            Mylog.e("[PickupTrace] openContainer skip, channel is null");
            return;
        }
        final long startMillis = System.currentTimeMillis();
        final String traceId = "flow-" + channel.channel_number + "-" + startMillis;
        // Only one flow runs at a time: a previous flow still alive is interrupted before the new
        // thread is published.
        Thread oldThread = openFlowThread;
        if (oldThread != null && oldThread.isAlive()) {
            oldThread.interrupt();
            Mylog.e("[PickupTrace] openContainer interrupt previous flow, channel=" + channel.channel_number
                    + ", traceId=" + traceId + ", previousThread=" + oldThread.getName());
        }
        Mylog.e("[PickupTrace] openContainer submit, channel=" + channel.channel_number
                + ", traceId=" + traceId);
        Thread flowThread = new Thread(new Runnable() {
            @Override
            public void run() {
                long queueDelayMs = System.currentTimeMillis() - startMillis;
                Mylog.e("[PickupTrace] openContainer run, channel=" + channel.channel_number
                        + ", queuedMs=" + queueDelayMs
                        + ", traceId=" + traceId
                        + ", thread=" + Thread.currentThread().getName());
                // Catches an interrupt that arrived after start but before this point, such as one
                // from cancelOpenFlow.
                if (Thread.currentThread().isInterrupted()) {
                    Mylog.e("[PickupTrace] openContainer run aborted(interrupted before start), channel="
                            + channel.channel_number + ", traceId=" + traceId);
                    return;
                }
                try {
                    openContainer(channel);
                } finally {
                    // Clears the shared reference only if no newer flow has replaced it, so a
                    // finishing old flow cannot wipe out the current one.
                    if (Thread.currentThread() == openFlowThread) {
                        openFlowThread = null;
                    }
                }
            }
        }, "pickup-open-flow-" + channel.channel_number + "-" + startMillis);
        // Published before start so cancelOpenFlow can reach the thread as soon as it runs.
        openFlowThread = flowThread;
        flowThread.start();
    }

    /**
     * 打开柜门前通知服务器。
     */
    protected void notifyServerOpen() {
        try {
            ServerClient.getInstance().queryDtuColor(currentChannel.channel_id, "11");
        } catch (Exception e) {
        }
    }

    /**
     * Asks the server for the receiver's other packages using receiver_phone and package_code of
     * currentChannel. A non-empty list shows the grid with action 2, so no door wait starts; an
     * empty list, a failed response or an IOException all use action 1.
     */
    void loadOtherPackages() {
        QueryOther qo = null;
        try {
            qo = ServerClient.getInstance().inspectPickupCodeTwo(currentChannel.receiver_phone, currentChannel.package_code);
            if (qo.success()) {
                if (qo.data != null && qo.data.size() > 0) {
                    showChannelList(qo.data);
                    updateButtonState(2);
                } else {
                    this.showNumberHideList();
                    updateButtonState(1);
                }
            } else {
                updateButtonState(1);
            }
        } catch (IOException e) {
            e.printStackTrace();
            updateButtonState(1);
        }
    }

    void retryOpenBox() {
        // Needs a manager from dismissLoading, a channel and a non-empty channel number; otherwise
        // nothing happens.
        if (boxInfoManager != null && currentChannel != null && !TextUtils.isEmpty(currentChannel.channel_number)) {
            refreshCountDown("retry_open", "retry-" + currentChannel.channel_number + "-" + System.currentTimeMillis());
            // Opens on the calling thread rather than on openBoxExecutor, and does not trigger
            // another report.
            boxInfoManager.openBoxWithMode(currentChannel.channel_number, false);
        }
    }

    void testDeliverOk() {
        if (currentChannel == null) {
            return;
        }
        // Goes through the same key check as every report, so it fires only if this channel has
        // not been reported in the current showing.
        sendPickupReport("test_deliver_ok", true);
    }

    @Override
    public void onDestroyView() {
        // Interrupts a running open flow before the views go away.
        cancelOpenFlow("onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Drops pending countdown tasks and the open flow when leaving; a report already queued on
        // reportExecutor is not cancelled here.
        BackgroundExecutor.cancelAll("countdown",true);
        cancelOpenFlow("onPause");
        super.onPause();
    }

    @Override
    public void restoreCountdown() {
        try {
            countDown = timeoutSeconds;
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Each input must contain ":". Hours and minutes parse with one or two digits, so "8:5" as
     * ShowBackHomeBtnActivity saves it and "08:05" are the same time.
     */
    private boolean isInPickupWindow(String a, String b) {
        // Pad single-digit minutes
        String[] ac = a.split(":");
        String[] bc = b.split(":");
        // Pads only the minute; an input without a colon throws ArrayIndexOutOfBoundsException
        // here, which the parse handler below does not catch.
        if (ac[1].length() < 2) a = ac[0] + ":" + "0" + ac[1];
        if (bc[1].length() < 2) b = bc[0] + ":" + "0" + bc[1];
        String startTimeStr = a;
        String endTimeStr = b;

        // DateTimeFormatter
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("H:m");

        // Pattern H:m parses one- and two-digit fields, so "8:05" and "08:05" give the same time.
        // The comparisons are strict, so the exact start and end of a window count as outside it.
        try {
            // parse
            LocalTime startTime = LocalTime.parse(startTimeStr, formatter);
            LocalTime endTime = LocalTime.parse(endTimeStr, formatter);

            // current system time
            LocalTime currentTimeParsed = LocalTime.now();

            // Determine whether the current time is within the time range
            if (startTime.isBefore(endTime)) {
                // Normal time range
                if (startTime.isBefore(currentTimeParsed) && currentTimeParsed.isBefore(endTime)) {
                    // Example: window 08:00 to 20:00 with now 12:30 gives true; 07:59 or 20:00
                    // gives false.
                    return true;
                }
            } else if (startTime.isAfter(endTime)) {
                // Time range across 24:00
                if ((startTime.isBefore(currentTimeParsed) &&
                        (currentTimeParsed.isBefore(LocalTime.parse("23:59", formatter))
                                || currentTimeParsed.equals(LocalTime.parse("23:59", formatter))
                                || currentTimeParsed.equals(LocalTime.parse("00:00", formatter))))
                        ||
                        (LocalTime.parse("00:00", formatter).isBefore(currentTimeParsed) && currentTimeParsed.isBefore(endTime))
                ) {
                    // Example: window 22:00 to 06:00 gives true at 23:30 by the first clause and
                    // at 03:00 by the second, and false at 12:00. Both clauses compare strictly,
                    // so a time after 23:59:00 or exactly 00:00 falls through to false.
                    return true;
                }
            } else {
                System.out.println("时间相同");
                // Equal parsed times, such as "8:5" against "08:05", count as inside the window.
                return true;
            }

        } catch (DateTimeParseException e) {
            // Times that do not parse, such as "25:00", end here and the method returns false.
            System.err.println("时间格式无效，请使用 HH:mm 格式。");
        }
        return false;
    }

    /**
     * Entry for a package picked from the grid: it replaces currentChannel, refreshes both labels
     * and starts a new open flow, which interrupts any earlier one.
     */
    void startOpen(Channel channel) {
        Mylog.e("[PickupTrace] startOpen enter, channel=" + (channel == null ? "null" : channel.channel_number));
        currentChannel = channel;
        if (currentChannel.is_shelf_channel) {
            channelNumberText.setText(getString(R.string.hint_number_shelf, currentChannel.getChannelNumberReadable()));
            channelNumberTextAlt.setText(getString(R.string.hint_number_shelf, currentChannel.getChannelNumberReadable()));
        } else {
            channelNumberText.setText(getString(R.string.hint_number, currentChannel.getChannelNumberReadable()));
            channelNumberTextAlt.setText(getString(R.string.hint_number, currentChannel.getChannelNumberReadable()));
        }
        startOpenFlow();

    }

    @Override
    protected void startCountdown(int seconds) {
        // A length of zero or less hides the countdown text instead of starting a count.
        if (seconds > 0) {
            if (countDownText != null) {
                countDownText.setVisibility(View.VISIBLE);
            }
            // Both fields are set so restoreCountdown can return to this length later.
            this.countDown = timeoutSeconds = seconds;
            // Pending countdown tasks are dropped before the new chain starts, so two chains do
            // not count at once.
            BackgroundExecutor.cancelAll("countdown", true);
            tickCountdown();
        } else {
            showHeaderText((String) null);
        }
    }

    @Override
    void showHeaderText(String txt) {
        // Writes only while the text view is shown, so once a null call hides it, later ticks
        // change nothing until startCountdown makes it visible again.
        if (countDownText != null && countDownText.isShown()) {
            if (txt != null) {
                countDownText.setText(txt + "秒后自动关闭");
            } else {
                countDownText.setVisibility(View.GONE);
            }
        }

    }


    /**
     * Body of the open flow thread. The door open runs on openBoxExecutor while this thread waits
     * up to six seconds; the pickup is then reported through triggerPickupReport whether or not
     * the door opened, and normal boxes also get a hint video and a spoken or clicked channel
     * number.
     */
    private void openContainer(Channel mChannel) {
        Mylog.e("[PickupTrace] openContainer enter, channel=" + (mChannel == null ? "null" : mChannel.channel_number));
        boolean triggeredReport = false;
        try {
            if (mChannel == null) {
                Mylog.e("openContainer: mChannel is null");
                return;
            }

            boolean is_shelf_channel = mChannel.is_shelf_channel;
            // Posted on the EventBus before the open starts, carrying package code, readable
            // channel number and verify code.
            EventBus.getDefault().post(new EventTakePhoto(mChannel.package_code, mChannel.getChannelNumberReadable(), mChannel.verify_code));
            boolean ignoreBoxError = false;
            try {
                ignoreBoxError = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext).pickup_ignore_box_error;
            } catch (Throwable e) {
                Mylog.e(e);
            }
            boolean is_open = false;

            try {
                Mylog.e("[PickupTrace] openBoxWithRetry async start, channel=" + mChannel.channel_number + ", isShelf=" + is_shelf_channel);
                String channelNumber = mChannel.channel_number;
                long startMs = System.currentTimeMillis();
                String traceId = channelNumber + "-" + startMs;
                // Resets countDown before the hardware call so the open starts with a full count.
                refreshCountDown("before_submit", traceId);
                Callable<Boolean> openCallable = () -> openBoxCallable(channelNumber, startMs, traceId, is_shelf_channel);
                Future<Boolean> openFuture = openBoxExecutor.submit(openCallable);
                // Example: an open that returns after 2.5 s makes the 1 s get time out twice,
                // refreshing the count each time, and returns on the third get; an open still
                // running at 6 s is cancelled with interruption and counts as not open.
                long openDeadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(6);
                boolean completedInTime = false;
                while (true) {
                    long remaining = openDeadline - System.currentTimeMillis();
                    if (remaining <= 0) {
                        Mylog.e("[PickupTrace] openBoxWithRetry TIMEOUT, seconds=6, channel=" + channelNumber + ", traceId=" + traceId);
                        openFuture.cancel(true);
                        break;
                    }
                    try {
                        // If this flow thread is interrupted, get throws InterruptedException, and
                        // an exception from the callable arrives as ExecutionException; the catch
                        // below absorbs both and the flow goes on with is_open false.
                        is_open = openFuture.get(Math.min(1000L, remaining), TimeUnit.MILLISECONDS);
                        completedInTime = true;
                        break;
                    } catch (TimeoutException pollEx) {
                        refreshCountDown("waiting_result", traceId);
                    }
                }
                if (!completedInTime) {
                    is_open = false;
                } else {
                    Mylog.e("[PickupTrace] openBoxWithRetry async end, channel=" + channelNumber + ", openSuccess=" + is_open + ", traceId=" + traceId);
                }
            } catch (Throwable e) {
                // A failure of the open step is reported and logged but does not stop the flow;
                // the pickup report below still fires.
                RemoteDebug.reportError(AppGlobals.appContext, "ConfirmPickup.openContainer.openBoxWithRetry", e);
                Mylog.e("开门发生异常，但继续执行后续流程: " + e.getMessage());
                Mylog.e("[PickupTrace] openBoxWithRetry exception, channel=" + mChannel.channel_number + ", msg=" + e.getMessage());
            }
            if (is_shelf_channel) {
                // Each new open clears the consecutive-failure count shared with the report loops.
                failureCount = 0;//清零
                Mylog.e("货架取件开门结果：" + is_open);
                if (is_open){
                    TTSUtils.getInstance().speak("门禁已打开，请至货架区取亮灯包裹，取后请关门");
                }
                Mylog.e("[PickupTrace] calling sendPickedUpItemToServer (shelf), channel=" + mChannel.channel_number);
                // Shelf channels end here: success only adds a spoken message, and the report
                // fires even when the door did not open. The returned flag lets the outer catch
                // skip its fallback.
                triggeredReport = triggerPickupReport(mChannel, "openContainer_shelf", false);
                return;
            }
            Mylog.e("取件开门结果：" + is_open);
            failureCount = 0;//清零
            Mylog.e("[PickupTrace] calling sendPickedUpItemToServer (normal), channel=" + mChannel.channel_number);
            triggeredReport = triggerPickupReport(mChannel, "openContainer_normal", false);
            showHintWithVideo(2131624353, true);
            if (MyPreference.getInstance(AppGlobals.appContext).openTts()) {
                // getChannelNumberReadable must be numeric: "007" is spoken as 7, while a value
                // such as "A03" throws NumberFormatException into the outer catch; the report has
                // already fired, so no fallback runs.
                TTSUtils.getInstance().speak( Integer.parseInt(mChannel.getChannelNumberReadable()) + "号格口已打开，请取出物品并关闭格口");
            }else {
                playKeySounds(Integer.parseInt(mChannel.getChannelNumberReadable()));
            }
        } catch (Throwable e) {
            RemoteDebug.reportError(AppGlobals.appContext, "ConfirmPickup.openContainer", e);
            Mylog.e(e);
            Mylog.e("[PickupTrace] openContainer outer exception, channel=" + (mChannel == null ? "null" : mChannel.channel_number) + ", msg=" + e.getMessage());
            // Runs only when no report fired in this flow, for example when posting EventTakePhoto
            // threw before the report call was reached.
            if (!triggeredReport && mChannel != null) {
                Mylog.e("[PickupTrace] fallback report trigger after openContainer exception, channel=" + mChannel.channel_number);
                triggerPickupReport(mChannel, "openContainer_exception_fallback", false);
            }
        }
    }

    /**
     * Queues a third-party outbound record for billcode when company matches a supported label.
     * Most branches first reload that label's stored login JSON from the account table into the
     * library's static config field, then enqueue only if a login is present; the MZConfig branch
     * checks the current token without reloading. With no account row, a login left in the static
     * field earlier still allows the enqueue. Unknown labels are logged and skipped.
     */
    private void pushOutboundToThird(String billcode, String company) {
        // An empty bill code or label does nothing; pushOutboundBatch already drops empty labels.
        if (TextUtils.isEmpty(billcode) || TextUtils.isEmpty(company)) {
            return;
        }
        switch (company) {
            case "兔喜":
                ThirdAccountEntity thirdAccountEntity = AccountEntityHelper.getIntance().getAccountByType("兔喜");
                if (thirdAccountEntity != null) {
                    TxConfig.txLoginResponse = new Gson().fromJson(thirdAccountEntity.getLoginInfo(), TxLoginResponse.class);
                }
                if (TxConfig.txLoginResponse != null) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("兔喜");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("兔喜出库+1");
                }
                break;
            case "韵达":
                ThirdAccountEntity thirdAccountEntity1 = AccountEntityHelper.getIntance().getAccountByType("韵达");
                if (thirdAccountEntity1 != null) {
                    YdConfig.ydLoginResponse = new Gson().fromJson(thirdAccountEntity1.getLoginInfo(), YdLoginResponse.class);
                }
                if (YdConfig.ydLoginResponse != null) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("韵达");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("韵达出库+1");
                }
                break;
            case "多多买菜":
                ThirdAccountEntity thirdAccountEntity2 = AccountEntityHelper.getIntance().getAccountByType("多多买菜");
                if (thirdAccountEntity2 != null) {
                    DDConfig.loginresult = new Gson().fromJson(thirdAccountEntity2.getLoginInfo(), DdLoginResponse.ResultDTO.class);
                }
                if (!TextUtils.isEmpty(DDConfig.getToken())) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("多多买菜");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("多多买菜出库+1");
                }
                break;
            case "喵站":
                if (MZConfig.getLoginResult() != null && !TextUtils.isEmpty(MZConfig.getLoginResult().getToken())) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("喵站");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("喵站出库+1");
                }
                break;
            case "妈妈驿站":
                ThirdAccountEntity thirdAccountEntity4 = AccountEntityHelper.getIntance().getAccountByType("妈妈驿站");
                if (thirdAccountEntity4 != null) {
                    YTConfig.loginResponse = new Gson().fromJson(thirdAccountEntity4.getLoginInfo(), LoginResponse.class);
                }
                if (YTConfig.loginResponse != null) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("妈妈驿站");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("妈妈驿站出库+1");
                }
                break;
            case "中邮E通":
                ThirdAccountEntity thirdAccountEntity5 = AccountEntityHelper.getIntance().getAccountByType("中邮E通");
                if (thirdAccountEntity5 != null) {
                    ZYConfig.loginInfo = new Gson().fromJson(thirdAccountEntity5.getLoginInfo(), LoginInfo.class);
                }
                if (ZYConfig.loginInfo != null) {
                    WaitOutBound outBound = new WaitOutBound();
                    outBound.setBillCode(billcode);
                    outBound.setThird_type("中邮E通");
                    OutboundThread.getInstance().enqueue(outBound);
                    Mylog.e("中通E邮出库+1");
                }
                break;
            default:
                Mylog.e("未知 sms_mark 三方标识，跳过出库：" + company);
                break;
        }
    }

    @SuppressLint("DefaultLocale")
    void showChannelList(final List<Channel> channels) {
        try {
            channelNumberText.setVisibility(View.GONE);
            listLayout.setVisibility(View.VISIBLE);

            ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), channels);
            channelGrid.setAdapter(adapter);
            channelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {
                    final Channel Channel = channels.get(position);
                    if (!Channel.is_shelf_channel && !(MyPreference.getInstance(getActivity()).getChannelLockType() == 2)) {
                        boolean is_open = true;
                        try {
                            // Checks currentChannel, the box just emptied, not the tapped one; if
                            // the check throws, is_open stays true and the close-door notice is
                            // shown.
                            is_open = boxInfoManager.isBoxOpen(currentChannel.channel_number);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        if (is_open) {
                            String msg = "               请先关闭刚才取出包裹的格口门！              ";
                            showNoticeDialog(msg, new DialogCallback() {
                                @Override
                                public void onNegativeClick(ConfirmDialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            });
                            return;
                        }
                    }

                    if (Channel.machine_yn.equals("no")) {
                        showNoticeDialog("该包裹不在本柜机上", new DialogCallback() {
                            @Override
                            public void onNegativeClick(ConfirmDialogFragment dialog) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        String msg = "               确认取出该包裹吗？              ";
                        showErrorDialogTagged(getString(R.string.verify_pickup), getString(R.string.dialog_tag_pickup), msg, new DialogCallback() {
                            @Override
                            public void onNegativeClick(ConfirmDialogFragment dialog) {
                                // The pickup runs from onNegativeClick of this dialog; markResumed
                                // comes before the fee check, which calls markPaused when it
                                // leaves for the pay screen or the query fails.
                                markResumed();
                                checkExpiredAndOpen(Channel);
                                dialog.dismiss();
                            }

                        });
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Makes the tapped package the current pickup: clears the scan flag and stores the channel in
     * RunTimeData, both read later by triggerPickupReport, then asks the server for an
     * expired-storage fee. A price of "0" or below opens directly through startOpen; a positive
     * price such as "2.5" posts the photo event, stores the price and moves to the screen opened
     * by openScreenI.
     */
    void checkExpiredAndOpen(final Channel channel) {
        Mylog.e("[PickupTrace] doCheckifItemExpried enter, channel=" + (channel == null ? "null" : channel.channel_number) + ", pkid=" + (channel == null ? "null" : channel.pkid));
        if (channel == null) {
            Mylog.e("doCheckifItemExpried: channel is null");
            return;
        }
        RunTimeData.getIns().setSaoMaPickup(false);
        RunTimeData.getIns().setCurrentChannel(channel);
        ExpiredPrice response = null;
        try {
            response = ServerClient.getInstance().queryExpiredPrice(channel.pkid);
            Mylog.e("[PickupTrace] queryExpiredPrice done, price=" + (response == null ? "null" : response.getPrice()) + ", channel=" + channel.channel_number);
            // The price arrives as a string; a value Float cannot parse throws
            // NumberFormatException, which the IOException catch does not handle.
            if (Float.parseFloat(response.getPrice()) <= 0) {
                Mylog.e("[PickupTrace] no expired fee, startOpen channel=" + channel.channel_number);
                startOpen(channel);
            } else {
                Mylog.e("[PickupTrace] expired fee required, jump pay fragment, channel=" + channel.channel_number);
                EventBus.getDefault().post(new EventTakePhoto(channel.package_code, channel.getChannelNumberReadable(), channel.verify_code));
                RunTimeData.getIns().setExpiredPrice(response);
                markPaused();
                super.openScreenI();
            }
        } catch (IOException e) {
            // On a network failure the package is neither opened nor sent to the pay screen; only
            // markPaused runs.
            e.printStackTrace();
            markPaused();
        }
    }

    private boolean sendPickupReport(String source, boolean force) {
        // Uses currentChannel as it is at call time.
        return triggerPickupReport(currentChannel, source, force);
    }

    /**
     * Picks the key that decides whether a report already fired: pkid when positive, else channel
     * number, else channel id. Example: pkid 42 gives "pkid:42"; pkid 0 with channel "07" gives
     * "channel:07".
     */
    private String buildReportKey(Channel channel) {
        if (channel == null) {
            return "null";
        }
        if (channel.pkid > 0) {
            return "pkid:" + channel.pkid;
        }
        if (!TextUtils.isEmpty(channel.channel_number)) {
            return "channel:" + channel.channel_number;
        }
        return "channelId:" + channel.channel_id;
    }

    /**
     * Runs on openBoxExecutor under the six-second wait in openContainer; queuedMs shows how long
     * an earlier open held the single worker. The shelf flag becomes the second argument of
     * openBoxWithTrace, and exceptions propagate to the waiting future.
     */
    public Boolean openBoxCallable(String channelNumber, long startMs, String traceId, boolean is_shelf_channel) throws Exception {
        long openQueueDelayMs = System.currentTimeMillis() - startMs;
        Mylog.e("[PickupTrace] openBoxWithRetry callable start, channel=" + channelNumber + ", queuedMs=" + openQueueDelayMs + ", traceId=" + traceId);
        // Refreshes again once the worker actually starts, since time spent in the queue counts
        // against the page.
        refreshCountDown("callable_start", traceId);
        long openStartMs = System.currentTimeMillis();
        boolean openResult;
        if (is_shelf_channel) {
            openResult = boxInfoManager.openBoxWithTrace(channelNumber, true, traceId);
        } else {
            openResult = boxInfoManager.openBoxWithTrace(channelNumber, false, traceId);
        }
        long openCost = System.currentTimeMillis() - openStartMs;
        Mylog.e("[PickupTrace] openBoxWithRetry callable end, channel=" + channelNumber + ", costMs=" + openCost + ", result=" + openResult + ", traceId=" + traceId);
        return openResult;
    }

    /**
     * Uploads up to two files from the ID read, each copied to a temp file first. The photo is
     * named by the SHA-1 of the ID number plus its extension under idphoto/, so the same number
     * and extension give the same object name; the data file is named by the server's log_id under
     * capture/. Separate try blocks let one upload fail without skipping the other.
     */
    void uploadIdCardImages(String log_id, IdCardInfo idinfo) {
        if (idinfo == null) {
            return;
        }

        try {
            if (idinfo.getPhotoFile() != null) {
                File tmpFile = AndroidUtil.createTempFile(idinfo.getPhotoFile());
                String object_name = ShaUtil.toSHA1(idinfo.getIdNumber()) + AndroidUtil.getFilenameExtension(idinfo.getPhotoFile());
                CosUploader.getInstance().uploadFile(1, tmpFile.getAbsolutePath(), "idphoto/" + object_name, true, null, null);
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }

        try {
            if (idinfo.getDataFile() != null) {
                File tmpFile = AndroidUtil.createTempFile(idinfo.getDataFile());
                String object_name = log_id + AndroidUtil.getFilenameExtension(idinfo.getDataFile());
                CosUploader.getInstance().uploadFile(2, tmpFile.getAbsolutePath(), "capture/" + object_name, true, null, null);
            }

        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Interrupts a live flow and clears the reference either way; the flow's own finally then sees
     * a different value and leaves the field alone.
     */
    private void cancelOpenFlow(String reason) {
        Thread flowThread = openFlowThread;
        if (flowThread == null) {
            return;
        }
        if (flowThread.isAlive()) {
            flowThread.interrupt();
            Mylog.e("[PickupTrace] cancelOpenContainerFlow, reason=" + reason + ", interrupted=true, thread=" + flowThread.getName());
        }
        openFlowThread = null;
    }

    /**
     * Queues the server confirmation for one channel on reportExecutor and returns at once. The
     * worker allows up to 60 tries with a 10 s sleep between them, but failureCount ends it
     * sooner: starting from 0, the sixth failure gives up with action 1. On success it may queue
     * outbound records, uploads ID images and then either lists other packages or calls
     * updateButtonState(1).
     */
    void confirmPickupToServer(Channel channel, IdCardInfo idinfo, boolean is_saoma, boolean force) {
        long startMs = System.currentTimeMillis();
        String traceId = (channel == null ? "null" : channel.channel_number) + "-" + startMs;
        final AtomicBoolean queued = new AtomicBoolean(false);
        // If the worker has not started within 5 s, this logs the wait and dumps pool stats; the
        // worker cancels it when it starts. With a null channel the method returns after
        // scheduling it, so the watchdog still fires and logs.
        final ScheduledFuture<?> timeoutTask = reportWatchdog.schedule(new Runnable() {
            @Override
            public void run() {
                if (!queued.get()) {
                    Mylog.e("[PickupTrace] sendPickedUpItemToServer queue wait too long, channel=" + (channel == null ? "null" : channel.channel_number)
                            + ", waitMs=" + (System.currentTimeMillis() - startMs) + ", traceId=" + traceId);
                    ThreadPoolManager.dumpStats();
                }
            }
        }, 5, TimeUnit.SECONDS);

        Mylog.e("[PickupTrace] sendPickedUpItemToServer enter, channel=" + (channel == null ? "null" : channel.channel_number)
                + ", pkid=" + (channel == null ? "null" : channel.pkid) + ", is_saoma=" + is_saoma + ", traceId=" + traceId);
        if (channel == null) {
            Mylog.e("sendPickedUpItemToServer: channel is null");
            return;
        }
        Mylog.e("[PickupTrace] sendPickedUpItemToServer enqueue, channel=" + channel.channel_number + ", traceId=" + traceId);
        reportExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is set before cancelling, so a watchdog run racing with this start sees
                // true and skips its log.
                queued.set(true);
                timeoutTask.cancel(false);
                Mylog.e("[PickupTrace] sendPickedUpItemToServer worker start, channel=" + channel.channel_number
                        + ", queueDelayMs=" + (System.currentTimeMillis() - startMs) + ", traceId=" + traceId);
                markResumed();
                Mylog.e("开始发送取货成功到服务器");
                int max_fails = 60;
                int cur_fail = 0;

                try {
                    while (cur_fail < max_fails) {
                        cur_fail++;
                        Mylog.e("[PickupTrace] confirmPickupV2 try=" + cur_fail + ", channel_pkid=" + channel.pkid + ", traceId=" + traceId);
                        long confirmStartMs = System.currentTimeMillis();
                        try {
                            ConfirmPickUpData confirmRet = ServerClient.getInstance().confirmPickup(channel.pkid, idinfo, is_saoma, "取货码", "柜机端");
                            if (confirmRet.success()) {
                                Mylog.e("[PickupTrace] confirmPickupV2 success, code=" + confirmRet.code + ", log_id=" + confirmRet.log_id + ", traceId=" + traceId);
                                if (!TextUtils.isEmpty(confirmRet.sms_mark)) {
                                    // sms_mark may hold several labels separated by ###.
                                    pushOutboundBatch(channel.package_code, confirmRet.sms_mark);
                                } else {
                                    Mylog.e("柜机端取货，美存自行出库");
                                }

                                uploadIdCardImages(confirmRet.log_id, idinfo);

                                // Reads the phone from currentChannel rather than the reported
                                // channel; a null phone or one containing "*" skips the
                                // other-package query and only updates the button state.
                                if (currentChannel.receiver_phone != null && !currentChannel.receiver_phone.contains("*")) {
                                    loadOtherPackages();
                                } else {
                                    updateButtonState(1);
                                }

                                // Returning here still runs the outer finally, so markPaused
                                // follows.
                                return;
                            } else {
                                Mylog.e("上报出库失败：" + confirmRet.code);
                                Mylog.e("[PickupTrace] confirmPickupV2 failed response, code=" + confirmRet.code + ", msg=" + confirmRet.error + ", traceId=" + traceId);
                                // failureCount is the instance field, so failures from earlier
                                // reports also count until openContainer resets it.
                                failureCount++;//连续失败则放弃
                                if (failureCount > 5) {
                                    updateButtonState(1);
                                    return;
                                }
                            }
                        } catch (Throwable e) {
                            RemoteDebug.reportError(AppGlobals.appContext, "ConfirmPickup.sendPickedUpItemToServer", e);
                            Mylog.e(e);
                            // Timeouts get an extra remote report with the trace id and try
                            // number; otherwise they count as failures like any other exception.
                            if (isTimeoutException(e)) {
                                Mylog.e("[PickupTrace] pickup_confirm_timeout, try=" + cur_fail + ", channel_pkid=" + channel.pkid
                                        + ", msg=" + e.getMessage() + ", traceId=" + traceId);
                                RemoteDebug.reportError(AppGlobals.appContext, "ConfirmPickup.sendPickedUpItemToServer.timeout traceId=" + traceId + ", channel=" + channel.channel_number + ", try=" + cur_fail, e);
                            }
                            Mylog.e("[PickupTrace] confirmPickupV2 exception, try=" + cur_fail + ", msg=" + e.getMessage() + ", traceId=" + traceId);
                            failureCount++;
                            if (failureCount > 5) {//连续失败则放弃
                                updateButtonState(1);
                                return;
                            }
                        } finally {
                            long confirmCostMs = System.currentTimeMillis() - confirmStartMs;
                            // Calls taking 6 s or more are logged as slow; shorter ones log their
                            // cost.
                            if (confirmCostMs >= 6000) {
                                Mylog.e("[PickupTrace] confirmPickupV2 slow call, try=" + cur_fail + ", costMs=" + confirmCostMs + ", warnThresholdMs=6000, traceId=" + traceId);
                            } else {
                                Mylog.e("[PickupTrace] confirmPickupV2 cost, try=" + cur_fail + ", costMs=" + confirmCostMs + ", traceId=" + traceId);
                            }
                        }

                        // Keeps the page open through the 10 s pause before the next try.
                        restoreCountdown();
                        ServerClient.sleep(10000L);
                    }
                } finally {
                    Mylog.e("[PickupTrace] sendPickedUpItemToServer worker finally, channel=" + channel.channel_number
                            + ", elapsedMs=" + (System.currentTimeMillis() - startMs) + ", traceId=" + traceId);
                    // Every exit, whether success, giving up or an exception, ends with
                    // markPaused.
                    markPaused();
                }
            }
        });
    }

    /**
     * Resets countDown to timeoutSeconds and logs the stage; every wait in the open flow goes
     * through here.
     */
    private void refreshCountDown(String stage, String traceId) {
        restoreCountdown();
        Mylog.e("[PickupTrace] refreshCountDownDuringOpen, stage=" + stage + ", currentCountDown=" + countDown
                + ", timeoutSeconds=" + timeoutSeconds + ", traceId=" + traceId);
    }

    /**
     * Treats SocketTimeoutException, any InterruptedIOException, or a message containing "timeout"
     * in any letter case, such as "Read Timeout", as a timeout; null is not one.
     */
    private boolean isTimeoutException(Throwable throwable) {
        if (throwable == null) {
            return false;
        }
        if (throwable instanceof SocketTimeoutException) {
            return true;
        }
        if (throwable instanceof InterruptedIOException) {
            return true;
        }
        String msg = throwable.getMessage();
        return msg != null && msg.toLowerCase().contains("timeout");
    }

    /**
     * Splits labels on ### and queues each trimmed non-blank one: "A###B ### " queues A and B. A
     * string made only of separators, such as "###", splits to an empty array, so the whole string
     * is passed on and ends in the unknown-label branch.
     */
    private void pushOutboundBatch(String billCode, String smsMarks) {
        if (TextUtils.isEmpty(smsMarks)) {
            return;
        }
        String[] marks = smsMarks.split("###");
        if (marks == null || marks.length == 0) {
            pushOutboundToThird(billCode, smsMarks);
            return;
        }
        for (String mark : marks) {
            if (TextUtils.isEmpty(mark)) {
                continue;
            }
            String nextMark = mark.trim();
            if (TextUtils.isEmpty(nextMark)) {
                continue;
            }
            pushOutboundToThird(billCode, nextMark);
        }
    }

    /**
     * Every pickup report goes through here. A null channel or a key already in reportKeys returns
     * false; otherwise the key is added before the call, and because the add is atomic, two
     * concurrent triggers for the same key cannot both fire. ID info and the scan flag are read
     * from RunTimeData at this moment.
     */
    private boolean triggerPickupReport(Channel channel, String source, boolean force) {
        if (channel == null) {
            Mylog.e("[PickupTrace] triggerPickupReport skip: channel null, reason=" + source);
            return false;
        }
        String reportKey = buildReportKey(channel);
        if (!reportKeys.add(reportKey)) {
            Mylog.e("[PickupTrace] triggerPickupReport skip duplicate, reason=" + source
                    + ", channel=" + channel.channel_number + ", reportKey=" + reportKey);
            return false;
        }
        Mylog.e("[PickupTrace] triggerPickupReport fire, reason=" + source
                + ", channel=" + channel.channel_number + ", reportKey=" + reportKey);
        confirmPickupToServer(channel, RunTimeData.getIns().getIdInfo(), RunTimeData.getIns().isSaoMaPickup(), force);
        return true;
    }
}
