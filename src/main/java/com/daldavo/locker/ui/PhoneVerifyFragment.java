/*
 * Binds the verification layout's views into the fields of GetInputFragment and fixes the thread
 * each overridden method runs on. onCreate makes viewBinder the current notifier while this
 * fragment registers and super.onCreate runs, and onCreateView stores rootView. onViewCreated
 * fires notifyViewChanged, whose onViewChanged looks up the code field, QR image and buttons,
 * attaches click handlers, and runs refreshStatusView and dismissLoading. loadBarCode,
 * initKeyboard and submitInput start at once as id-less BackgroundExecutor tasks, the two refresh
 * methods join the cancel_when_frag_paused group, and overrides such as showQrCode and
 * showErrorResource run on the main thread. onDestroyView clears rootView and the bound fields.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavo.locker.R;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Wraps GetInputFragment in the same way: view calls go onto the main thread, the others are handed
 * to BackgroundExecutor.execute as a Task.
 */
public final class PhoneVerifyFragment extends GetInputFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Valid from onCreateView until onDestroyView; outside that span every lookup through
     * internalFindViewById yields null.
     */
    private View rootView;
    /**
     * Holds listeners registered while onCreate runs, this fragment among them, and is fired in
     * onViewCreated once the view exists.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * beans_ is final and gets its map here rather than at its declaration.
     */
    public PhoneVerifyFragment() {
        beans_ = new HashMap<>();
    }

    @Override
    protected void tickCountdown() {
        // Re-runs the superclass tick after 1000 ms under the time_count_down id, so cancelling
        // that id stops the pending tick.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.tickCountdown();
                } catch (Throwable th) {
                    // A failure is passed to the default uncaught handler rather than hidden
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showTemperatures() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTemperatures();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showTemperatures();
                }
            }, 0);
        }
    }

    @Override
    void loadBarCode() {
        // No id and no delay: the superclass load starts as soon as a worker is free, off the main
        // thread. Any view work inside it therefore has to go through main-thread overrides such
        // as showQrCode.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.loadBarCode();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void initKeyboard() {
        // Runs on a worker like loadBarCode, so keyboard setup may not be finished when this
        // returns.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.initKeyboard();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void submitInput() {
        // Each call queues a separate task with no id, so two quick calls run the superclass
        // submitInput twice.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.submitInput();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshTemperatures() {
        // Starts at once under cancel_when_frag_paused, so cancelAll with that id can drop it
        // while it is still queued.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.refreshTemperatures();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshAll() {
        // Waits 10000 ms in the same cancellable group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.refreshAll();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Restoring the previous notifier after super.onCreate limits the swap to registrations
        // made during this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The inflate fallback passes attachToRoot false, so the container is not given the view
        // here; the fragment framework attaches it.
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(2131492945, viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // The superclass teardown runs first while the fields are still set. Afterwards rootView
        // and the six bound fields are null until the next bind.
        super.onDestroyView();
        this.rootView = null;
        this.headerText = null;
        this.noticeText = null;
        this.overlayView = null;
        this.amountEdit = null;
        this.qrImage = null;
        this.nextButton = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs after onCreateView has set rootView, so the lookups in onViewChanged can find the
        // views.
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    void showLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Direct call only on the main thread. Other threads hand a Runnable to UiThreadExecutor.runTask
            // and return without waiting for it.
            super.showLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showLoading();
                }
            }, 0);
        }
    }

    @Override
    void showLoadingIfResumed() {
        // Delayed 5000 ms with no id, so cancelling cancel_when_frag_paused leaves it pending.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {
            @Override
            public void execute() {
                try {
                    PhoneVerifyFragment.super.showLoadingIfResumed();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showHint(final int i) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHint(i);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showHint(i);
                }
            }, 0);
        }
    }

    @Override
    protected void startCountdown(final int i) {
        // The count i is captured as final. From a worker thread, the countdown begins only after
        // the posted Runnable runs.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCountdown(i);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.startCountdown(i);
                }
            }, 0);
        }
    }

    @Override
    protected void showErrorResource(final int i) {
        // The resource id reaches the superclass unchanged, on the main thread, either directly or
        // through a posted Runnable.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorResource(i);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showErrorResource(i);
                }
            }, 0);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // The unchecked cast to T means a lookup with a mismatched type fails at the caller's
        // cast, as in onViewChanged.
        View view = this.rootView;
        return view == null ? null : view.findViewById(i);
    }

    @Override
    void showNoticeText(final String str) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showNoticeText(str);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showNoticeText(str);
                }
            }, 0);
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
                    PhoneVerifyFragment.super.dismissDialog();
                }
            }, 0);
        }
    }

    @Override
    void showHeaderText(final String str) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHeaderText(str);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showHeaderText(str);
                }
            }, 0);
        }
    }

    /**
     * The bundle is ignored; the listener goes to the notifier made current in onCreate.
     */
    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Any id missing from the layout leaves its field null; handlers are attached only to
        // views that were found.
        this.headerText = (TextView) viewFinder.internalFindViewById(R.id.header_text);
        this.noticeText = (TextView) viewFinder.internalFindViewById(R.id.notice_text);
        this.overlayView = viewFinder.internalFindViewById(R.id.overlay_view);
        this.amountEdit = (EditText) viewFinder.internalFindViewById(R.id.code);
        Button button = (Button) viewFinder.internalFindViewById(R.id.key_e);
        this.qrImage = (ImageView) viewFinder.internalFindViewById(R.id.verify_logo_image);
        this.nextButton = (Button) viewFinder.internalFindViewById(R.id.verify_submit_button);
        View backspaceView = viewFinder.internalFindViewById(R.id.backspace_button);
        View confirmView = viewFinder.internalFindViewById(R.id.confirm_button);
        View registerView = viewFinder.internalFindViewById(R.id.key_dot);
        View view = this.overlayView;
        if (view != null) {
            // overlay_view, backspace_button and confirm_button lead to homeActionOne,
            // homeActionTwo and homeActionThree in that order.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneVerifyFragment.this.homeActionOne();
                }
            });
        }
        if (backspaceView != null) {
            backspaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneVerifyFragment.this.homeActionTwo();
                }
            });
        }
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneVerifyFragment.this.homeActionThree();
                }
            });
        }
        // The key_dot view is the one that leads to clearInput.
        if (registerView != null) {
            registerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneVerifyFragment.this.clearInput();
                }
            });
        }
        Button submit = this.nextButton;
        if (submit != null) {
            // verify_submit_button, stored in nextButton, calls onNextClicked.
            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhoneVerifyFragment.this.onNextClicked();
                }
            });
        }
        // These run only after the fields and handlers are in place, so both see the bound views;
        // unlike PasswordFragment, there is no initViews call here.
        refreshStatusView();
        dismissLoading();
    }

    @Override
    void showQrCode(final String str) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Same main-thread rule as the showDialogText override below.
            super.showQrCode(str);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showQrCode(str);
                }
            }, 0);
        }
    }

    @Override
    protected void showHintWithVideo(final int i, final boolean flag) {
        // Both values are captured as finals for the deferred call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHintWithVideo(i, flag);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showHintWithVideo(i, flag);
                }
            }, 0);
        }
    }

    @Override
    protected void showDialogText(final CharSequence charSequence, final DialogCallback dialogCallback) {
        // The dialog text and callback are handed over unchanged and always reach the superclass
        // on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialogText(charSequence, dialogCallback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.showDialogText(charSequence, dialogCallback);
                }
            }, 0);
        }
    }

    @Override
    protected void switchFragment(final BaseFragment baseFragment) {
        // Off the main thread the switch is only posted, so the caller may continue before it
        // happens.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.switchFragment(baseFragment);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PhoneVerifyFragment.super.switchFragment(baseFragment);
                }
            }, 0);
        }
    }

    /**
     * Class-keyed store behind getBean and putBean; a second put for the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Returns null for a class never put; Class.cast throws when the stored value is not of
        // that class.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }
}
