/*
 * Wires a screen on top of DeliverSelectContainer through a fixed lifecycle chain. onCreate
 * installs a per-instance view notifier and registers the fragment with it, onCreateView keeps the
 * root view, and onViewCreated fires the notifier so onViewChanged binds count texts, buttons and
 * side views and attaches click handlers. Overridden base methods fall into two groups: UI methods
 * that run at once on the main thread or are posted to it, and work methods that are always queued
 * on BackgroundExecutor with an id, a delay in milliseconds and an empty serial. A class-keyed map
 * backs getBean and putBean.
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
 * Most base-class UI methods are rerouted here. View updates run directly only on the main
 * looper's thread. The remaining calls are wrapped as tasks for BackgroundExecutor.execute, each with an id string
 * and a number. Views are looked up under rootView and bound in onViewChanged.
 */
public final class PickupCodeFragment extends DeliverSelectContainer implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Both final fields get their values here, before any lifecycle callback. onCreate needs
     * viewChangeHelper to exist already, and getBean and putBean need beans_.
     */
    public PickupCodeFragment() {
        // the map is created and discarded
        beans_ = new HashMap<>();
        this.viewChangeHelper = new OnViewChangedNotifier();
    }

    /**
     * Per-fragment notifier. onCreate makes it the current notifier while this fragment registers
     * as a listener, and onViewCreated fires it so that onViewChanged runs once the view exists.
     */
    private final OnViewChangedNotifier viewChangeHelper;
    /**
     * Root of this fragment's hierarchy, set in onCreateView and cleared in onDestroyView.
     * internalFindViewById searches only under it, so a lookup made before onCreateView or after
     * onDestroyView yields null.
     */
    private View rootView;

    /**
     * The base tick always runs on a BackgroundExecutor thread, never on the caller's thread, and
     * only after a 1000 ms delay. The id time_count_down lets every pending tick be cancelled
     * together through the executor's cancel-by-id call.
     */
    @Override
    protected void tickCountdown() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.tickCountdown();
                } catch (Throwable th) {
                        // A failure is passed to the default uncaught exception handler together
                        // with the worker thread. This reports it the same way as an uncaught
                        // crash rather than leaving it inside the executor.
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * Every UI method below uses this pattern. On the main looper's thread, the base method runs
     * at once. From any other thread, it is passed as a Runnable to UiThreadExecutor.runTask with 0. Arguments
     * are final because the Runnable reads them later.
     */
    @Override
    void showTemperatures() {
        // The path is chosen by an identity check against the main Looper's thread. When the
        // caller is a worker thread the Runnable is only posted, so this method returns before the
        // view changes.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTemperatures();
        } else {
            // The last argument is a zero delay, so the Runnable runs on the main thread's next
            // pass through its queue.
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showTemperatures();
                }
            }, 0L);
        }
    }

    /**
     * Work method with no main-thread shortcut: even a main-thread caller gets the base
     * loadBoxInfo on a worker thread, queued with no delay. The tag cancel_when_frag_paused lets a
     * cancel-by-id on that tag drop it while it is still pending.
     */
    @Override
    void loadBoxInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.loadBoxInfo();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showLargeRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLargeRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showLargeRows();
                }
            }, 0L);
        }
    }

    @Override
    void showMiddleRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMiddleRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showMiddleRows();
                }
            }, 0L);
        }
    }

    @Override
    void showMlRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMlRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showMlRows();
                }
            }, 0L);
        }
    }

    @Override
    void showSmRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSmRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showSmRows();
                }
            }, 0L);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Order matters here. replaceNotifier makes viewChangeHelper current and returns the
        // previous notifier, so the static registration inside registerViewListener is added to
        // this fragment's notifier rather than to someone else's.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewChangeHelper);
        registerViewListener(bundle);
        super.onCreate(bundle);
        // Puts back whatever notifier was current before. Listeners that other components register
        // after this point then do not end up on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The base class's view takes priority. The fallback layout is inflated only when the base
        // returns null, with attachToRoot false, so the inflated view is returned unattached for
        // the fragment to attach.
        this.rootView = super.onCreateView(inflater, container, bundle);
        if (this.rootView == null) {
            this.rootView = inflater.inflate(2131492932, container, false);
        }
        return this.rootView;
    }

    /**
     * Clears every bound view and rootView so the fragment keeps no references into the destroyed
     * hierarchy. After this, internalFindViewById returns null until onCreateView runs again.
     */
    @Override
    public void onDestroyView() {
        // Base teardown runs first, so it still sees every bound view before the fields below are
        // set to null.
        super.onDestroyView();
        this.rootView = null;
        this.headerText = null;
        this.noticeText = null;
        this.overlayView = null;
        this.xsmallCountText = null;
        this.xxsmallCountText = null;
        this.smallCountText = null;
        this.smCountText = null;
        this.middleCountText = null;
        this.mlCountText = null;
        this.largeCountText = null;
        this.xlargeCountText = null;
        this.xsmallButton = null;
        this.xxsmallButton = null;
        this.smallButtonPrice = null;
        this.smButton = null;
        this.middleButton = null;
        this.mlButton = null;
        this.largeButton = null;
        this.xlargeButton = null;
        this.closeButton = null;
        this.balanceText = null;
        this.xsmallLeft = null;
        this.xsmallRight = null;
        this.xlargeLeft = null;
        this.xlargeRight = null;
        this.xxsmallLeft = null;
        this.xxsmallRight = null;
        this.largeLeft = null;
        this.largeRight = null;
        this.smLeft = null;
        this.smRight = null;
        this.mlLeft = null;
        this.mlRight = null;
        this.middleLeft = null;
        this.middleRight = null;
        this.smallButton = null;
        this.smallIndicator = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after the base onViewCreated. onViewChanged receives this fragment as the finder,
        // so every lookup goes through internalFindViewById and depends on rootView having been
        // set by onCreateView.
        this.viewChangeHelper.notifyViewChanged(this);
    }

    @Override
    void showSmallRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showSmallRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showSmallRows();
                }
            }, 0L);
        }
    }

    @Override
    void showXsmallRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showXsmallRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showXsmallRows();
                }
            }, 0L);
        }
    }

    @Override
    void showXlargeRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showXlargeRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showXlargeRows();
                }
            }, 0L);
        }
    }

    @Override
    void showXxsmallRows() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showXxsmallRows();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showXxsmallRows();
                }
            }, 0L);
        }
    }

    @Override
    void updatePrices() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.updatePrices();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.updatePrices();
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
                    PickupCodeFragment.super.showLoading();
                }
            }, 0L);
        }
    }

    /**
     * Runs the base method 5000 ms later on a worker thread, even when called from the main
     * thread. Its empty id places it outside the cancel_when_frag_paused tag, so cancelling that
     * tag does not stop it.
     */
    @Override
    void showLoadingIfResumed() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.showLoadingIfResumed();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * Queued at once under cancel_when_frag_paused. A Throwable is forwarded to the default
     * handler in the same way as in tickCountdown.
     */
    @Override
    void refreshTemperatures() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.refreshTemperatures();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * Waits 10000 ms before the base refresh runs. For example, a call made when the view is bound
     * produces the refresh about ten seconds later, unless tasks tagged cancel_when_frag_paused
     * are cancelled first.
     */
    @Override
    void refreshAll() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.refreshAll();
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    /**
     * resId is final because the posted Runnable reads it later; the value is captured when this
     * method is called.
     */
    @Override
    void showHint(final int resId) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHint(resId);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showHint(resId);
                }
            }, 0L);
        }
    }

    /**
     * From a worker thread the countdown start is posted to the main thread, while each
     * tickCountdown call is queued on the executor with its own 1000 ms delay.
     */
    @Override
    protected void startCountdown(final int sec) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCountdown(sec);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.startCountdown(sec);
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
        // A call made on the main thread runs at once and can overtake a message that a worker
        // thread posted earlier but that has not run yet. In that case the text posted earlier is
        // applied last.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoticeText(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showNoticeText(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissDialog() {
        // Dismissing from a worker thread is posted, so a dialog can stay on screen briefly after
        // this method returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissDialog();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.dismissDialog();
                }
            }, 0L);
        }
    }

    /**
     * The bundle is never read. Registration goes through the static method on OnViewChangedNotifier, not
     * through the viewChangeHelper instance.
     */
    private void registerViewListener(Bundle bundle) {
        // Must run while viewChangeHelper is the current notifier, which onCreate arranges before
        // calling this method.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Lookups go through internalFindViewById and may return null when the layout lacks an id.
        // Fields are assigned either way, but the code below attaches listeners only to views that
        // were found.
        this.headerText = viewFinder.internalFindViewById(2131296746);
        this.noticeText = viewFinder.internalFindViewById(2131296763);
        this.overlayView = viewFinder.internalFindViewById(2131296786);
        this.xsmallCountText = viewFinder.internalFindViewById(2131296753);
        this.xxsmallCountText = viewFinder.internalFindViewById(2131296754);
        this.smallCountText = viewFinder.internalFindViewById(2131296751);
        this.smCountText = viewFinder.internalFindViewById(2131296750);
        this.middleCountText = viewFinder.internalFindViewById(2131296748);
        this.mlCountText = viewFinder.internalFindViewById(2131296749);
        this.largeCountText = viewFinder.internalFindViewById(2131296747);
        this.xlargeCountText = viewFinder.internalFindViewById(2131296752);
        this.xsmallButton = viewFinder.internalFindViewById(2131296344);
        this.xxsmallButton = viewFinder.internalFindViewById(2131296345);
        // The click that requests the small box is attached to smallButtonPrice. smallButton and
        // smallIndicator, bound further down, get no listener in this method.
        this.smallButtonPrice = viewFinder.internalFindViewById(2131296341);
        this.smButton = viewFinder.internalFindViewById(2131296340);
        this.middleButton = viewFinder.internalFindViewById(2131296338);
        this.mlButton = viewFinder.internalFindViewById(2131296339);
        this.largeButton = viewFinder.internalFindViewById(2131296336);
        this.xlargeButton = viewFinder.internalFindViewById(2131296342);
        this.closeButton = viewFinder.internalFindViewById(2131296371);
        this.balanceText = viewFinder.internalFindViewById(2131296743);
        this.xsmallLeft = viewFinder.internalFindViewById(2131296416);
        this.xsmallRight = viewFinder.internalFindViewById(2131296699);
        this.xlargeLeft = viewFinder.internalFindViewById(2131296698);
        this.xlargeRight = viewFinder.internalFindViewById(2131296415);
        this.xxsmallLeft = viewFinder.internalFindViewById(2131296417);
        this.xxsmallRight = viewFinder.internalFindViewById(2131296700);
        this.largeLeft = viewFinder.internalFindViewById(2131296693);
        this.largeRight = viewFinder.internalFindViewById(2131296410);
        this.smLeft = viewFinder.internalFindViewById(2131296413);
        this.smRight = viewFinder.internalFindViewById(2131296696);
        this.mlLeft = viewFinder.internalFindViewById(2131296695);
        this.mlRight = viewFinder.internalFindViewById(2131296412);
        this.middleLeft = viewFinder.internalFindViewById(2131296411);
        this.middleRight = viewFinder.internalFindViewById(2131296694);
        this.smallButton = viewFinder.internalFindViewById(2131296697);
        this.smallIndicator = viewFinder.internalFindViewById(2131296414);
        // These two views are kept only as locals. The local closeButton shadows the field of the
        // same name: the view bound to the field calls goBack, while this one calls
        // homeActionThree.
        View unlockButton = viewFinder.internalFindViewById(2131296787);
        View closeButton = viewFinder.internalFindViewById(2131296788);
        // Taps on overlayView call homeActionOne.
        if (this.overlayView != null) {
            this.overlayView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.homeActionOne();
                }
            });
        }
        if (unlockButton != null) {
            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.homeActionTwo();
                }
            });
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.homeActionThree();
                }
            });
        }
        if (this.xsmallButton != null) {
            this.xsmallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestXsmallBox();
                }
            });
        }
        if (this.xxsmallButton != null) {
            this.xxsmallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestXxsmallBox();
                }
            });
        }
        if (this.smallButtonPrice != null) {
            this.smallButtonPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestSmallBox();
                }
            });
        }
        if (this.smButton != null) {
            this.smButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestSmBox();
                }
            });
        }
        if (this.middleButton != null) {
            this.middleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestMediumBox();
                }
            });
        }
        if (this.mlButton != null) {
            this.mlButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestMlBox();
                }
            });
        }
        if (this.largeButton != null) {
            this.largeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestLargeBox();
                }
            });
        }
        if (this.xlargeButton != null) {
            this.xlargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.requestXlargeBox();
                }
            });
        }
        // this.closeButton here is the field bound above, not the local from the earlier lookup,
        // so this handler calls goBack.
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PickupCodeFragment.this.goBack();
                }
            });
        }
        // Runs only after every view is bound and every listener attached, so refreshStatusView
        // and dismissLoading see the bound views. Both are called directly on the current thread
        // without the main-thread check.
        refreshStatusView();
        dismissLoading();
    }

    /**
     * code is captured as final and the base request runs on a worker thread with no delay. With
     * an empty id, this task cannot be cancelled through a tag.
     */
    @Override
    void requestContainer(final String code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    PickupCodeFragment.super.requestContainer(code);
                } catch (Throwable th) {
                        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showHeaderText(final String msg) {
        // Header updates follow the same pattern as the notice text, including the possibility
        // that a direct main-thread call overtakes an earlier posted one.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHeaderText(msg);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showHeaderText(msg);
                }
            }, 0L);
        }
    }

    @Override
    protected void showHintWithVideo(final int resId, final boolean isLoadVideo) {
        // Both arguments are captured for the posted Runnable, so the hint and the video flag stay
        // paired even when the call is deferred.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHintWithVideo(resId, isLoadVideo);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showHintWithVideo(resId, isLoadVideo);
                }
            }, 0L);
        }
    }

    @Override
    protected void showDialogText(final CharSequence text, final BaseFragment.DialogCallback callback) {
        // text is captured by reference. If a mutable CharSequence changes before a posted
        // Runnable runs, the dialog shows the changed contents.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialogText(text, callback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.showDialogText(text, callback);
                }
            }, 0L);
        }
    }

    @Override
    protected void switchFragment(final BaseFragment nextFrag) {
        // A worker-thread caller gets the switch posted to the main thread, so this fragment stays
        // current until the main loop processes the message.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.switchFragment(nextFrag);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PickupCodeFragment.super.switchFragment(nextFrag);
                }
            }, 0L);
        }
    }

    /**
     * Class-keyed store for getBean and putBean that holds one value per class and is created in
     * the constructor.
     */
    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for an absent key. Class.cast throws ClassCastException if a stored value
        // is not an instance of the key class.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put with the same key replaces the earlier value.
        beans_.put(key, value);
    }
}
