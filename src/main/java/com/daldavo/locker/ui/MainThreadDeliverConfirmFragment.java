/*
 * Subclass of DeliverConfirmFragment that sends each method to a thread and binds the views. View
 * methods run directly on the main thread and are posted to UiThreadExecutor from any other
 * thread. Network and timer methods become BackgroundExecutor tasks with an optional group id and
 * a delay. Binding follows the fragment lifecycle: onCreate registers the listener, onCreateView
 * stores rootView, onViewCreated triggers onViewChanged to look up views and wire clicks, and
 * onDestroyView clears them again. getBean and putBean keep a per-instance map keyed by class.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavo.idcard.IdCardInfo;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Runs the screen's UI work on the main thread, queues its delayed work as background tasks
 * and binds its views once they are created.
 */
public final class MainThreadDeliverConfirmFragment extends DeliverConfirmFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Collects the listener registered during onCreate and calls it back in onViewCreated.
     */
    private final OnViewChangedNotifier viewChangeHelper;
    /**
     * View returned from onCreateView. internalFindViewById searches only under it, so every lookup returns null
     * before onCreateView and after onDestroyView.
     */
    private View rootView;

    public MainThreadDeliverConfirmFragment() {
        viewChangeHelper = new OnViewChangedNotifier();
        // The final beans_ field declared at the bottom of the class has to be assigned here, in
        // the constructor.
        beans_ = new HashMap<>();
    }

    /**
     * Passes 1000L and the group "time_count_down" to the task. The super body runs only when the
     * task's execute() is called.
     */
    @Override
    protected void tickCountdown() {
        long delayMillis = 1000L;
        String runGroup = "time_count_down";
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task(runGroup, delayMillis, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.tickCountdown();

                } catch (Throwable e) {
                    // Any Throwable from the super body goes to the process-wide default handler
                    // instead of leaving execute(). Every task below follows this pattern.
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void showTemperatures() {
        // On the main thread the super body runs at once, synchronously. From any other thread it
        // is wrapped in a Runnable and passed to UiThreadExecutor.runTask with 0L. Every view-touching override
        // below uses this same test.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTemperatures();
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showTemperatures();
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    void openChannelQuietly() {
        // Runs the super body off the caller's thread with no delay; the caller returns before the
        // channel work starts.
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.openChannelQuietly();

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void showLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoading();
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showLoading();
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * Uses 5000L here, where the other untagged tasks use 0L. The super body is reached only
     * through execute().
     */
    @Override
    void showLoadingIfResumed() {
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task("", 5000L, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.showLoadingIfResumed();

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void refreshTemperatures() {
        // A group id lets BackgroundExecutor.cancelAll with that id drop queued tasks of this
        // group together.
        String runGroup = "cancel_when_frag_paused";
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task(runGroup, 0L, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.refreshTemperatures();

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void refreshAll() {
        String runGroup = "cancel_when_frag_paused";
        long durationMillis = 10000L;
        // 10000L is passed in the delay position, so refreshAll's body starts about 10 s after the
        // call.
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task(runGroup, durationMillis, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.refreshAll();

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    /**
     * registerViewListener and super.onCreate run between two calls to OnViewChangedNotifier.replaceNotifier. The first installs
     * viewChangeHelper and returns the prior value, and the second puts that value back. The swap
     * therefore lasts only for this span and has to keep enclosing super.onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =  OnViewChangedNotifier.replaceNotifier(this.viewChangeHelper);
        // Registration goes into viewChangeHelper because it is the current notifier at this
        // point. That is why notifyViewChanged in onViewCreated reaches onViewChanged.
        registerViewListener(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Super may return null. The fragment then inflates its own layout without attaching it to
        // the container. rootView has to be set here before any internalFindViewById lookup can succeed.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.menu_delivery_04yes01id_temp, container, false);
        }
        return rootView;
    }

    /**
     * Clears every view field that onViewChanged assigns, so no view outlives its hierarchy. A field
     * added to onViewChanged needs a matching null here.
     */
    @Override
    public void onDestroyView() {
        // Super runs first so its teardown can still see the views before the fields are cleared.
        super.onDestroyView();
        rootView = null;
        headerText = null;
        noticeText = null;
        overlayView = null;
        reselectButton = null;
        clearButton = null;
        confirmButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment as the HasViews finder, so every lookup in onViewChanged goes
        // through internalFindViewById and the rootView set in onCreateView.
        viewChangeHelper.notifyViewChanged(this);
    }

    @Override
    void showHint(int textResId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHint(textResId);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showHint(textResId);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void startCountdown(int secondsLimit) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCountdown(secondsLimit);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.startCountdown(secondsLimit);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    /**
     * itemId and reason are captured when the task is built and are read only when execute() runs.
     */
    @Override
    void cancelWithRetry(long itemId, String reason) {
        // Runs with no group and no delay, so BackgroundExecutor.cancelAll for a group id does not
        // drop it.
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.cancelWithRetry(itemId, reason);

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    protected void dismissDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissDialog();
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.dismissDialog();
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    void showNoticeText(String message) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoticeText(message);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showNoticeText(message);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int viewResId) {
        View parentView = this.rootView;
        // Unchecked cast: if the id belongs to a view of another type, a ClassCastException
        // appears where the result is assigned.
        return parentView == null ? null : (T) parentView.findViewById(viewResId);
    }

    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews finder) {
        // Any lookup can return null, which is why each listener below is set only behind a null
        // check.
        headerText = finder.internalFindViewById(R.id.menu_delivery_02item01_text_header);
        noticeText = finder.internalFindViewById(R.id.menu_delivery_04yes01id_notice);
        overlayView = finder.internalFindViewById(R.id.menu_delivery_04yes01id_overlay);
        reselectButton = finder.internalFindViewById(R.id.btn_reselect);
        clearButton = finder.internalFindViewById(R.id.btn_clear);
        confirmButton = finder.internalFindViewById(R.id.btn_confirm);
        // helpView and temperatureView are locals; only their click listeners outlive this method.
        View helpView = finder.internalFindViewById(R.id.img_help);
        View temperatureView = finder.internalFindViewById(R.id.menu_delivery_04yes01id_temp);
        if (overlayView != null) {
            overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.homeActionOne();
                }
            });
        }
        if (helpView != null) {
            helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.homeActionTwo();
                }
            });
        }
        if (temperatureView != null) {
            temperatureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.homeActionThree();
                }
            });
        }
        if (clearButton != null) {
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.showClearInputDialog();
                }
            });
        }
        if (reselectButton != null) {
            reselectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.showReselectDialog();
                }
            });
        }
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    MainThreadDeliverConfirmFragment.this.showConfirmDeliveryDialog();
                }
            });
        }
        // Runs after the fields are bound and the listeners are set, so both calls can use the
        // views.
        refreshStatusView();
        initConfirmPage();
    }

    @Override
    void showHeaderText(String text) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHeaderText(text);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showHeaderText(text);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void showHintWithVideo(int textResId, boolean showVideo) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHintWithVideo(textResId, showVideo);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showHintWithVideo(textResId, showVideo);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void showDialogText(CharSequence message, DialogCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialogText(message, callback);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showDialogText(message, callback);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void showErrorDialog(String positiveText, String negativeText, String message, DialogCallback callback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorDialog(positiveText, negativeText, message, callback);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.showErrorDialog(positiveText, negativeText, message, callback);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    protected void switchFragment(BaseFragment fragment) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.switchFragment(fragment);
        } else {
            Runnable runnable =  new Runnable() {
                @Override
                public void run() {
                    MainThreadDeliverConfirmFragment.super.switchFragment(fragment);
                }
            };
            UiThreadExecutor.runTask("", runnable, 0L);
        }
    }

    @Override
    void sendDeliverWithRetry(long pkid, String receiverPhone, String logisticCode, boolean isPrivacyWaybill, IdCardInfo idCardInfo, String reason, boolean underPost) {
        // All seven arguments are captured when the task is built and passed unchanged when
        // execute() runs.
        BackgroundExecutor.Task task =  new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {

                    MainThreadDeliverConfirmFragment.super.sendDeliverWithRetry(pkid, receiverPhone, logisticCode, isPrivacyWaybill, idCardInfo, reason, underPost);

                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler()
                            .uncaughtException(Thread.currentThread(), e);

                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    /**
     * Keyed by Class. putBean replaces an existing entry for the same key. getBean returns null
     * for a missing key and throws ClassCastException if the stored value is not of the key's
     * type.
     */
    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }
}
