/*
 * Connects DeliverPrivacyNoticeFragment to its layout and to the threading of the
 * AndroidAnnotations runtime. During onCreate it registers itself with its own
 * OnViewChangedNotifier. When onViewCreated fires that notifier, onViewChanged looks up the view
 * fields and click targets by id, attaches listeners, then calls refreshStatusView and afterViews.
 * Display methods can be called from any thread and are moved onto the main thread when needed.
 * Refresh, countdown and loading-check methods run as BackgroundExecutor tasks, some delayed and
 * some tagged with an id. View fields are cleared in onDestroyView, so later code sees null
 * instead of a detached view.
 */
package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

public final class PickupCodeFragment2 extends DeliverPrivacyNoticeFragment implements BeanHolder, HasViews, OnViewChangedListener {
   private View rootView;
   /**
    * This notifier belongs to this fragment. onCreate makes it the current notifier so
    * registerViewListener attaches to it, and onViewCreated fires it.
    */
   private final OnViewChangedNotifier viewInjector = new OnViewChangedNotifier();

   public PickupCodeFragment2() {
      // The bean map is created here because its field declaration further down has no
      // initializer. getBean and putBean read and write it keyed by class.
      beans_ = new HashMap<>();
   }

   @Override
   protected void tickCountdown() {
      // Runs the superclass tick on a background thread about 1000 ms after the call, under the id
      // "time_count_down", so BackgroundExecutor.cancelAll with that id can drop a pending tick.
      // Any Throwable goes to the default uncaught-exception handler rather than being lost on the
      // executor thread.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
         @Override
         public void execute() {
            try {
               PickupCodeFragment2.super.tickCountdown();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void showTemperatures() {
      // When already on the main thread the call is made directly and finishes before returning.
      // Otherwise it is posted to the main thread with no delay, because view changes must happen
      // there.
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showTemperatures();
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupCodeFragment2.super.showTemperatures();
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
               PickupCodeFragment2.super.showLoading();
            }
         }, 0L);
      }

   }

   @Override
   void showLoadingIfResumed() {
      // The superclass check runs on a background thread five seconds after the call, not at once.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
         @Override
         public void execute() {
            try {
               PickupCodeFragment2.super.showLoadingIfResumed();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void refreshTemperatures() {
      // The task has no delay but carries the id "cancel_when_frag_paused", which lets
      // BackgroundExecutor.cancelAll remove every pending refresh with that id in one call.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
         @Override
         public void execute() {
            try {
               PickupCodeFragment2.super.refreshTemperatures();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   void refreshAll() {
      // Uses the same id as refreshTemperatures but waits 10000 ms, so a full refresh starts ten
      // seconds after the call and can be cancelled in the same group.
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
         @Override
         public void execute() {
            try {
               PickupCodeFragment2.super.refreshAll();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }

         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // replaceNotifier makes viewInjector the current static notifier and returns the old one.
      // Registering between the swap and the restore binds this listener to viewInjector only.
      // Restoring after super.onCreate leaves the global notifier as it was for other components.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.viewInjector);
      this.registerViewListener(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The superclass may supply the view itself; the fixed layout is inflated only when it
      // returns null. rootView is kept because internalFindViewById searches it.
      this.rootView = super.onCreateView(inflater, container, savedInstanceState);
      if (this.rootView == null) {
         this.rootView = inflater.inflate(2131492934, container, false);
      }

      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      // Clearing the view fields after the view is destroyed drops references to the old
      // hierarchy. The fragment instance can live on and get a new view from a later onCreateView.
      super.onDestroyView();
      this.rootView = null;
      this.headerText = null;
      this.noticeText = null;
      this.overlayView = null;
      this.codeText = null;
      this.phoneText = null;
      this.privacyPhoneText = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The notifier is fired only once rootView is set, since every lookup goes through
      // internalFindViewById and would return null before that.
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
               PickupCodeFragment2.super.showHint(hint);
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
               PickupCodeFragment2.super.startCountdown(seconds);
            }
         }, 0L);
      }

   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // Returns null before onCreateView and after onDestroyView, so callers must allow for a
      // missing view.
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
               PickupCodeFragment2.super.showNoticeText(text);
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
               PickupCodeFragment2.super.dismissDialog();
            }
         }, 0L);
      }

   }

   /**
    * Registers with whichever notifier is current, so it must be called while viewInjector is
    * swapped in.
    */
   private void registerViewListener(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Each lookup returns null when the layout has no view with that id. Results are cast to the
      // field types, so a layout with a different widget under an id fails here with
      // ClassCastException.
      this.headerText = (TextView)hasViews.internalFindViewById(2131296746);
      this.noticeText = (TextView)hasViews.internalFindViewById(2131296763);
      this.overlayView = hasViews.internalFindViewById(2131296786);
      this.codeText = (TextView)hasViews.internalFindViewById(2131296766);
      this.phoneText = (TextView)hasViews.internalFindViewById(2131296779);
      this.privacyPhoneText = (TextView)hasViews.internalFindViewById(2131296768);
      View actionTwoView = hasViews.internalFindViewById(2131296787);
      View actionThreeView = hasViews.internalFindViewById(2131296788);
      View confirmView = hasViews.internalFindViewById(2131296350);
      View closeView = hasViews.internalFindViewById(2131296323);
      // Listeners go only on views that exist. The overlay and the two action views lead to
      // homeActionOne, homeActionTwo and homeActionThree, and the confirm and close views lead to
      // onConfirmClick and onCloseClick.
      if (this.overlayView != null) {
         this.overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupCodeFragment2.this.homeActionOne();
            }
         });
      }

      if (actionTwoView != null) {
         actionTwoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupCodeFragment2.this.homeActionTwo();
            }
         });
      }

      if (actionThreeView != null) {
         actionThreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupCodeFragment2.this.homeActionThree();
            }
         });
      }

      if (confirmView != null) {
         confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupCodeFragment2.this.onConfirmClick();
            }
         });
      }

      if (closeView != null) {
         closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               PickupCodeFragment2.this.onCloseClick();
            }
         });
      }

      // These run last, so refreshStatusView and afterViews see every field and listener already
      // bound.
      this.refreshStatusView();
      this.afterViews();
   }

   @Override
   void showHeaderText(final String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHeaderText(text);
      } else {
         UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
               PickupCodeFragment2.super.showHeaderText(text);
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
               PickupCodeFragment2.super.showHintWithVideo(hint, withVideo);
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
               PickupCodeFragment2.super.showDialogText(text, callback);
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
               PickupCodeFragment2.super.switchFragment(fragment);
            }
         }, 0L);
      }

   }

   private final Map<Class<?>, Object> beans_;

   @Override
   public <T> T getBean(Class<T> key) {
      // Class.cast returns null for a null value, so a key that was never stored yields null
      // rather than an exception.
      return key.cast(beans_.get(key));
   }

   @Override
   public <T> void putBean(Class<T> key, T value) {
      beans_.put(key, value);
   }
}
