/*
 * Connects RemoteOpenFragment to its layout and to the threading of the AndroidAnnotations
 * runtime. onCreate registers the fragment with its own OnViewChangedNotifier, and onViewCreated
 * fires that notifier. onViewChanged then fills the header, notice, overlay, info, action button
 * and message fields, wires the clicks, refreshes the status view and dismisses the loading
 * indicator. Display methods are forwarded to the main thread when called from elsewhere.
 * Countdown, refresh, loading-check and service-phone loading are pushed onto BackgroundExecutor
 * tasks. onDestroyView clears the view fields so nothing holds the destroyed hierarchy.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

public final class PickupStatusFragment extends RemoteOpenFragment implements BeanHolder, HasViews, OnViewChangedListener {
   private View rootView;
   /**
    * This notifier exists only for this fragment. It receives the registration made in onCreate
    * and is fired from onViewCreated.
    */
   private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

   public PickupStatusFragment() {
      // The bean map is created in the constructor because its field is declared final without an
      // initializer. It is keyed by class and used only through getBean and putBean.
      beans_ = new HashMap<>();
   }

   @Override
   protected void tickCountdown() {
      // Each call schedules one superclass tick on a background thread after 1000 ms, under the id
      // "time_count_down", which BackgroundExecutor.cancelAll can use to remove pending ticks.
      // Throwables are passed to the default uncaught-exception handler so a failure on the
      // executor thread is reported.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
         @Override
         public void execute() {
            try {
               PickupStatusFragment.super.tickCountdown();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void showTemperatures() {
      // The thread check avoids posting when the caller is already on the main thread. A call from
      // any other thread is posted there with zero delay, since views may only be touched on the
      // main thread.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showTemperatures();
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showTemperatures();
            }
         }, 0L);
      }

   }

   @Override
   void loadServicePhone() {
      // Runs the superclass load at once on a background thread with no id, so it cannot be
      // cancelled by id. A failure is routed to the default uncaught-exception handler.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               PickupStatusFragment.super.loadServicePhone();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void showLoading() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showLoading();
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showLoading();
            }
         }, 0L);
      }

   }

   @Override
   void showLoadingIfResumed() {
      // The superclass check is deferred by 5000 ms on a background thread, so it runs five
      // seconds after this call instead of immediately.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
         @Override
         public void execute() {
            try {
               PickupStatusFragment.super.showLoadingIfResumed();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void refreshTemperatures() {
      // Starts right away but is tagged "cancel_when_frag_paused", so a
      // BackgroundExecutor.cancelAll with that id can cancel it while still pending.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
         @Override
         public void execute() {
            try {
               PickupStatusFragment.super.refreshTemperatures();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void refreshAll() {
      // Shares the "cancel_when_frag_paused" id with refreshTemperatures but is delayed 10000 ms,
      // so the full refresh begins ten seconds after the call.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
         @Override
         public void execute() {
            try {
               PickupStatusFragment.super.refreshAll();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The static notifier is swapped for viewInjector so the registration below lands on it. It
      // is restored after super.onCreate, so only this fragment's listener is attached to
      // viewInjector and other components keep the previous notifier.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      this.registerViewListener(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A view returned by the superclass takes precedence. The fragment's own layout is inflated
      // only when that result is null, and rootView is kept for internalFindViewById.
      this.rootView = super.onCreateView(inflater, container, savedInstanceState);
      if (this.rootView == null) {
         this.rootView = inflater.inflate(2131492948, container, false);
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      // The view fields are nulled after the superclass teardown, so the fragment keeps no
      // reference to the destroyed hierarchy if it lives on and later gets a new view.
      super.onDestroyView();
      this.rootView = null;
      this.headerText = null;
      this.noticeText = null;
      this.overlayView = null;
      this.infoText = null;
      this.actionButton = null;
      this.messageText = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Firing the notifier here, after rootView exists, is what makes the lookups in
      // onViewChanged find views. Fired earlier, every lookup would get null.
      this.viewInjector.notifyViewChanged(this);
   }

   @Override
   void showHint(final int hint) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHint(hint);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showHint(hint);
            }
         }, 0L);
      }

   }

   @Override
   protected void startCountdown(final int seconds) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.startCountdown(seconds);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.startCountdown(seconds);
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
               PickupStatusFragment.super.dismissDialog();
            }
         }, 0L);
      }

   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // Yields null while no view exists, that is before onCreateView or after onDestroyView.
      return this.rootView == null ? null : this.rootView.findViewById(id);
   }

   @Override
   void showNoticeText(final String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showNoticeText(text);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showNoticeText(text);
            }
         }, 0L);
      }

   }

   private void registerViewListener(Bundle savedInstanceState) {
      // Attaches to the notifier that is current at call time, so it only reaches viewInjector
      // when called inside the swap in onCreate.
      OnViewChangedNotifier.registerOnViewChangedListener(this);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Any lookup may return null if the layout lacks that id. The casts to TextView and Button
      // throw ClassCastException if a different widget type sits under the id.
      this.headerText = (TextView)hasViews.internalFindViewById(2131296746);
      this.noticeText = (TextView)hasViews.internalFindViewById(2131296763);
      this.overlayView = hasViews.internalFindViewById(2131296786);
      this.infoText = (TextView)hasViews.internalFindViewById(2131296759);
      this.actionButton = (Button)hasViews.internalFindViewById(2131296326);
      this.messageText = (TextView)hasViews.internalFindViewById(2131296771);
      View actionTwoView = hasViews.internalFindViewById(2131296787);
      View actionThreeView = hasViews.internalFindViewById(2131296788);
      // Clicks are wired only on views that were found. The overlay and the two action views lead
      // to homeActionOne, homeActionTwo and homeActionThree, and the action button leads to
      // returnHome.
      if (this.overlayView != null) {
         this.overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupStatusFragment.this.homeActionOne();
            }
         });
      }

      if (actionTwoView != null) {
         actionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupStatusFragment.this.homeActionTwo();
            }
         });
      }

      if (actionThreeView != null) {
         actionThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupStatusFragment.this.homeActionThree();
            }
         });
      }

      if (this.actionButton != null) {
         this.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupStatusFragment.this.returnHome();
            }
         });
      }

      // The status view is refreshed only after all fields and listeners are in place, and then
      // the loading indicator is dismissed.
      this.refreshStatusView();
      this.dismissLoading();
   }

   @Override
   void showMessage(final String message) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         // Same thread rule as the other display methods: run directly on the main thread,
         // otherwise post there with no delay.
         super.showMessage(message);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showMessage(message);
            }
         }, 0L);
      }

   }

   @Override
   void showHeaderText(final String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHeaderText(text);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showHeaderText(text);
            }
         }, 0L);
      }

   }

   @Override
   protected void showHintWithVideo(final int hint, final boolean withVideo) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHintWithVideo(hint, withVideo);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showHintWithVideo(hint, withVideo);
            }
         }, 0L);
      }

   }

   @Override
   protected void showDialogText(final CharSequence text, final BaseFragment.DialogCallback callback) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showDialogText(text, callback);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showDialogText(text, callback);
            }
         }, 0L);
      }

   }

   @Override
   protected void switchFragment(final BaseFragment fragment) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.switchFragment(fragment);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.switchFragment(fragment);
            }
         }, 0L);
      }

   }

   @Override
   void showInfo(final String info, final String detail) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         // Both strings are passed unchanged to the superclass on the main thread. When called
         // from another thread the display happens later, after this method has already returned.
         super.showInfo(info, detail);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupStatusFragment.super.showInfo(info, detail);
            }
         }, 0L);
      }

   }

   private final Map<Class<?>, Object> beans_;

   @Override
   public <T> T getBean(Class<T> key) {
      // Returns null when nothing was stored under the key, because Class.cast passes null
      // through.
      return key.cast(beans_.get(key));
   }

   @Override
   public <T> void putBean(Class<T> key, T value) {
      beans_.put(key, value);
   }
}
