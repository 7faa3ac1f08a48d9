package com.daldavo.locker.ui;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.Machine;

import java.util.HashMap;
import java.util.Map;
import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.androidannotations.api.bean.BeanHolder;

/**
 * Binds the views of the pickup waiting screen and runs the inherited actions
 * either on the UI thread or on the background executor.
 */
public final class FragLockScreen extends PickupWaitingFragment implements BeanHolder, HasViews, OnViewChangedListener {
   private View rootView;
   private final OnViewChangedNotifier viewBinder = new OnViewChangedNotifier();

   public FragLockScreen() {
      new HashMap<>();
   }

   @Override
   protected void tickCountdown() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("time_count_down", 1000L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.tickCountdown();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void showTemperatures() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showTemperatures();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showTemperatures();
         }
      }, 0L);
   }

   @Override
   void saveStateAsync() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.saveStateAsync();
         }
      }, 0L);
   }

   @Override
   void onIdleTimeout() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 120000L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.onIdleTimeout();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void refreshState() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.refreshState();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.refreshState();
         }
      }, 0L);
   }

   @Override
   void cancelOnPause() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.cancelOnPause();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewBinder);
      registerViewListener(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      rootView = super.onCreateView(inflater, container, savedInstanceState);
      if (rootView == null) {
         rootView = inflater.inflate(2131492952, container, false);
      }
      return rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      rootView = null;
      headerText = null;
      noticeText = null;
      overlayView = null;
      buttonOne = null;
      buttonTwo = null;
      buttonThree = null;
      buttonFour = null;
      buttonFive = null;
      buttonSix = null;
      buttonSeven = null;
      buttonEight = null;
      titleText = null;
      imageView = null;
      frameLayout = null;
      viewY = null;
      viewZ = null;
      textA = null;
      imageB = null;
      textC = null;
      viewD = null;
      viewE = null;
      editF = null;
      editG = null;
      imageH = null;
      viewI = null;
      editJ = null;
      listK = null;
      buttonL = null;
      buttonM = null;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      viewBinder.notifyViewChanged(this);
   }

   @Override
   void onResumeTask() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.onResumeTask();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   public void startCheck() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.startCheck();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void hideKeyboard() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.hideKeyboard();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.hideKeyboard();
         }
      }, 0L);
   }

   @Override
   void showKeyboard() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showKeyboard();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showKeyboard();
         }
      }, 0L);
   }

   @Override
   void scheduleReset() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_reset", 60000L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.scheduleReset();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void onSubmit() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.onSubmit();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   public void onLeave() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.onLeave();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.onLeave();
         }
      }, 0L);
   }

   @Override
   void showLoading() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showLoading();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showLoading();
         }
      }, 0L);
   }

   @Override
   void showLoadingIfResumed() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 5000L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.showLoadingIfResumed();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void refreshTemperatures() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.refreshTemperatures();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void refreshAll() {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("cancel_when_frag_paused", 10000L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.refreshAll();
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void showHint(int hint) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHint(hint);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showHint(hint);
         }
      }, 0L);
   }

   @Override
   protected void startCountdown(int duration) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.startCountdown(duration);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.startCountdown(duration);
         }
      }, 0L);
   }

   @Override
   protected void showErrorResource(int message) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showErrorResource(message);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showErrorResource(message);
         }
      }, 0L);
   }

   @Override
   void showMessage(String msg) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showMessage(msg);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showMessage(msg);
         }
      }, 0L);
   }

   @Override
   protected void setWaitingColor(int selectColor) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("fragwaiting_color", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.setWaitingColor(selectColor);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   protected void dismissDialog() {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.dismissDialog();
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.dismissDialog();
         }
      }, 0L);
   }

   @Override
   void setTitle(String title) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.setTitle(title);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.setTitle(title);
         }
      }, 0L);
   }

   @Override
   void setTextRes(int resId) {
      BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
         @Override
         public void execute() {
            try {
               FragLockScreen.super.setTextRes(resId);
            } catch (Throwable e) {
               Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
            }
         }
      });
   }

   @Override
   void setTextValue(String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.setTextValue(text);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.setTextValue(text);
         }
      }, 0L);
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      return (T) (this.rootView == null ? null : this.rootView.findViewById(id));
   }

   @Override
   void showNoticeText(String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showNoticeText(text);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showNoticeText(text);
         }
      }, 0L);
   }

   private void registerViewListener(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
   }

   @Override
   void onChannelSelected(Channel channel) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.onChannelSelected(channel);
         }
      }, 0L);
   }

   @Override
   public void onViewChanged(HasViews finder) {
      this.headerText = finder.internalFindViewById(2131296746);
      this.noticeText = finder.internalFindViewById(2131296763);
      this.overlayView = finder.internalFindViewById(2131296786);
      this.buttonOne = finder.internalFindViewById(2131296346);
      this.buttonTwo = finder.internalFindViewById(2131296347);
      this.buttonThree = finder.internalFindViewById(2131296377);
      this.buttonFour = finder.internalFindViewById(2131296378);
      this.buttonFive = finder.internalFindViewById(2131296358);
      this.buttonSix = finder.internalFindViewById(2131296354);
      this.buttonSeven = finder.internalFindViewById(2131296381);
      this.buttonEight = finder.internalFindViewById(2131296382);
      this.titleText = finder.internalFindViewById(2131296778);
      this.imageView = finder.internalFindViewById(2131296516);
      this.frameLayout = finder.internalFindViewById(2131296486);
      this.viewY = finder.internalFindViewById(2131296561);
      this.viewZ = finder.internalFindViewById(2131296562);
      this.textA = finder.internalFindViewById(2131296762);
      this.imageB = finder.internalFindViewById(2131296578);
      this.textC = finder.internalFindViewById(2131296773);
      this.viewD = finder.internalFindViewById(2131296489);
      this.viewE = finder.internalFindViewById(2131296490);
      this.editF = finder.internalFindViewById(2131296492);
      this.editG = finder.internalFindViewById(2131296491);
      this.imageH = finder.internalFindViewById(2131296512);
      this.viewI = finder.internalFindViewById(2131296672);
      this.editJ = finder.internalFindViewById(2131296664);
      this.listK = finder.internalFindViewById(2131296553);
      this.buttonL = finder.internalFindViewById(2131296380);
      this.buttonM = finder.internalFindViewById(2131296379);
      View actionTwoView = finder.internalFindViewById(2131296787);
      View actionThreeView = finder.internalFindViewById(2131296788);
      View sixClickView = finder.internalFindViewById(2131296663);
      View nineClickView = finder.internalFindViewById(2131296505);
      if(this.overlayView != null) {
         this.overlayView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.homeActionOne();
            }
         });
      }

      if(actionTwoView != null) {
         actionTwoView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.homeActionTwo();
            }
         });
      }

      if(actionThreeView != null) {
         actionThreeView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.homeActionThree();
            }
         });
      }

      if(this.buttonSix != null) {
         this.buttonSix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onSubmitSafe();
            }
         });
      }

      if(this.buttonOne != null) {
         this.buttonOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onOneClick();
            }
         });
         this.buttonOne.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
               FragLockScreen.this.onLongOne();
               return true;
            }
         });
      }

      if(this.buttonTwo != null) {
         this.buttonTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onOneClick();
            }
         });
         this.buttonTwo.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
               FragLockScreen.this.onLongOne();
               return true;
            }
         });
      }

      if(this.buttonSeven != null) {
         this.buttonSeven.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onSevenClick();
            }
         });
      }

      if(this.buttonEight != null) {
         this.buttonEight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onSevenClick();
            }
         });
      }

      if(this.buttonThree != null) {
         this.buttonThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onThreeClick();
            }
         });
         this.buttonThree.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
               FragLockScreen.this.onLongThree();
               return true;
            }
         });
      }

      if(this.buttonFour != null) {
         this.buttonFour.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onThreeClick();
            }
         });
         this.buttonFour.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
               FragLockScreen.this.onLongThree();
               return true;
            }
         });
      }

      if(this.buttonL != null) {
         this.buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onFourClick();
            }
         });
      }

      if(this.buttonM != null) {
         this.buttonM.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onFourClick();
            }
         });
      }

      if(this.buttonFive != null) {
         this.buttonFive.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onFiveClick();
            }
         });
      }

      if(sixClickView != null) {
         sixClickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onSixClick();
            }
         });
      }

      if(this.textA != null) {
         this.textA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onEightClick();
            }
         });
      }

      if(nineClickView != null) {
         nineClickView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onNineClick();
            }
         });
      }

      if(this.imageB != null) {
         this.imageB.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               FragLockScreen.this.onTenClick();
            }
         });
      }

      // views are bound; run the inherited view setup
      this.setupBaseViews();
      this.setupViews();
   }

   @Override
   void showHeaderText(String text) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showHeaderText(text);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showHeaderText(text);
         }
      }, 0L);
   }

   @Override
   protected void setVideoControl(boolean dismiss) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.setVideoControl(dismiss);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.setVideoControl(dismiss);
         }
      }, 0L);
   }

   @Override
   protected void showDialogText(CharSequence text, BaseFragment.DialogCallback callback) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showDialogText(text, callback);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showDialogText(text, callback);
         }
      }, 0L);
   }

   @Override
   protected void showErrorDialog(String message, String canceltext, String confirmText,
                                  BaseFragment.DialogCallback callback) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.showErrorDialog(message, canceltext, confirmText, callback);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.showErrorDialog(message, canceltext, confirmText, callback);
         }
      }, 0L);
   }

   @Override
   protected void switchFragment(BaseFragment frag) {
      if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
         super.switchFragment(frag);
         return;
      }
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.switchFragment(frag);
         }
      }, 0L);
   }

   @Override
   void onMachineLoaded(Machine machine) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            FragLockScreen.super.onMachineLoaded(machine);
         }
      }, 1000L);
   }

   private final Map<Class<?>, Object> beans_ = new HashMap<>();

   @Override
   public <T> T getBean(Class<T> key) {
      return key.cast(beans_.get(key));
   }

   @Override
   public <T> void putBean(Class<T> key, T value) {
      beans_.put(key, value);
   }
}
