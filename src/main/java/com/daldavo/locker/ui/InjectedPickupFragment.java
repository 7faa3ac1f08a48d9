/*
 * Extends PickupFragment2 with view binding and thread routing. onCreate registers this fragment
 * with a private OnViewChangedNotifier, and onCreateView keeps the root view. onViewCreated then
 * triggers onViewChanged, which looks up views by id, attaches click listeners and starts the
 * pickup page. Base methods that do server work re-run as BackgroundExecutor tasks, some of them
 * delayed. Methods that touch views run directly on the main thread or are posted there through
 * UiThreadExecutor. Because base code calls these methods virtually, its calls land in these
 * overrides. A class-keyed map serves as the bean store.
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

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Binds views by id and overrides base methods so each call is routed. Some go through BackgroundExecutor.execute
 * with a tag and a millisecond value; others run at once only when already on the main thread.
 */
public final class InjectedPickupFragment extends PickupFragment2 implements BeanHolder, HasViews, OnViewChangedListener 
{
    /**
     * The root view returned from onCreateView. internalFindViewById searches only inside it, and
     * it is null before the view is created and after onDestroyView.
     */
    private View rootView;
    /**
     * Notifier owned by this fragment. onCreate makes it current while registering, and
     * onViewCreated fires it.
     */
    private final OnViewChangedNotifier viewChangeHelper = new OnViewChangedNotifier();

    public InjectedPickupFragment() {
        // beans_ is final and declared further down, so it has to be filled here in the
        // constructor.
        beans_ = new HashMap<>();
    }

    @Override
    protected void tickCountdown() {
    	// Runs the base tick off the main thread after a 1000 ms delay, under the task id
    	// time_count_down, by which BackgroundExecutor can cancel it.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.tickCountdown();
                } catch(Throwable throwable) {
                    // Throwables go to the default uncaught-exception handler, so an error inside
                    // the task is not dropped silently within the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void showTemperatures() {
        // Views may only be touched on the main thread. There the base method runs at once; from
        // any other thread the call is wrapped in a Runnable for UiThreadExecutor.runTask.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showTemperatures();
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showTemperatures();
                }
            }, 0L);
        }
    }

    @Override
    void checkPickupCode() {
    	// The base checkPickupCode makes a blocking server call, so it runs as an immediate
    	// background task. Its UI updates come back through the main-thread overrides below, and
    	// its finally block posts to the UI thread itself.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.checkPickupCode();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void loadBarCode() {
    	// Runs without delay. The base method's showQrCode and pollChannel calls then go through
    	// this class's overrides.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.loadBarCode();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void initDevice() {
    	// Creating the box manager runs in the background with no delay, so initPickupPage does
    	// not wait for it.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.initDevice();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void pollChannel() {
    	// Each call schedules the base pollChannel 2000 ms later. When no scan is confirmed, the
    	// base method calls pollChannel again, and that call re-enters here. Polling therefore
    	// proceeds as one delayed task per attempt until it succeeds or the fragment stops being
    	// visible.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 2000L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.pollChannel();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void refreshAll() {
    	// Shares the cancel_when_frag_paused id with pollChannel and refreshTemperatures, so all
    	// of them can be cancelled together through that id. This one waits 10000 ms.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.refreshAll();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        // replaceNotifier returns the notifier that was current before. While ours is current, the
        // static registration in registerViewListener attaches this fragment to viewChangeHelper,
        // and the earlier notifier is restored after super.onCreate.
        OnViewChangedNotifier viewchangehelper = OnViewChangedNotifier.replaceNotifier(viewChangeHelper);
        registerViewListener(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(viewchangehelper);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // The base class may supply the view. The layout is inflated here only when it returns
        // null.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(2131492939, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the bound view fields and rootView stops this fragment from holding destroyed
        // views. onViewChanged binds them again when a new view is created.
        headerText = null;
        noticeText = null;
        overlayView = null;
        scanButton = null;
        qrImage = null;
        codeInput = null;
        submitButton = null;
        rootView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This fragment serves as the view finder through internalFindViewById, so onCreateView must already
        // have set rootView.
        viewChangeHelper.notifyViewChanged(this);
    }

    @Override
    void showLoading() {
        // Same main-thread check as showTemperatures. A caller on another thread gets control back
        // before the posted Runnable has changed the view.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showLoading();
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showLoading();
                }
            }, 0L);
        }
    }

    @Override
    void showLoadingIfResumed() {
    	// Waits 5000 ms and then runs the base method in the background.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.showLoadingIfResumed();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void refreshTemperatures() {
    	// Runs at once in the background, tagged cancel_when_frag_paused like the polling tasks.
    	BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
            @Override
            public void execute() {
                try {
                    InjectedPickupFragment.super.refreshTemperatures();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void showHint(final int res) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showHint(res);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showHint(res);
                }
            }, 0L);
        }
    }

    @Override
    protected void startCountdown(final int seconds) {
        // initPickupPage calls this from onViewChanged, which follows onViewCreated on the main
        // thread, so on that path the base method runs directly.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.startCountdown(seconds);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.startCountdown(seconds);
                }
            }, 0L);
        }
    }

    @Override
    protected void showErrorResource(final int res) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showErrorResource(res);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showErrorResource(res);
                }
            }, 0L);
        }
    }

    @Override
    public <T extends View> T internalFindViewById(int i) {
        // Returns null when the view does not exist yet or was already destroyed. That is why each
        // listener in onViewChanged is attached only after a null check.
        return rootView != null ? rootView.findViewById(i) : null;
    }

    @Override
    void showNoticeText(final String str) 
    {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showNoticeText(str);
        } else
        {
            UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showNoticeText(str);
                }
            }, 0L);
        }
    }

    @Override
    protected void dismissDialog() {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.dismissDialog();
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.dismissDialog();
                }
            }, 0L);
        }
    }

    private void registerViewListener(Bundle bundle) {
        // The bundle is not used. Registration goes to whichever notifier is current, which
        // onCreate has set to viewChangeHelper.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }
    
    @Override
    public void onViewChanged(HasViews viewfinder) {
        // Lookups go through the viewfinder passed in, which here is this fragment searching
        // rootView.
        headerText = (TextView)viewfinder.internalFindViewById(2131296746);
        noticeText = (TextView)viewfinder.internalFindViewById(2131296763);
        overlayView = viewfinder.internalFindViewById(2131296786);
        scanButton = (Button)viewfinder.internalFindViewById(2131296374);
        qrImage = (ImageView)viewfinder.internalFindViewById(2131296512);
        codeInput = (EditText)viewfinder.internalFindViewById(2131296491);
        submitButton = (Button)viewfinder.internalFindViewById(2131296365);
        View actionTwoView = viewfinder.internalFindViewById(2131296787);
        View actionThreeView = viewfinder.internalFindViewById(2131296788);
        View clearView = viewfinder.internalFindViewById(2131296375);
        // Each listener only forwards the click to a base method, and a view that is absent gets
        // no listener.
        if(overlayView != null)
            overlayView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeActionOne();
                }
            });
        if(actionTwoView != null)
            actionTwoView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeActionTwo();
                }
            });
        if(actionThreeView != null)
            actionThreeView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    homeActionThree();
                }
            });
        if(clearView != null)
            clearView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearCodeInput();
                }
            });
        if(scanButton != null)
            scanButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onScanClick();
                }
            });
        if(submitButton != null)
            submitButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSubmitClick();
                }
            });
        // Runs only after every field is bound, because initPickupPage uses codeInput, scanButton
        // and submitButton directly.
        refreshStatusView();
        initPickupPage();
    }

    @Override
    protected void showNoticeWithVideo(String notice, boolean canCancel) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showNoticeWithVideo(notice, canCancel);
        } else
        {
            // The parameters are not final, so they are copied into final locals that the
            // anonymous Runnable can capture.
            final String str = notice;
        	final boolean canCancelF = canCancel;
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showNoticeWithVideo(str, canCancelF);
                }
            }, 0L);
        }
    }

    @Override
    void showQrCode(final String content) {
        // loadBarCode runs in the background and calls this, so the QR bitmap is set by the posted
        // Runnable. The base method reads qrImage's height only at that time.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showQrCode(content);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showQrCode(content);
                }
            }, 0L);
        }
    }

    @Override
    void showHeaderText(final String str) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showHeaderText(str);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showHeaderText(str);
                }
            }, 0L);
        }
    }

    @Override
    protected void showDialogText(final CharSequence str, final DialogCallback callback) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showDialogText(str, callback);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showDialogText(str, callback);
                }
            }, 0L);
        }
    }

    @Override
    protected void switchFragment(final BaseFragment fragment) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.switchFragment(fragment);
        } else
        {
        	UiThreadExecutor.runTask("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.switchFragment(fragment);
                }
            }, 0L);
        }
    }

    private final Map<Class<?>, Object> beans_;

    @Override
    public <T> T getBean(Class<T> key) {
        // Class.cast returns null for a missing key and throws ClassCastException if the stored
        // value is not of the key's type.
        return key.cast(beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A later put for the same class replaces the earlier value.
        beans_.put(key, value);
    }
}
