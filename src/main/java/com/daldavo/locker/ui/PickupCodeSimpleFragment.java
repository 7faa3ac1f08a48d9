/*
 * Wires a smaller screen on top of FreshSelectContainer with the same lifecycle chain. onCreate
 * installs a per-instance notifier and registers the fragment, onCreateView keeps the root view,
 * and onViewCreated fires onViewChanged to bind views and attach click handlers. UI methods run at
 * once on the main thread or are posted to it. tickCountdown, showLoadingIfResumed,
 * refreshTemperatures and refreshAll are always queued on BackgroundExecutor with fixed delays in
 * milliseconds and fixed ids. getBean and putBean share a class-keyed map.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Reduced variant with the same rerouting: view updates run directly only on the main looper's
 * thread, and the remaining calls become tasks for BackgroundExecutor.execute. Only the header, notice, overlay and
 * action views are bound.
 */
public final class PickupCodeSimpleFragment extends FreshSelectContainer implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Both final fields are set before any lifecycle callback, because onCreate uses
     * viewChangeHelper and the bean methods use beans_.
     */
    public PickupCodeSimpleFragment() {
        // the map is created and discarded
        beans_ = new HashMap<>();
        this.viewChangeHelper = new OnViewChangedNotifier();
    }

    /**
     * Made current in onCreate so that the registration lands on it, and fired in onViewCreated to
     * trigger onViewChanged.
     */
    private final OnViewChangedNotifier viewChangeHelper;
    /**
     * Set in onCreateView and cleared in onDestroyView; it is the only scope searched by
     * internalFindViewById.
     */
    private View rootView;

    /**
     * The base tick always runs on a worker thread after a 1000 ms delay, under the id
     * time_count_down, so all pending ticks can be cancelled by that id.
     */
    @Override
    protected void tickCountdown() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeSimpleFragment.super.tickCountdown();
                } catch (Throwable th) {
                        // A Throwable from the tick goes to the default uncaught exception handler
                        // with the worker thread rather than staying inside the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * On the main looper's thread, the base method runs directly. From any other thread, it is
     * passed as a Runnable to UiThreadExecutor.runTask with 0. All later UI methods follow this pattern.
     */
    @Override
    void showTemperatures() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Identity check against the main Looper's thread. A worker-thread caller only posts
            // the Runnable, so the method returns before the view changes.
            super.showTemperatures();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showTemperatures();
                }
            }, 0L);
        }
    }

    @Override
    void showLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showLoading();
                }
            }, 0L);
        }
    }

    @Override
    void showLoadingIfResumed() {
        // Delayed by 5000 ms with an empty id, so this task is not covered by the
        // cancel_when_frag_paused tag and runs on a worker thread whatever the caller.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeSimpleFragment.super.showLoadingIfResumed();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshTemperatures() {
        // Queued at once under cancel_when_frag_paused, so it can be dropped by cancelling that
        // tag while it is still pending.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeSimpleFragment.super.refreshTemperatures();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshAll() {
        // The refresh starts 10000 ms after the call. For example, a call made at binding time
        // refreshes about ten seconds later, unless the tag is cancelled first.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeSimpleFragment.super.refreshAll();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier must come before registerViewListener so the static registration is
        // added to this fragment's notifier; the previous notifier is returned for restoring.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangeHelper);
        registerViewListener(bundle);
        super.onCreate(bundle);
        // Restores the earlier notifier so that later registrations by other components do not
        // land here.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The base view takes priority; the fallback layout is inflated unattached only when the
        // base returns null.
        this.rootView = super.onCreateView(inflater, container, bundle);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(2131492947, container, false);
        }
        return this.rootView;
    }

    /**
     * Clears only the four views this variant binds, plus rootView. After this, internalFindViewById returns
     * null.
     */
    @Override
    public void onDestroyView() {
        // Base teardown runs before the bound fields are set to null, so it can still reach them.
        super.onDestroyView();
        this.rootView = null;
        this.headerText = null;
        this.noticeText = null;
        this.overlayView = null;
        this.selectButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Fires after the base onViewCreated. Every lookup in onViewChanged goes through
        // internalFindViewById and needs rootView to be set already.
        this.viewChangeHelper.notifyViewChanged(this);
    }

    @Override
    void showHint(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHint(resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showHint(resId);
                }
            }, 0L);
        }
    }

    @Override
    protected void startCountdown(final int sec) {
        // From a worker thread the countdown start is posted to the main thread, while the ticks
        // themselves are queued on the executor.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCountdown(sec);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.startCountdown(sec);
                }
            }, 0L);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (this.rootView == null) {
            return null;
        }
        return this.rootView.findViewById(id);
    }

    @Override
    void showNoticeText(final String msg) {
        // A direct main-thread call can overtake a text posted earlier from a worker thread,
        // leaving the older text shown last.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoticeText(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showNoticeText(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.dismissDialog();
                }
            }, 0L);
        }
    }

    /**
     * The bundle is unused. Registration is static on OnViewChangedNotifier.
     */
    private void registerViewListener(Bundle bundle) {
        // Must run while viewChangeHelper is current, which onCreate arranges.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * A listener is attached only to views that were found. The local closeButton triggers
     * homeActionThree, and selectButton resets state.
     */
    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Fields are assigned even when a lookup returns null, which happens when the layout lacks
        // that id.
        this.headerText = viewFinder.internalFindViewById(2131296746);
        this.noticeText = viewFinder.internalFindViewById(2131296763);
        this.overlayView = viewFinder.internalFindViewById(2131296786);
        this.selectButton = viewFinder.internalFindViewById(2131296327);
        // unlockButton and closeButton stay local, so onDestroyView has no fields to clear for
        // them.
        View unlockButton = viewFinder.internalFindViewById(2131296787);
        View closeButton = viewFinder.internalFindViewById(2131296788);
        if (this.overlayView != null) {
            this.overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeSimpleFragment.this.homeActionOne();
                }
            });
        }
        // unlockButton taps call homeActionTwo; overlayView taps above call homeActionOne.
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeSimpleFragment.this.homeActionTwo();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeSimpleFragment.this.homeActionThree();
                }
            });
        }
        if (this.selectButton != null) {
            this.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeSimpleFragment.this.resetState();
                }
            });
        }
        // Runs only after every binding and listener is in place, so both calls see the bound
        // views; they run on the current thread without the main-thread check.
        refreshStatusView();
        dismissLoading();
    }

    @Override
    void showHeaderText(final String msg) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHeaderText(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showHeaderText(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showHintWithVideo(final int resId, final boolean isLoadVideo) {
        // Both arguments are captured together, so a deferred call still pairs the resource id
        // with its video flag.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHintWithVideo(resId, isLoadVideo);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showHintWithVideo(resId, isLoadVideo);
                }
            }, 0L);
        }
    }

    @Override
    protected void showDialogText(final CharSequence text, final BaseFragment.DialogCallback callback) {
        // text is captured by reference, so a mutable CharSequence changed before a posted
        // Runnable runs shows its new contents.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialogText(text, callback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.showDialogText(text, callback);
                }
            }, 0L);
        }
    }

    @Override
    protected void switchFragment(final BaseFragment nextFrag) {
        // A worker-thread caller gets the switch posted, and this fragment stays current until the
        // main loop handles it.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.switchFragment(nextFrag);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeSimpleFragment.super.switchFragment(nextFrag);
                }
            }, 0L);
        }
    }

    /**
     * Class-keyed store backing getBean and putBean, holding one value per class.
     */
    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // An absent key gives null, and a stored value of another type makes Class.cast throw
        // ClassCastException.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // Putting the same key again replaces the earlier value.
        beans_.put(key, value);
    }
}
