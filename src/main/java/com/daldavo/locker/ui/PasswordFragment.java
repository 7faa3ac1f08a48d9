/*
 * Binds the recharge layout's views into the fields of DeliverOperatorRechargeFragment and decides
 * which thread each overridden method runs on. onCreate makes viewBinder the current notifier
 * while this fragment registers itself and super.onCreate runs, and onCreateView stores rootView.
 * onViewCreated then fires notifyViewChanged, whose onViewChanged looks up the views, attaches
 * click handlers and runs refreshStatusView, dismissLoading and initViews. Overrides such as
 * showLoading, showBalance and switchFragment run on the main thread, while tickCountdown,
 * queryBalance, checkPayResult and the refresh methods run as BackgroundExecutor tasks, some
 * delayed and some grouped under one id. onDestroyView clears rootView and the bound fields, and
 * beans_ keeps objects keyed by class.
 */
package com.daldavo.locker.ui;

import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daldavo.locker.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Wraps DeliverOperatorRechargeFragment. Calls that touch views are pushed onto the main thread, the others are
 * handed to BackgroundExecutor.execute as a Task, and views are bound through viewBinder once the layout
 * exists.
 */
public final class PasswordFragment extends DeliverOperatorRechargeFragment implements BeanHolder, HasViews, OnViewChangedListener {
    /**
     * Set in onCreateView and nulled in onDestroyView; internalFindViewById answers only while it
     * is set.
     */
    private View rootView;
    /**
     * Becomes the current notifier only during onCreate. This fragment, and anything else
     * registering during super.onCreate, attaches to it; onViewCreated then fires it.
     */
    private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

    /**
     * Assigns the final beans_ map, whose declaration near the end has no initializer.
     */
    public PasswordFragment() {
        beans_ = new HashMap<>();
    }

    /**
     * The task overrides do not check the current thread; every call goes through BackgroundExecutor.execute,
     * whatever thread it comes from.
     */
    @Override
    protected void tickCountdown() {
        // Under AndroidAnnotations the Task arguments are an id, a delay in milliseconds and a
        // serial. Here the super call runs after 1000 ms under the time_count_down id, and the
        // empty serial means no serial queue.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.tickCountdown();
                } catch (Throwable th) {
                    // Errors from the superclass go to the default uncaught handler instead of
                    // being lost inside the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showTemperatures() {
        // On the main thread the superclass runs right away. From any other thread the call is
        // wrapped in a Runnable for UiThreadExecutor.runTask, so the caller cannot count on the change being
        // made when this returns.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showTemperatures();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showTemperatures();
                }
            }, 0);
        }
    }

    @Override
    void queryBalance() {
        // Empty id and zero delay: the task starts as soon as an executor thread is free and
        // cannot be cancelled by id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.queryBalance();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void checkPayResult() {
        // Waits 5000 ms and carries the cancel_when_frag_paused id, so
        // BackgroundExecutor.cancelAll with that id can drop it before it starts.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 5000, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.checkPayResult();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshBarCode() {
        // Scheduled like queryBalance: immediately and without an id.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.refreshBarCode();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showBarCodes() {
        // Same thread rule as showTemperatures; a call from a worker thread only posts the work.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBarCodes();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showBarCodes();
                }
            }, 0);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The previous notifier comes back after super.onCreate, so the swap affects only
        // listeners registered during this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewBinder);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // A non-null view from the superclass is kept; otherwise the layout is inflated with
        // attachToRoot false, leaving attachment to the fragment framework. Either way rootView is
        // set before onViewCreated runs.
        this.rootView = super.onCreateView(layoutInflater, viewGroup, bundle);
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(2131492943, viewGroup, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        // Fields are cleared after super.onDestroyView so the superclass teardown can still reach
        // them. After this, internalFindViewById returns null and every bound field is null until the view is
        // created and bound again.
        super.onDestroyView();
        this.rootView = null;
        this.headerText = null;
        this.noticeText = null;
        this.overlayView = null;
        this.balanceText = null;
        this.weixinQrImage = null;
        this.alipayQrImage = null;
        this.payButton = null;
        this.submitButton = null;
        this.amountInput = null;
        this.keyboard = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // onCreateView has already stored rootView at this point, so id lookups through internalFindViewById can
        // succeed.
        this.viewBinder.notifyViewChanged(this);
    }

    @Override
    void showLoading() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showLoading();
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showLoading();
                }
            }, 0);
        }
    }

    @Override
    void showLoadingIfResumed() {
        // Also delayed 5000 ms, but with no id, so a cancelAll on cancel_when_frag_paused does not
        // reach it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.showLoadingIfResumed();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshTemperatures() {
        // Starts immediately yet sits in the cancellable group, unlike queryBalance.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.refreshTemperatures();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void refreshAll() {
        // The longest delay here: 10000 ms before the super call, also in the cancellable group.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000, "") {
            @Override
            public void execute() {
                try {
                    PasswordFragment.super.refreshAll();
                } catch (Throwable th) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), th);
                }
            }
        });
    }

    @Override
    void showHint(final int i) {
        // i is final so the posted Runnable can read it; the hint used is the value given at the
        // time of the call.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHint(i);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showHint(i);
                }
            }, 0);
        }
    }

    @Override
    protected void startCountdown(final int i) {
        // When called off the main thread, the countdown starts only once the posted Runnable
        // runs, after this method has returned.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.startCountdown(i);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.startCountdown(i);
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
                    PasswordFragment.super.dismissDialog();
                }
            }, 0);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // Returns null before onCreateView and after onDestroyView. T is unchecked, so a view of
        // the wrong type fails only at the cast in the caller.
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
                    PasswordFragment.super.showNoticeText(str);
                }
            }, 0);
        }
    }

    /**
     * The bundle is unused; registration targets whichever notifier is current, which onCreate
     * arranges to be viewBinder.
     */
    private void registerViewListener(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews viewFinder) {
        // Any lookup returns null when its id is missing from the layout. Fields keep that null,
        // and listeners are attached only to views that were found.
        this.headerText = (TextView) viewFinder.internalFindViewById(R.id.header_text);
        this.noticeText = (TextView) viewFinder.internalFindViewById(R.id.notice_text);
        this.overlayView = viewFinder.internalFindViewById(R.id.overlay_view);
        this.balanceText = (TextView) viewFinder.internalFindViewById(R.id.hint_text);
        this.weixinQrImage = (ImageView) viewFinder.internalFindViewById(R.id.logo_image);
        this.alipayQrImage = (ImageView) viewFinder.internalFindViewById(R.id.key_image);
        this.payButton = (Button) viewFinder.internalFindViewById(R.id.submit_button);
        this.submitButton = (TextView) viewFinder.internalFindViewById(R.id.status_text);
        this.amountInput = (EditText) viewFinder.internalFindViewById(R.id.amount_input);
        this.keyboard = (KeyboardView) viewFinder.internalFindViewById(R.id.keyboard_view);
        // Only the radio buttons found go into the list, in btn_10, btn_20, btn_50, btn_100 order.
        // For example, if btn_20 and btn_50 are missing, amountRadios holds two entries: btn_10,
        // then btn_100.
        ArrayList<RadioButton> radioButtonList = new ArrayList<>();
        RadioButton radioButton = (RadioButton) viewFinder.internalFindViewById(R.id.btn_10);
        RadioButton radioButton2 = (RadioButton) viewFinder.internalFindViewById(R.id.btn_20);
        RadioButton radioButton3 = (RadioButton) viewFinder.internalFindViewById(R.id.btn_50);
        RadioButton radioButton4 = (RadioButton) viewFinder.internalFindViewById(R.id.btn_100);
        View backspaceView = viewFinder.internalFindViewById(R.id.backspace_button);
        View confirmView = viewFinder.internalFindViewById(R.id.confirm_button);
        if (radioButton != null) {
            radioButtonList.add(radioButton);
        }
        if (radioButton2 != null) {
            radioButtonList.add(radioButton2);
        }
        if (radioButton3 != null) {
            radioButtonList.add(radioButton3);
        }
        if (radioButton4 != null) {
            radioButtonList.add(radioButton4);
        }
        View view = this.overlayView;
        if (view != null) {
            // overlay_view, backspace_button and confirm_button call homeActionOne, homeActionTwo
            // and homeActionThree respectively.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordFragment.this.homeActionOne();
                }
            });
        }
        if (backspaceView != null) {
            backspaceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordFragment.this.homeActionTwo();
                }
            });
        }
        if (confirmView != null) {
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordFragment.this.homeActionThree();
                }
            });
        }
        Button button = this.payButton;
        if (button != null) {
            // payButton, bound from submit_button, triggers onPayNext.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PasswordFragment.this.onPayNext();
                }
            });
        }
        // The list and fields are assigned first, so refreshStatusView, dismissLoading and
        // initViews run against the bound views.
        this.amountRadios = radioButtonList;
        refreshStatusView();
        dismissLoading();
        initViews();
    }

    @Override
    void showHeaderText(final String str) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHeaderText(str);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showHeaderText(str);
                }
            }, 0);
        }
    }

    @Override
    protected void showHintWithVideo(final int i, final boolean flag) {
        // Both arguments are captured as finals, so the deferred call uses the values given here.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showHintWithVideo(i, flag);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showHintWithVideo(i, flag);
                }
            }, 0);
        }
    }

    @Override
    protected void showDialogText(final CharSequence charSequence, final DialogCallback dialogCallback) {
        // The callback is handed to the superclass unchanged, always on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showDialogText(charSequence, dialogCallback);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showDialogText(charSequence, dialogCallback);
                }
            }, 0);
        }
    }

    @Override
    protected void switchFragment(final BaseFragment baseFragment) {
        // From a worker thread the switch is only posted, so code after this call may run before
        // the new fragment is in place.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.switchFragment(baseFragment);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.switchFragment(baseFragment);
                }
            }, 0);
        }
    }

    @Override
    void showBalance(final float f) {
        // The float reaches the superclass unchanged on the main thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showBalance(f);
        } else {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    PasswordFragment.super.showBalance(f);
                }
            }, 0);
        }
    }

    /**
     * putBean replaces any earlier entry for the same class, and getBean returns null for a class
     * never put.
     */
    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Class.cast lets null through and throws ClassCastException when the stored value is not
        // an instance of key.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }
}
