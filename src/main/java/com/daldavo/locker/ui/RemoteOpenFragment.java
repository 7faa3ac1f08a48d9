/*
 * Remote-open service screen. While started and visible, it asks the server every five seconds for
 * a remote open command. When one arrives, it opens that channel's box through the box manager,
 * reports success to the server and shows the outcome in message_text. Polling runs on one static
 * scheduler shared by all instances; startPolling and stopPolling are synchronized around the
 * single pollTask, and an atomic flag skips a tick while a check is still running. The close
 * button handler sets up the screen and also starts polling.
 */
package com.daldavo.locker.ui;

import android.widget.Button;
import android.widget.TextView;

import com.daldavo.api.ServerClient;
import com.daldavo.locker.R;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.device.BoxInfoManagerFactory;
import com.daldavo.locker.device.LocalBoxInfoManager;
import com.daldavo.oneserver.data.RemoteOpenCommand;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.Mylog;
import com.daldavo.util.ThreadPoolManager;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import butterknife.BindView;
import butterknife.OnClick;

public class RemoteOpenFragment extends BaseFragment {
    @BindView(R.id.service_infomation_text)
    TextView infoText;

    @BindView(R.id.close_button)
    Button actionButton;

    @BindView(R.id.message_text)
    TextView messageText;

    /**
     * Static, so this one-thread scheduler serves the poll task of every instance.
     */
    private static final ScheduledExecutorService pollExecutor =
            ThreadPoolManager.scheduled("remote-service-poll", 1);

    private ScheduledFuture<?> pollTask;
    private final AtomicBoolean polling = new AtomicBoolean(false);

    LocalBoxInfoManager boxInfoManager;

    private void checkRemoteOpenCommand() {
        try {
            if (!this.isVisible()) {
                return;
            }
            if (getActivity() == null) {
                return;
            }
            boxInfoManager = BoxInfoManagerFactory.getBoxInfoManager(getActivity(), isFreshMode());
            RemoteOpenCommand cmd = ServerClient.getInstance().queryRemoteOpenCommand();
            // Visibility is checked again after the network query because the screen may have been
            // hidden meanwhile. For example, a command for channel 12 first shows
            // remote_command_detail. If openBoxWithMode succeeds it then shows
            // remote_command_resume_bill and sends a success report; otherwise it shows
            // remote_command_pause_bill.
            if (cmd != null && cmd.haveRemoteCommand() && this.isVisible()) {
                Mylog.e("RemoteCommand found, trying to open " + cmd.channel.channel_number);

                showMessage(getString(R.string.remote_command_detail, cmd.channel.channel_number));

                if (boxInfoManager.openBoxWithMode(cmd.channel.channel_number, true)) {
                    showMessage(getString(R.string.remote_command_resume_bill, cmd.channel.channel_number));
                    ServerClient.getInstance().reportRemoteOpenSuccess(cmd);
                } else {
                    showMessage(getString(R.string.remote_command_pause_bill, cmd.channel.channel_number));
                    Mylog.e("RemoteCommand got, but open box error!");
                }
            } else {
                Mylog.d("Did not get remote open box command!");
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    private synchronized void startPolling() {
        // A live task is kept, so calls from onStart and the close button never schedule a second
        // one.
        if (pollTask != null && !pollTask.isCancelled()) {
            return;
        }
        // The first run comes 5 seconds after scheduling, then each later run 5 seconds after the
        // previous one ends.
        pollTask = pollExecutor.scheduleWithFixedDelay((Runnable) () -> {
            if (!RemoteOpenFragment.this.isVisible()) {
                return;
            }
            if (!polling.compareAndSet(false, true)) {
                return;
            }
            try {
                checkRemoteOpenCommand();
            } catch (Throwable e) {
                Mylog.e(e);
            } finally {
                polling.set(false);
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    private synchronized void stopPolling() {
        if (pollTask != null) {
            // cancel(true) interrupts a check in progress. The flag is cleared so that a later
            // startPolling run is not skipped.
            pollTask.cancel(true);
            pollTask = null;
        }
        polling.set(false);
    }

    @OnClick(R.id.close_button)
    void dismissLoading() {
        showHintWithVideo(R.string.remote_open_message, true);
        startCountdown(5 * 60);
        loadServicePhone();
        AndroidButtonPressed.setButtonFocusChanged(actionButton);
        setBackgroundImage(R.drawable.remote_Ul_system_service);
        startPolling();
    }

    void returnHome() {
        goToHome();
    }

    /**
     * A null cached machine config throws here and is only logged, which leaves infoText
     * unchanged.
     */
    void loadServicePhone() {
        try {
            showInfo(MyPreference.getInstance(getActivity()).getTerminalId(),
                    RunTimeData.getIns().getMachineConfigCached(getActivity()).service_phone);
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    void showInfo(String terminalId, String servicePhone) {
        if (this.isVisible()) {
            infoText.setText(getString(R.string.service_info_format, terminalId, servicePhone));
        }
    }

    void showMessage(String text) {
        messageText.setText(text);
    }

    // Lifecycle ---------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();
        startPolling();
    }

    @Override
    public void onStop() {
        // Polling stops before the base class unregisters from the bus and closes dialogs.
        stopPolling();
        super.onStop();
    }

}
