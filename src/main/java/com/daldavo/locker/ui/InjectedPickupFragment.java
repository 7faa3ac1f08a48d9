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

/**
 * Binds views by id and overrides base methods so each call is routed. Some go through m.a.a.a.a
 * with a tag and a millisecond value; others run at once only when already on the main thread.
 */
public final class InjectedPickupFragment extends PickupFragment2 implements m.a.a.c.a, m.a.a.d.a, m.a.a.d.b_2 
{
    private View rootView;
    private final m.a.a.d.c_2 viewChangeHelper = new m.a.a.d.c_2();

    public InjectedPickupFragment() {
        new HashMap<>();
    }

    @Override
    protected void tickCountdown() {
    	// A failure in the wrapped call is passed to the default uncaught exception handler rather
    	// than swallowed; every wrapper below does the same.
    	m.a.a.a.a(new m.a.a.a.b_2("time_count_down", 1000L, "") {
            @Override
            public void a() {
                try {
                    InjectedPickupFragment.super.tickCountdown();
                } catch(Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    void showTemperatures() {
        // Views may only be touched on the main thread. There the base method runs at once; from
        // any other thread the call is wrapped in a Runnable for m.a.a.b_2.a.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showTemperatures();
        } else
        {
        	m.a.a.b_2.a("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showTemperatures();
                }
            }, 0L);
        }
    }

    @Override
    void checkPickupCode() {
    	// onSubmitClick and the auto-submit watcher reach this override by virtual dispatch, so
    	// every code check goes through the wrapper.
    	m.a.a.a.a(new m.a.a.a.b_2("", 0L, "") {
            @Override
            public void a() {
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
    	m.a.a.a.a(new m.a.a.a.b_2("", 0L, "") {
            @Override
            public void a() {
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
    	m.a.a.a.a(new m.a.a.a.b_2("", 0L, "") {
            @Override
            public void a() {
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
    	// The base pollChannel calls pollChannel() after each failed or unconfirmed attempt. That
    	// call lands here, so every retry is submitted anew with this tag and 2000 ms.
    	m.a.a.a.a(new m.a.a.a.b_2("cancel_when_frag_paused", 2000L, "") {
            @Override
            public void a() {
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
    	m.a.a.a.a(new m.a.a.a.b_2("cancel_when_frag_paused", 10000L, "") {
            @Override
            public void a() {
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
        // The value returned by the first static call is passed back after super.onCreate, pairing
        // the two calls around this fragment's creation. The listener is registered before
        // super.onCreate runs.
        m.a.a.d.c_2 viewchangehelper = m.a.a.d.c_2.a(viewChangeHelper);
        registerViewListener(bundle);
        super.onCreate(bundle);
        m.a.a.d.c_2.a(viewchangehelper);
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        // Falls back to inflating layout 2131492939 when the base class returns no view.
        rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(rootView == null)
            rootView = layoutinflater.inflate(2131492939, viewgroup, false);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, then every bound view is dropped. Code that runs later
        // must not assume these fields are set.
        super.onDestroyView();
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
        // This fragment serves as the view finder through a(int), so onCreateView must already
        // have set rootView.
        viewChangeHelper.a(this);
    }

    @Override
    void showLoading() {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showLoading();
        } else
        {
        	m.a.a.b_2.a("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showLoading();
                }
            }, 0L);
        }
    }

    @Override
    void showLoadingIfResumed() {
    	m.a.a.a.a(new m.a.a.a.b_2("", 5000L, "") {
            @Override
            public void a() {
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
    	m.a.a.a.a(new m.a.a.a.b_2("cancel_when_frag_paused", 0L, "") {
            @Override
            public void a() {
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
        	m.a.a.b_2.a("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showHint(res);
                }
            }, 0L);
        }
    }

    @Override
    protected void startCountdown(final int seconds) {
        // Same main-thread rule as showTemperatures; initPickupPage calls this.
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.startCountdown(seconds);
        } else
        {
        	m.a.a.b_2.a("", new Runnable() {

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
        	m.a.a.b_2.a("", new Runnable() {

                @Override
                public void run() {
                    InjectedPickupFragment.super.showErrorResource(res);
                }
            }, 0L);
        }
    }

    @Override
    public <T extends View> T a(int i) {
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
            m.a.a.b_2.a("", new Runnable() {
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
        	m.a.a.b_2.a("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.dismissDialog();
                }
            }, 0L);
        }
    }

    private void registerViewListener(Bundle bundle) {
        m.a.a.d.c_2.registerOnViewChangedListener(this);
    }
    
    @Override
    public void a(m.a.a.d.a viewfinder) {
        // Fields are bound before initPickupPage, which uses codeInput, scanButton and
        // submitButton without null checks. Listeners are set only on views the layout actually
        // has.
        headerText = (TextView)viewfinder.a(2131296746);
        noticeText = (TextView)viewfinder.a(2131296763);
        overlayView = viewfinder.a(2131296786);
        scanButton = (Button)viewfinder.a(2131296374);
        qrImage = (ImageView)viewfinder.a(2131296512);
        codeInput = (EditText)viewfinder.a(2131296491);
        submitButton = (Button)viewfinder.a(2131296365);
        View actionTwoView = viewfinder.a(2131296787);
        View actionThreeView = viewfinder.a(2131296788);
        View clearView = viewfinder.a(2131296375);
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
            // Copied into final locals so the Runnable can capture them.
            final String str = notice;
        	final boolean canCancelF = canCancel;
        	m.a.a.b_2.a("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.showNoticeWithVideo(str, canCancelF);
                }
            }, 0L);
        }
    }

    @Override
    void showQrCode(final String content) {
        if(Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            super.showQrCode(content);
        } else
        {
        	m.a.a.b_2.a("", new Runnable() {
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
        	m.a.a.b_2.a("", new Runnable() {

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
        	m.a.a.b_2.a("", new Runnable() {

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
        	m.a.a.b_2.a("", new Runnable() {
                @Override
                public void run() {
                    InjectedPickupFragment.super.switchFragment(fragment);
                }
            }, 0L);
        }
    }
}
