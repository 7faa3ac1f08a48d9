/*
 * Home screen of the locker. It sets up the number keyboards, one of three input layouts, a
 * lock-screen overlay, a bar code refreshed every minute, a parcel search list and an hourly
 * server check-in. Typed or scanned codes are reformatted by formatInput and deduplicated by
 * shouldProcess. When complete, they go to face verification or to dismissLoading, which posts one
 * CodeQueryTask to a private HandlerThread guarded by checkRunning. Results come back through
 * checkExpiredAndOpen or showPickupAgreementDialog, which pick the next screen. onStart starts the
 * check-in Timer; onStop stops it and the HandlerThread.
 */
package com.daldavo.locker.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.RequiresApi;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavo.api.ServerClient;
import com.daldavo.dispatch.MqttConnection;
import com.daldavo.inbound.AbnormalOutboundThread;
import com.daldavo.inbound.InboundDispatcher;
import com.daldavo.inbound.InboundRetryThread;
import com.daldavo.inbound.NetTestThread;
import com.daldavo.inbound.OnlineReporterThread;
import com.daldavo.inbound.OutboundThread;
import com.daldavo.inbound.ThirdAccountSyncThread;
import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.devicetest.adapter.PackageAdapter;
import com.daldavo.locker.ui.events.CommunalAdapter2ListEvent;
import com.daldavo.locker.ui.events.EventServerConnection;
import com.daldavo.locker.ui.events.EventStartCamera;
import com.daldavo.locker.ui.events.EventTakePhoto;
import com.daldavo.locker.ui.events.EventUpLog;
import com.daldavo.locker.ui.events.EventVerfyUserIDPassed;
import com.daldavo.locker.ui.views.NumberKeyboardController;
import com.daldavo.locker.ui.views.SearchKeyBoard;
import com.daldavo.locker.ui.views.ServiceAgreementDialog;
import com.daldavo.oneserver.data.BaseResponse;
import com.daldavo.oneserver.data.Channel;
import com.daldavo.oneserver.data.ExpiredPrice;
import com.daldavo.oneserver.data.GetBarCode;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.oneserver.data.MachineCheckinResponse;
import com.daldavo.oneserver.data.SearchKDResponse;
import com.daldavo.storage.AssetCopier;
import com.daldavo.util.AndroidButtonPressed;
import com.daldavo.util.AndroidUtil;
import com.daldavo.util.AppUtil;
import com.daldavo.util.BarCodeUtil;
import com.daldavo.util.FileScanner;
import com.daldavo.util.FileUtils;
import com.daldavo.util.KodoUtils;
import com.daldavo.util.MyImageLoader;
import com.daldavo.util.Mylog;
import com.daldavo.util.RemoteDebug;
import com.daldavo.util.SaveLogHelper;
import com.daldavo.util.StringUtil;
import com.daldavo.util.ThreadPoolManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.androidannotations.api.BackgroundExecutor;

public class PickupWaitingFragment extends BaseFragment {
   TextView machineNameText;
   TextView servicePhoneText;
   ImageView serverStatusIcon;
   android.view.View barCodeInputLayout;
   android.view.View manualInputLayout;
   EditText barCodeInput;
   EditText pickupCodeInput;
   ImageView qrImage;
   Button postPickupButton;
   Button postButton;
   Button modeButton;
   Button manualModeButton;
   Button keyButton1;
   Button keyButton2;
   Button keyButton3;
   Button keyButton4;
   Button keyButton5;
   Button searchSubmitButton;
   TextView noticeText;
   ListView searchListView;
   android.view.View searchLayout;
   EditText searchInput;
   ImageView indexImageView;
   android.widget.FrameLayout lockScreenLayout;
   android.view.View lockOverlayView;
   android.view.View lockTouchView;
   private GestureDetector gestureDetector;
   private PackageAdapter searchAdapter;
   /**
    * Backing list of searchAdapter, which is built on this same object in setupViews. It is
    * changed in place (clear, addAll, setPickup), and the adapter is then notified on the UI
    * thread.
    */
   private List<SearchKDResponse.DataBean> searchResults = new ArrayList();
   private NumberKeyboardController keyboardA;
   private NumberKeyboardController keyboardB;
   private SearchKeyBoard searchKeyBoard;
   /**
    * Set to false for pickup_code_mode 2, which stops the bar-code watcher from submitting codes
    * on its own.
    */
   private boolean codeInputEnabled = false;
   private GetBarCode barCodeInfo;
   private boolean serverOk;
   Timer checkinTimer = null;
   /**
    * Message 1 re-fetches the bar code. fetchBarCode sends it again 60 s after each successful
    * fetch, which forms a one-minute refresh loop; onPause breaks the loop by removing message 1.
    */
   private Handler refreshHandler = new Handler() {
      public void handleMessage(Message msg) {
         super.handleMessage(msg);
         if (msg.what == 1) {
            PickupWaitingFragment.this.fetchBarCode();
         }

      }
   };
   /**
    * Counts check-in runs since setupViews; it is only logged.
    */
   int checkinCount = 0;
   /**
    * Static single-thread scheduler shared by all instances. It runs the MQTT resubscribe steps
    * one second apart.
    */
   private static final ScheduledExecutorService delayExecutor = ThreadPoolManager.scheduled("frag-waiting-delay", 1);
   private HandlerThread handlerThread;
   private Handler handler;
   /**
    * Static single worker shared by all instances. It runs the bar-code fetch, log uploads and the
    * price check after a refused agreement, one at a time and in submission order.
    */
   private static final ExecutorService EXECUTOR = ThreadPoolManager.single("frag-waiting");
   private final AtomicBoolean syncRunning = new AtomicBoolean(false);
   /**
    * lastPickTapMs and lastSearchIndex together throttle onSearchItemClicked.
    */
   private Long lastPickTapMs = Long.valueOf(0L);
   private int lastSearchIndex = -1;
   /**
    * Package-private so that CodeQueryTask's finally block can release it.
    */
   final AtomicBoolean checkRunning = new AtomicBoolean(false);
   /**
    * rapidTapStart and rapidTapCount track the five-tap window of onRapidTap.
    */
   private long rapidTapStart = 0L;
   private int rapidTapCount = 0;
   /**
    * Time of the first tap of a pending double tap; 0 means none is pending.
    */
   private long tapStartMs = 0L;
   /**
    * Last accepted code and its time, used by shouldProcess to drop repeats.
    */
   private String lastPickupCode = "";
   private long lastCodeTime = 0L;
   /**
    * Set while formatInput rewrites a field, so the afterTextChanged fired by its own setText does
    * not format again.
    */
   private boolean pickupWatcherBusy = false;
   private boolean barCodeWatcherBusy = false;
   /**
    * Digit count and text length after the last format of each field. formatInput compares against
    * them to tell a deletion.
    */
   private int pickupLastLength = 0;
   private int pickupLastSelection = 0;
   private int barCodeLastLength = 0;
   private int barCodeLastSelection = 0;
   /**
    * Cursor into logFiles for the upload chain started by uploadLogs.
    */
   private int logUploadIndex;
   private List<File> logFiles;

   /**
    * Applies the lock-screen preference. When it is on, the overlay and touch view are shown, the
    * double-tap detector is wired, and showLockScreen is posted to a later main-loop turn. When it
    * is off, all lock views are hidden and the touch listener is dropped. Both paths cancel
    * background tasks tagged cancel_reset.
    */
   private void refreshLockScreen() {
      if (this.getActivity() != null && this.lockScreenLayout != null) {
         if (MyPreference.getInstance(this.getActivity()).isLockScreenEnabled()) {
            if (this.lockOverlayView != null) {
               this.lockOverlayView.setVisibility(0);
            }

            if (this.lockTouchView != null) {
               this.lockTouchView.setVisibility(0);
               this.setupGestureDetector();
            }

            BackgroundExecutor.cancelAll("cancel_reset", true);
            this.lockScreenLayout.setOnClickListener(null);
            this.lockScreenLayout.setClickable(false);
            // The posted runnable checks attachment and the preference again, because either can
            // change before it runs.
            this.lockScreenLayout.post(() -> {
               if (this.isAdded() && this.getActivity() != null) {
                  if (!MyPreference.getInstance(this.getActivity()).isLockScreenEnabled()) {
                     return;
                  }

                  this.showLockScreen();
               } else {
                  return;
               }
            });
         } else {
            BackgroundExecutor.cancelAll("cancel_reset", true);
            if (this.lockOverlayView != null) {
               this.lockOverlayView.setVisibility(8);
            }

            if (this.lockTouchView != null) {
               this.lockTouchView.setVisibility(8);
               this.lockTouchView.setOnTouchListener(null);
            }

            this.lockScreenLayout.setOnClickListener(null);
            this.lockScreenLayout.setClickable(false);
            this.lockScreenLayout.setVisibility(8);
         }

      }
   }

   /**
    * Joins the app version, the OTA version and the activation prefix with dots. Any failure gives
    * an empty string, so the exit dialog can still be built.
    */
   private String buildVersionString() {
      try {
         return AppUtil.getThisAppVersionCode(this.getActivity()) + "." + AppUtil.getCatOtaVersionCode(this.getActivity()) + "." + ServerClient.getInstance().getActivationPrefix();
      } catch (Throwable e) {
         return "";
      }
   }

   /**
    * Returns null on any failure, so the isXxx helpers below treat an error as the feature being
    * off.
    */
   private Machine getMachineConfig() {
      try {
         return RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
      } catch (Throwable e) {
         Mylog.e(e);
         return null;
      }
   }

   /**
    * Two taps within 600 ms open the exit confirmation. With taps at 1000 ms and 1500 ms the
    * dialog opens; with taps at 1000 ms and 1700 ms the second tap starts a new pair. Resetting
    * tapStartMs to 0 keeps a third quick tap from opening it again.
    */
   private void handleTap() {
      long now = SystemClock.elapsedRealtime();
      if (this.tapStartMs > 0L && now - this.tapStartMs <= 600L) {
         this.tapStartMs = 0L;
         this.showExitConfirm();
      } else {
         this.tapStartMs = now;
      }

   }

   private boolean isBarCodeSupported() {
      Machine machine = this.getMachineConfig();
      return machine != null && machine.get_bar_code_support;
   }

   private boolean isMustVerifyId() {
      Machine machine = this.getMachineConfig();
      return machine != null && machine.must_verify_id;
   }

   /**
    * Mode 2 has no separator. Other modes follow pickup_code_show_separator, which defaults to
    * true, and so does a fragment without an activity.
    */
   private boolean isSeparatorEnabled() {
      if (this.getActivity() == null) {
         return true;
      } else {
         int pickupMode = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("pickup_code_mode", 1);
         return pickupMode == 2 ? false : PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getBoolean("pickup_code_show_separator", true);
      }
   }

   private boolean isPostSupported() {
      Machine machine = this.getMachineConfig();
      return machine != null && machine.enable_post_support;
   }

   /**
    * Drops queued tasks before quitting the looper; a dropped query never reaches CodeQueryTask's
    * finally block, so checkRunning is cleared here. The fields are nulled in finally, even on
    * error, so dismissLoading always builds a fresh thread afterwards.
    */
   private void stopHandlerThread() {
      try {
         if (this.handler != null) {
            this.handler.removeCallbacksAndMessages((Object)null);
            this.checkRunning.set(false);
         }

         if (this.handlerThread != null) {
            // quitSafely needs API 18; older devices fall back to quit.
            if (Build.VERSION.SDK_INT >= 18) {
               this.handlerThread.quitSafely();
            } else {
               this.handlerThread.quit();
            }
         }
      } catch (Throwable e) {
         Mylog.e(e);
      } finally {
         this.handler = null;
         this.handlerThread = null;
      }

   }

   /**
    * onDown returns true so the detector receives the rest of the gesture and can see a double
    * tap, which calls openScreenS. The touch listener returns the detector's result, so a handled
    * touch on lockTouchView is consumed.
    */
   private void setupGestureDetector() {
      if (this.lockTouchView != null && this.getActivity() != null) {
         this.gestureDetector = new GestureDetector(this.getActivity(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
               return true;
            }

            public boolean onDoubleTap(MotionEvent e) {
               PickupWaitingFragment.this.openScreenS();
               return true;
            }
         });
         this.lockTouchView.setOnTouchListener((v, event) -> {
            return this.gestureDetector != null && this.gestureDetector.onTouchEvent(event);
         });
      }

   }

   /**
    * Builds the detail text from the machine id, the version string and Build.FINGERPRINT. A
    * missing machine config throws inside the try and leaves detail empty, so the dialog still
    * opens. AgreementCallback handles its buttons.
    */
   private void showExitConfirm() {
      String detail = "";

      try {
         String machineId = RunTimeData.getIns().getMachineConfigCached(this.getActivity().getApplication()).machine_id;
         String version = this.buildVersionString();
         String finger = Build.FINGERPRINT;
         detail = this.getString(2131624067, new Object[]{machineId, version, finger});
      } catch (Throwable e) {
         Mylog.e(e);
      }

      this.showErrorDialog(this.getString(2131624336), this.getString(2131624028), detail, new AgreementCallback(this));
   }

   /**
    * selected is a one-element array so that the anonymous listeners can write the choice; index 0
    * means sound on. An unchanged choice only shows a toast. A changed one is saved and the device
    * reboots 1.2 s later, since the keyboards receive the setting in setupViews.
    */
   private void showKeyboardSoundDialog() {
      if (this.getActivity() != null) {
         boolean enabled = MyPreference.getInstance(this.getActivity()).isKeyboardVoiceEnabled();
         String[] options = new String[]{"开启", "关闭"};
         final int[] selected = new int[]{enabled ? 0 : 1};
         AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
         builder.setTitle("键盘按键音设置");
         builder.setSingleChoiceItems(options, selected[0], new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               selected[0] = which;
            }
         });
         builder.setNegativeButton("取消", null);
         builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
               boolean newSetting = selected[0] == 0;
               boolean oldSetting = enabled;
               if (newSetting == oldSetting) {
                  Toast.makeText(PickupWaitingFragment.this.getActivity(), "按键音配置未变化", 0).show();
               } else {
                  MyPreference.getInstance(PickupWaitingFragment.this.getActivity()).setKeyboardVoiceEnabled(newSetting);
                  Toast.makeText(PickupWaitingFragment.this.getActivity(), "键盘按键音配置已变更，设备将重启生效", 1).show();
                  (new Handler()).postDelayed(new Runnable() {
                     public void run() {
                        AndroidUtil.reboot();
                     }
                  }, 1200L);
               }

            }
         });
         builder.create().show();
      }
   }

   /**
    * Uploads logFiles[logUploadIndex] on EXECUTOR. getMessage advances the index on each UPLOG
    * MessageEvent and calls back here. Once the index passes the end, the chain stops, clears
    * SaveLogHelper.IS_UPDATA and shows a toast.
    */
   private void uploadNextLog() {
      if (this.logUploadIndex >= this.logFiles.size()) {
         Mylog.d("APP运行日志文件，服务器-本次上传结束！");
         SaveLogHelper.IS_UPDATA = false;
         Toast.makeText(this.getActivity(), "上传结束", 0).show();
      } else {
         final File file = this.logFiles.get(this.logUploadIndex);
         EXECUTOR.execute(new Runnable() {
            public void run() {
               KodoUtils.getInstance().upLoad(3, file.getAbsolutePath(), "device_log/" + file.getName(), false, null, null);
            }
         });
      }
   }

   /**
    * Non-empty input sets MainActivity.captureFlag and empty input clears it. Only 6- or 8-digit
    * codes go on: must_verify_id sends the user to openScreenQ first, and otherwise the query
    * starts at once.
    */
   private void handlePickupInput(String input) {
      if (!TextUtils.isEmpty(input)) {
         MainActivity.captureFlag = true;
         if (input.length() == 8 || input.length() == 6) {
            Mylog.e("有二维码页面-输入的取件码为：" + maskCode(input));
            if (this.isMustVerifyId()) {
               Mylog.e("需要人脸认证");
               this.openScreenQ();
            } else {
               Mylog.e("开始查询快递信息");
               this.dismissLoading();
            }
         }
      } else {
         MainActivity.captureFlag = false;
      }

   }

   /**
    * Synchronized dedupe for the text watchers. The same code within 1200 ms of the last accepted
    * one is dropped. For example, "12345678" accepted at 5000 ms and seen again at 5300 ms is
    * ignored, but passes again at 6300 ms. A different code always passes and restarts the window.
    */
   private synchronized boolean shouldProcess(String code) {
      if (TextUtils.isEmpty(code)) {
         return false;
      } else {
         long now = SystemClock.elapsedRealtime();
         if (TextUtils.equals(this.lastPickupCode, code) && now - this.lastCodeTime < 1200L) {
            return false;
         } else {
            this.lastPickupCode = code;
            this.lastCodeTime = now;
            return true;
         }
      }
   }

   // Pickup codes open lockers, so logs only keep their length
   static String maskCode(String code) {
      return code == null ? "" : code.replaceAll(".", "*");
   }

   /**
    * Starts a pickup-code query on a background HandlerThread. checkRunning allows one query at a
    * time; a trigger while it is set is dropped. It is cleared in CodeQueryTask's finally block,
    * in stopHandlerThread when onStop drops it, or in the catch below if scheduling fails.
    */
   void dismissLoading() {
      try {
         Mylog.e("FragWaiting.checkUserInfo() - 开始查件流程");
         MachineCheckinResponse checkinRes = RunTimeData.getIns().getmLastCheckInres();
         // A cached check-in with pickup disabled stops here, before checkRunning is taken, so
         // nothing has to be released. A null cache counts as enabled.
         if (checkinRes != null && !checkinRes.is_get_enabled) {
            Mylog.e("FragWaiting.checkUserInfo() - 功能不可用");
            this.showErrorResource(2131624088);
            return;
         }

         if (!this.checkRunning.compareAndSet(false, true)) {
            Mylog.e("FragWaiting.checkUserInfo() - 查询进行中，忽略重复触发");
            return;
         }

         Mylog.e("FragWaiting.checkUserInfo() - 展示网络请求弹框");
         this.markResumed();
         // The bar-code field is used only when its layout is visible and the machine supports bar
         // codes; otherwise the manual field is read.
         String pickupCode = this.extractCode(this.barCodeInput);
         boolean barCodeSupport = this.barCodeInputLayout.getVisibility() == 0 && this.isBarCodeSupported();
         if (!barCodeSupport) {
            pickupCode = this.extractCode(this.pickupCodeInput);
         }

         Mylog.e("FragWaiting.checkUserInfo() - 输入取货码: " + maskCode(pickupCode));
         // The thread is rebuilt when onStop has nulled it or it is no longer alive.
         if (this.handler == null || this.handlerThread == null || !this.handlerThread.isAlive()) {
            this.handlerThread = new HandlerThread("check_user_info_thread");
            this.handlerThread.start();
            this.handler = new Handler(this.handlerThread.getLooper());
         }

         boolean hasCapture = false;

         try {
            Machine machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
            // A failed config read counts as no capture.
            hasCapture = machine != null && machine.must_verify_id_only_capture;
         } catch (Throwable e) {
            hasCapture = false;
         }

         Runnable task = new CodeQueryTask(this, pickupCode, barCodeSupport);
         long delayMs;
         // With must_verify_id_only_capture set, the query is posted 200 ms late; otherwise it is
         // posted at once. Both paths first remove anything still queued, so at most one query is
         // pending.
         if (hasCapture) {
            delayMs = 200L;
            Mylog.e("FragWaiting.checkUserInfo() - 后台线程：有抓拍，延迟200ms请求");
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.postDelayed(task, delayMs);
         } else {
            this.handler.removeCallbacksAndMessages((Object)null);
            this.handler.post(task);
         }

      } catch (Throwable e) {
         // No CodeQueryTask will run to clear the flag, so scheduling failures release it here.
         this.checkRunning.set(false);
         RemoteDebug.reportError(AppGlobals.appContext, "FragWaiting.checkUserInfo.schedule", e);
         Mylog.e(e);
         Mylog.e("安排查询任务异常：" + e.getMessage());
         if (this.isVisible() && this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
               public void run() {
                  PickupWaitingFragment.this.markPaused();
               }
            });
         }

         this.showErrorResource(2131624219);
      }
   }

   /**
    * Empties both fields and clears the capture flag; the agreement dialog's timeout uses it.
    */
   void clearInputs() {
      if (this.pickupCodeInput != null) {
         this.pickupCodeInput.setText("");
      }

      if (this.barCodeInput != null) {
         this.barCodeInput.setText("");
      }

      MainActivity.captureFlag = false;
   }

   /**
    * The list is cleared on the calling thread, while the search text and the adapter refresh run
    * on the UI thread.
    */
   void clearSearchResults() {
      this.searchResults.clear();
      if (this.getActivity() != null) {
         this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
               PickupWaitingFragment.this.searchInput.setText("");
               PickupWaitingFragment.this.searchAdapter.notifyDataSetChanged();
            }
         });
      }

   }

   /**
    * Runs on the check-in Timer's thread and is synchronized so overlapping runs do not
    * interleave. It does nothing while the fragment is not visible. A successful response is
    * cached in RunTimeData for the feature checks (dismissLoading, onGetClick, onDeliverClick,
    * onPostClick). A failure or exception clears the cache, and those checks read a null cache as
    * everything enabled.
    */
   synchronized void checkinInternal() {
      Mylog.d("deviceCheckInInternal");
      if (this.isVisible()) {
         try {
            ++this.checkinCount;
            Mylog.d("mCheckinCount=" + this.checkinCount);
            String terminalId = MyPreference.getInstance(this.getActivity()).getTerminalId();
            MachineCheckinResponse res = ServerClient.getInstance().checkinMachine();
            if (res.success()) {
               Mylog.d("Checkin got result!");
               RunTimeData.getIns().setmLastCheckInres(res);
               if (res != null && !res.is_post_enabled) {
                  // the views as they are now: the screen may have let them go before this runs
                  Button post = this.postButton, postPickup = this.postPickupButton;
                  this.getActivity().runOnUiThread(() -> {
                     post.setVisibility(8);
                     postPickup.setVisibility(8);
                  });
               }

               // An unknown terminal is reported and sent to openScreenL, and the notice update
               // below is skipped.
               if (!res.machine_found) {
                  Mylog.e("Server Did not found device " + terminalId);
                  RemoteDebug.reportError(AppGlobals.appContext, "Server Did not found device " + terminalId, new Exception("Server Did not found device"));
                  this.openScreenL();
                  return;
               }

               if (res.show_warning_message) {
                  this.showMessage(res.message_to_show);
               } else {
                  this.hideNotice();
               }
            } else {
               RunTimeData.getIns().setmLastCheckInres((MachineCheckinResponse)null);
            }
         } catch (Throwable e) {
            RunTimeData.getIns().setmLastCheckInres((MachineCheckinResponse)null);
            Mylog.e(e);
            RemoteDebug.reportError(this.getActivity(), "FragWaiting.deviceCheckInInternal", e);
         }
      }

   }

   /**
    * Builds the screen after its views are bound: keyboards with the sound setting, the search
    * adapter, machine info, the index image and workflow state. It then starts the background
    * workers and picks one of three input layouts from the preferences. It ends by applying the
    * lock screen.
    */
   void setupViews() {
      this.checkinCount = 0;
      Mylog.d("doAfterViewsWaiting");
      this.startCountdown(-1);
      this.hideOverlay();
      this.keyboardA = new NumberKeyboardController(this.getActivity(), 2131296586, 2131820548);
      this.keyboardA.registerEditText(2131296491);
      boolean enabled = MyPreference.getInstance(this.getActivity()).isKeyboardVoiceEnabled();
      this.keyboardA.setSoundEnabled(enabled);
      this.keyboardB = new NumberKeyboardController(this.getActivity(), 2131296587, 2131820547);
      this.keyboardB.registerEditText(2131296492);
      this.keyboardB.setSoundEnabled(enabled);
      this.searchKeyBoard = new SearchKeyBoard(this.getActivity(), 2131296671, 2131820545, this);
      this.searchKeyBoard.registerEditText(2131296664);
      this.searchKeyBoard.setSoundEnabled(enabled);
      this.searchAdapter = new PackageAdapter(this.getActivity(), this.searchResults);
      if (this.searchListView != null && this.searchAdapter != null) {
         this.searchListView.setAdapter(this.searchAdapter);
      }

      this.loadMachineInfo();
      this.setVideoControl(true);
      this.loadIndexImage();
      RunTimeData.getIns().setIdInfo(null);
      RunTimeData.getIns().resetDataWhenBackToHome();
      this.showHint(2131230816);
      MachineCheckinResponse Res = RunTimeData.getIns().getmLastCheckInres();
      if (Res != null) {
         if (Res.show_warning_message) {
            this.showMessage(Res.message_to_show);
         } else {
            this.hideNotice();
         }
      }

      // pickup_code_mode 0 means 6-digit codes and mode 1 (the default) 8-digit codes, both
      // submitted automatically. Mode 2 shows the mode button and turns off automatic submission.
      int pickupMode = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("pickup_code_mode", 1);
      if (pickupMode == 2) {
         this.codeInputEnabled = false;
         this.modeButton.setVisibility(0);
         this.barCodeInput.setHint(2131624187);
      } else if (pickupMode == 0) {
         this.codeInputEnabled = true;
         this.modeButton.setVisibility(8);
         this.barCodeInput.setHint(2131624188);
      } else {
         this.codeInputEnabled = true;
         this.modeButton.setVisibility(8);
         this.barCodeInput.setHint(2131624189);
      }

      AndroidButtonPressed.setButtonFocusChanged(this.keyButton1);
      AndroidButtonPressed.setButtonFocusChanged(this.keyButton2);
      AndroidButtonPressed.setButtonFocusChanged(this.keyButton3);
      AndroidButtonPressed.setButtonFocusChanged(this.keyButton4);
      AndroidButtonPressed.setButtonFocusChanged(this.keyButton5);
      AndroidButtonPressed.setButtonFocusChanged(this.postButton);
      AndroidButtonPressed.setButtonFocusChanged(this.postPickupButton);
      RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.WAITING);
      this.markPaused();
      // Each worker is started only when its running flag is clear, so coming back to this screen
      // does not start a second copy from here.
      if (!ThirdAccountSyncThread.running) {
         ThirdAccountSyncThread.launch();
      }

      if (!InboundDispatcher.getInstance().running) {
         InboundDispatcher.launch();
      }

      if (!OutboundThread.getInstance().running) {
         OutboundThread.ensureStarted();
      }

      if (!AbnormalOutboundThread.getInstance().running) {
         AbnormalOutboundThread.ensureStarted();
      }

      if (!InboundRetryThread.getInstance().running) {
         InboundRetryThread.ensureStarted();
      }

      if (!NetTestThread.getInstance().isRunning()) {
         NetTestThread.getInstance().setRunning(true);
         NetTestThread.ensureRunning();
      }

      // Every change in the search box restarts the lock-screen handling in onInputChanged.
      this.searchInput.addTextChangedListener(new TextWatcher() {
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @RequiresApi(
            api = 21
         )
         public void afterTextChanged(Editable s) {
            PickupWaitingFragment.this.onInputChanged();
         }
      });
      // This replaces the WAITING state set above, so the screen stays in UNDER_PICKUP.
      RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.UNDER_PICKUP);
      // Layout priority: the search layout when isShowSearchKDLayout is on, else the bar-code
      // layout when supported, else the manual layout. Only the bar-code branch fetches a bar code
      // and starts the refresh loop.
      if (MyPreference.getInstance(this.getActivity()).isShowSearchKDLayout()) {
         this.searchLayout.setVisibility(0);
         if (this.searchListView != null && this.searchListView.getAdapter() == null && this.searchAdapter != null) {
            this.searchListView.setAdapter(this.searchAdapter);
         }
      } else if (this.isBarCodeSupported()) {
         this.barCodeInput.requestFocus();
         this.barCodeInput.addTextChangedListener(this.resetWatcher);
         this.barCodeInputLayout.setVisibility(0);
         this.manualInputLayout.setVisibility(8);
         this.barCodeInfo = null;
         this.fetchBarCode();
         ServerClient.getInstance().logout();
         this.barCodeInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
               // Formatting runs first, so the digits read next are already capped. Automatic
               // submission needs codeInputEnabled and a full length: 6 digits in mode 0, 8 in
               // mode 1. For example, "1234-5678" in mode 1 submits once through shouldProcess.
               // Mode 2 never completes here.
               PickupWaitingFragment.this.formatInput(PickupWaitingFragment.this.barCodeInput, true);
               PickupWaitingFragment.this.onInputChanged();
               if (PickupWaitingFragment.this.codeInputEnabled) {
                  String code = PickupWaitingFragment.this.extractCode(PickupWaitingFragment.this.barCodeInput);
                  if (TextUtils.isEmpty(code)) {
                     return;
                  }

                  int mode = PreferenceManager.getDefaultSharedPreferences(PickupWaitingFragment.this.getActivity()).getInt("pickup_code_mode", 1);
                  boolean complete = mode == 0 && code.length() == 6 || mode == 1 && code.length() == 8;
                  if (complete && PickupWaitingFragment.this.shouldProcess(code)) {
                     PickupWaitingFragment.this.handlePickupInput(code);
                  }

               }
            }
         });
      } else {
         this.pickupCodeInput.requestFocus();
         this.pickupCodeInput.addTextChangedListener(this.resetWatcher);
         this.barCodeInputLayout.setVisibility(8);
         this.manualInputLayout.setVisibility(0);
         // The manual field gets the same mode button and hint rules as the bar-code field above.
         int pickupModexx = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("pickup_code_mode", 1);
         if (pickupModexx == 2) {
            this.manualModeButton.setVisibility(0);
            this.pickupCodeInput.setHint(2131624187);
         } else if (pickupModexx == 0) {
            this.manualModeButton.setVisibility(8);
            this.pickupCodeInput.setHint(2131624188);
         } else {
            this.manualModeButton.setVisibility(8);
            this.pickupCodeInput.setHint(2131624189);
         }

         ServerClient.getInstance().logout();
         this.pickupCodeInput.addTextChangedListener(new TextWatcher() {
            @RequiresApi(
               api = 21
            )
            public void afterTextChanged(Editable editable) {
               // Unlike the bar-code watcher, this one also keeps MainActivity.captureFlag in step
               // with the field and checks must_verify_id itself. Mode 2 codes never count as
               // complete, so they go through onSubmitCode.
               PickupWaitingFragment.this.formatInput(PickupWaitingFragment.this.pickupCodeInput, false);
               String code = PickupWaitingFragment.this.extractCode(PickupWaitingFragment.this.pickupCodeInput);
               PickupWaitingFragment.this.onInputChanged();
               if (TextUtils.isEmpty(code)) {
                  MainActivity.captureFlag = false;
               } else {
                  MainActivity.captureFlag = true;
                  int mode = PreferenceManager.getDefaultSharedPreferences(PickupWaitingFragment.this.getActivity()).getInt("pickup_code_mode", 1);
                  boolean complete = mode == 0 && code.length() == 6 || mode == 1 && code.length() == 8;
                  if (complete && PickupWaitingFragment.this.shouldProcess(code)) {
                     Mylog.e("输入的取件码为：" + maskCode(code));
                     if (PickupWaitingFragment.this.isMustVerifyId()) {
                        PickupWaitingFragment.this.openScreenQ();
                     } else {
                        PickupWaitingFragment.this.dismissLoading();
                     }
                  }
               }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
         });
      }

      this.refreshLockScreen();
   }

   /**
    * Keeps digits only and caps the length at 6 in mode 0 and 8 otherwise. For example,
    * "1234-5678" gives "12345678", and "12345678" in mode 0 gives "123456". A null field gives an
    * empty string.
    */
   private String extractCode(EditText editText) {
      if (editText == null) {
         return "";
      } else {
         String raw = editText.getText() == null ? "" : editText.getText().toString();
         String digits = raw.replaceAll("[^0-9]", "");
         int pickupMode = this.getActivity() != null ? PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("pickup_code_mode", 1) : 1;
         int maxLen = pickupMode == 0 ? 6 : 8;
         return digits.length() > maxLen ? digits.substring(0, maxLen) : digits;
      }
   }

   /**
    * Rewrites the field with formatCode's result and moves the cursor to the end. It counts as a
    * deletion when the digit count fell, or stayed the same while the text got shorter than the
    * last cursor position. Example: "1234-" with last length 4 and selection 5; deleting the dash
    * leaves "1234", equal digits but length 4 < 5. That is a deletion, so the dash is not added
    * back straight away.
    */
   private void formatInput(EditText editText, boolean isBarCode) {
      if (editText != null && this.getActivity() != null) {
         if (!isBarCode || !this.barCodeWatcherBusy) {
            if (isBarCode || !this.pickupWatcherBusy) {
               String raw = this.extractCode(editText);
               int pickupMode = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("pickup_code_mode", 1);
               int lastLen = isBarCode ? this.barCodeLastLength : this.pickupLastLength;
               int lastSel = isBarCode ? this.barCodeLastSelection : this.pickupLastSelection;
               boolean deleting = raw.length() < lastLen || raw.length() == lastLen && (editText.getText() == null ? 0 : editText.getText().toString().length()) < lastSel;
               String formatted = this.formatCode(raw, pickupMode, deleting);
               String current = editText.getText() == null ? "" : editText.getText().toString();
               // Already formatted: only the bookkeeping is updated, with no setText and so no new
               // watcher event.
               if (TextUtils.equals(current, formatted)) {
                  if (isBarCode) {
                     this.barCodeLastLength = raw.length();
                     this.barCodeLastSelection = current.length();
                  } else {
                     this.pickupLastLength = raw.length();
                     this.pickupLastSelection = current.length();
                  }

               } else {
                  try {
                     if (isBarCode) {
                        this.barCodeWatcherBusy = true;
                     } else {
                        this.pickupWatcherBusy = true;
                     }

                     editText.setText(formatted);
                     editText.setSelection(formatted.length());
                  } finally {
                     if (isBarCode) {
                        this.barCodeWatcherBusy = false;
                        this.barCodeLastLength = raw.length();
                        this.barCodeLastSelection = formatted.length();
                     } else {
                        this.pickupWatcherBusy = false;
                        this.pickupLastLength = raw.length();
                        this.pickupLastSelection = formatted.length();
                     }

                  }

               }
            }
         }
      }
   }

   /**
    * Puts one dash after 3 digits in mode 0 and after 4 digits otherwise. Mode 2, or a disabled
    * separator, returns the digits unchanged. At exactly the split length, the dash is added only
    * when not deleting. In mode 1, "1234" gives "1234-" while typing and "1234" while deleting,
    * and "123456" gives "1234-56".
    */
   private String formatCode(String raw, int pickupMode, boolean deleting) {
      if (TextUtils.isEmpty(raw)) {
         return "";
      } else if (!this.isSeparatorEnabled()) {
         return raw;
      } else if (pickupMode == 2) {
         return raw;
      } else {
         int splitIndex = pickupMode == 0 ? 3 : 4;
         if (raw.length() <= splitIndex) {
            return raw.length() == splitIndex && !deleting ? raw + "-" : raw;
         } else {
            return raw.substring(0, splitIndex) + "-" + raw.substring(splitIndex);
         }
      }
   }

   /**
    * Runs on EXECUTOR. It stores barCodeInfo, renders it when bar_code is non-empty, and then
    * schedules the next refresh in 60 s. An exception skips that reschedule, so refreshing stops
    * until fetchBarCode is called again.
    */
   void fetchBarCode() {
      Runnable task = new Runnable() {
         public void run() {
            try {
               PickupWaitingFragment.this.barCodeInfo = ServerClient.getInstance().queryGetBarCode();
               Mylog.e("获取二维码接口完成：" + PickupWaitingFragment.this.barCodeInfo.bar_code);
               if (!StringUtil.isStringNullOrEmpty(PickupWaitingFragment.this.barCodeInfo.bar_code)) {
                  PickupWaitingFragment.this.showQrCode(PickupWaitingFragment.this.barCodeInfo.bar_code, PickupWaitingFragment.this.barCodeInfo.qr_code_yn);
               }

               PickupWaitingFragment.this.refreshHandler.sendEmptyMessageDelayed(1, 60000L);
            } catch (Throwable e) {
               Mylog.e(e);
            }

         }
      };
      EXECUTOR.execute(task);
   }

   void hideNotice() {
      if (this.isVisible()) {
         try {
            this.noticeText.setVisibility(8);
         } catch (Exception e) {
            Mylog.e(e);
         }

      }
   }

   /**
    * Both tap entry points share handleTap and therefore share the same 600 ms double-tap state.
    */
   void handleTapPrimary() {
      this.handleTap();
   }

   void onPrimaryTap() {
      this.handleTap();
   }

   /**
    * Five taps inside a 3 s window, counted from the window's first tap, open the keyboard-sound
    * dialog. Taps at 0, 0.5, 1, 1.5 and 2 s trigger it. A tap more than 3 s after the window start
    * opens a new window with a count of 1.
    */
   void onRapidTap() {
      long now = SystemClock.elapsedRealtime();
      if (this.rapidTapStart <= 0L || now - this.rapidTapStart > 3000L) {
         this.rapidTapStart = now;
         this.rapidTapCount = 0;
      }

      ++this.rapidTapCount;
      if (this.rapidTapCount >= 5) {
         this.rapidTapCount = 0;
         this.rapidTapStart = 0L;
         this.showKeyboardSoundDialog();
      }

   }

   /**
    * Delivery is blocked only when a cached check-in disables it; with no cache it goes ahead.
    */
   void onDeliverClick() {
      Mylog.d("onDeliverButtonClicked");
      MachineCheckinResponse checkinRes = RunTimeData.getIns().getmLastCheckInres();
      if (checkinRes != null && !checkinRes.is_deliver_enable) {
         this.showErrorResource(2131624088);
      } else {
         RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.UNDER_DELIVER);
         super.openScreenF();
      }

   }

   void onGetClick() {
      Mylog.d("onGetButtonClicked");
      MachineCheckinResponse checkinRes = RunTimeData.getIns().getmLastCheckInres();
      if (checkinRes != null && !checkinRes.is_get_enabled) {
         this.showErrorResource(2131624088);
      } else {
         RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.UNDER_PICKUP);
         try {
            boolean hasBarCode = this.isBarCodeSupported();
            boolean isMustVerifyId = this.isMustVerifyId();
            // Face verification takes priority over bar-code mode; the manual screen is the
            // fallback.
            if (isMustVerifyId) {
               super.openScreenQ();
            } else if (hasBarCode) {
               super.openScreenJ();
            } else {
               super.openScreenG();
            }

         } catch (Throwable e) {
            Mylog.e(e);
         }

      }
   }

   /**
    * Returns from search to whichever input layout the machine supports; showSearchUi does the
    * reverse.
    */
   void resetInputUi() {
      this.searchLayout.setVisibility(8);
      this.searchSubmitButton.setVisibility(8);
      this.searchInput.setText("");
      this.searchResults.clear();
      this.searchAdapter.notifyDataSetChanged();
      if (this.isBarCodeSupported()) {
         this.barCodeInputLayout.setVisibility(0);
      } else {
         this.manualInputLayout.setVisibility(0);
      }

   }

   /**
    * The compareAndSet lets only one resubscribe chain run at a time; calls made while it runs are
    * ignored.
    */
   void startSyncSequence() {
      if (this.syncRunning.compareAndSet(false, true)) {
         this.runSyncStep(0);
      }
   }

   /**
    * Each step runs one second after the previous one on delayExecutor and schedules the next. The
    * steps unsubscribe and resubscribe the request topic, then the clients topic, then the machine
    * topic, and step 5 also starts OnlineReporterThread. syncRunning is released after step 5,
    * after an unknown step or after any exception, which ends the chain early.
    */
   private void runSyncStep(final int step) {
      delayExecutor.schedule(new Runnable() {
         public void run() {
            try {
               switch(step) {
               case 0:
                  MqttConnection.getInstance().unsubscribeRequestTopic();
                  PickupWaitingFragment.this.runSyncStep(1);
                  break;
               case 1:
                  MqttConnection.getInstance().subscribeRequestTopic();
                  PickupWaitingFragment.this.runSyncStep(2);
                  break;
               case 2:
                  MqttConnection.getInstance().unsubscribe(MqttConnection.getInstance().getClientsTopic());
                  PickupWaitingFragment.this.runSyncStep(3);
                  break;
               case 3:
                  MqttConnection.getInstance().subscribe(MqttConnection.getInstance().getClientsTopic());
                  PickupWaitingFragment.this.runSyncStep(4);
                  break;
               case 4:
                  MqttConnection.getInstance().unsubscribe(MqttConnection.getInstance().getMachineTopic());
                  PickupWaitingFragment.this.runSyncStep(5);
                  break;
               case 5:
                  MqttConnection.getInstance().subscribe(MqttConnection.getInstance().getMachineTopic());
                  OnlineReporterThread.ensureStarted();
                  PickupWaitingFragment.this.syncRunning.set(false);
                  break;
               default:
                  PickupWaitingFragment.this.syncRunning.set(false);
               }
            } catch (Throwable e) {
               Mylog.e(e);
               PickupWaitingFragment.this.syncRunning.set(false);
            }

         }
      }, 1L, TimeUnit.SECONDS);
   }

   void runSearch() {
      this.searchPackages();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void getAdapter2ListEvent(CommunalAdapter2ListEvent event) {
      // Only events tagged for this screen are handled. "pickup" opens the row's door; "topay"
      // builds an ExpiredPrice from the selected row for the payment screen.
      if ("FragWaiting".equals(event.getTag())) {
         if ("pickup".equals(event.getAction())) {
            this.onSearchItemClicked(event.getPosition());
         } else if ("topay".equals(event.getAction())) {
            Double price = event.getPrice();
            ExpiredPrice priceobj = new ExpiredPrice();
            priceobj.setPrice(String.valueOf(price));
            SearchKDResponse.DataBean searchedPickage = this.searchResults.get(event.getPosition());
            priceobj.setPkid(searchedPickage.getChannel_pkid());
            priceobj.setMachine_id(searchedPickage.getMachine_id());
            priceobj.setFromTag("searchKD");
            priceobj.setPosition(event.getPosition());
            priceobj.setDays(searchedPickage.getDays());
            priceobj.setHours(searchedPickage.getHours());
            priceobj.setExpired_hours(searchedPickage.getExpired_pay_hours());
            RunTimeData.getIns().setExpiredPrice(priceobj);
            Mylog.e("开始打开支付页面");
            ThreadSafePayExpiredFragment fragment = new ThreadSafePayExpiredFragment();
            // The payment fragment is added over this one, which is hidden rather than removed,
            // and goes on the back stack, so going back shows this screen again with its state.
            AppGlobals.currentActivity.getFragmentManager().beginTransaction().hide(this).add(2131296488, fragment, "fragGetPayExpiredPackage").addToBackStack("fragGetPayExpiredPackage").commit();
         }
      }

   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void getEventUpLog(EventUpLog event) {
      this.uploadLogs();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void getEventVerifyUserId(EventVerfyUserIDPassed event) {
      // A passed identity check starts the query for the code already typed.
      this.dismissLoading();
   }

   @Subscribe(
      threadMode = ThreadMode.MAIN
   )
   public void getMessage(MessageEvent messageEvent) {
      String action = messageEvent.getAction();
      byte index = -1;
      // The hash picks a candidate and equals confirms it, so an unknown action leaves index at -1
      // and nothing runs. SEARCHKDPAY carries the row index as text in msg.
      switch(action.hashCode()) {
      case 80958121:
         if (action.equals("UPLOG")) {
            index = 0;
         }
         break;
      case 902504746:
         if (action.equals("SHOWTOAST")) {
            index = 1;
         }
         break;
      case 1624338407:
         if (action.equals("SEARCHKDPAY")) {
            index = 2;
         }
      }

      switch(index) {
      case 0:
         this.logUploadIndex++;
         this.uploadNextLog();
         break;
      case 1:
         Toast.makeText(this.getActivity(), messageEvent.getMsg(), 0).show();
         break;
      case 2:
         this.onSearchItemClicked(Integer.parseInt(messageEvent.getMsg()));
      }

   }

   void loadIndexImage() {
      try {
         // A valid server image URL wins. Otherwise FileScanner picks the next local index image,
         // and if neither exists the current image stays.
         Machine machine = RunTimeData.getIns().getMachineConfigCached(this.getActivity().getApplicationContext());
         if (machine != null && MyImageLoader.isAvaliabelWebImageFile(machine.index_image)) {
            Mylog.d("INDEX_IMAGE::Loading server image " + machine.index_image);
            this.loadImageUrl(machine.index_image);
         } else {
            String localImage = FileScanner.getNextFile("INDEX_IMAGE", AssetCopier.indexImagePaths);
            if (!StringUtil.isStringNullOrEmpty(localImage)) {
               Mylog.d("INDEX_IMAGE::Loading local image " + localImage);
               this.loadImageFile(localImage);
            } else {
               Mylog.d("INDEX_IMAGE::No valid server/local image, keep current lock image");
            }
         }
      } catch (Throwable e) {
         Mylog.e(e);
      }

   }

   /**
    * With no thread mode given, EventBus calls this on the posting thread. updateServerStatusIcon
    * changes the icon only while the fragment is visible.
    */
   @Subscribe
   public void onEventServerConnection(EventServerConnection connection) {
      this.serverOk = connection.isServerOk;
      this.updateServerStatusIcon();
   }

   @Override
   public void onPause() {
      // Stops the one-minute bar-code refresh while the screen is not in front.
      this.refreshHandler.removeMessages(1);
      MainActivity.captureFlag = true;
      super.onPause();
   }

   @Override
   public void onResume() {
      MainActivity.captureFlag = false;
      super.onResume();
      this.refreshLockScreen();
   }

   @Override
   public void onStart() {
      super.onStart();

      try {
         // The null check keeps repeated onStart calls from stacking timers. The first check-in
         // runs after 1 s and then every 3600000 ms, which is one hour.
         if (this.checkinTimer == null) {
            this.checkinTimer = new Timer();
            this.checkinTimer.schedule(new CheckinTimerTask(), 1000L, 3600000L);
         }

      } catch (Throwable e) {
         RemoteDebug.reportError(this.getActivity(), "FragWaiting.onStart", e);
      }
   }

   @Override
   public void onStop() {
      try {
         // Stopping the HandlerThread drops any query still queued and releases checkRunning. The
         // Timer is cancelled and nulled so the next onStart makes a new one.
         this.stopHandlerThread();
         if (this.checkinTimer != null) {
            this.checkinTimer.cancel();
            this.checkinTimer.purge();
            this.checkinTimer = null;
         }
      } catch (Throwable e) {
         Mylog.e(e);
         RemoteDebug.reportError(this.getActivity(), "FragWaiting.onStop", e);
      }

      super.onStop();
   }

   /**
    * Runs on the Timer's own thread and catches everything, because an exception escaping a
    * TimerTask would stop the Timer.
    */
   class CheckinTimerTask extends TimerTask {
      public void run() {
         try {
            Mylog.d("Timer task called!" + PickupWaitingFragment.this.checkinCount);
            PickupWaitingFragment.this.checkinInternal();
         } catch (Throwable e) {
            Mylog.e(e);
         }

      }
   }

   void showSearchUi() {
      this.searchLayout.setVisibility(0);
      this.searchSubmitButton.setVisibility(0);
      if (this.isBarCodeSupported()) {
         this.barCodeInputLayout.setVisibility(8);
      } else {
         this.manualInputLayout.setVisibility(8);
      }

   }

   /**
    * Without post support this button goes to openScreenS instead. With support, a cached check-in
    * can still block it, while a null cache allows it.
    */
   void onPostClick() {
      if (this.isPostSupported()) {
         MachineCheckinResponse checkinRes = RunTimeData.getIns().getmLastCheckInres();
         if (checkinRes == null || checkinRes.is_post_enabled) {
            RunTimeData.getIns().setCurrentWorkFlow(RunTimeData.WORKFLOW.UNDER_POST);
            super.openScreenN();
         } else {
            this.showErrorResource(2131624088);
         }
      } else {
         this.openScreenS();
      }

   }

   /**
    * Manual submit, which is the only path for mode 2 codes. It reads whichever field is visible.
    * Because extractCode caps the length, 7 digits, or 5 digits in mode 0, get the length toast.
    */
   void onSubmitCode() {
      String code;
      if (this.manualInputLayout.getVisibility() == 0) {
         code = this.extractCode(this.pickupCodeInput);
      } else {
         code = this.extractCode(this.barCodeInput);
      }

      if (TextUtils.isEmpty(code)) {
         Toast.makeText(this.getActivity(), "取件码不能为空", 0).show();
      } else if (code.length() != 6 && code.length() != 8) {
         Toast.makeText(this.getActivity(), "取件码为6位或8位", 0).show();
      } else {
         this.handlePickupInput(code);
      }
   }

   /**
    * Each change cancels the pending cancel_reset tasks. When the lock screen is on, it waits 200
    * ms on the calling thread and then shows the lock screen again.
    */
   void onInputChanged() {
      BackgroundExecutor.cancelAll("cancel_reset", true);
      Context context = AppGlobals.appContext;
      if (context != null && MyPreference.getInstance(context).isLockScreenEnabled()) {
         SystemClock.sleep(200L);
         this.showLockScreenIfEnabled();
      }
   }

   /**
    * Calls the search service on the calling thread. On success the list is replaced in place and
    * lastSearchIndex is reset, so the first click on any row passes the throttle. An empty result
    * posts a SHOWTOAST event; an unsuccessful response leaves the old list.
    */
   public void searchPackages() {
      String query = this.searchInput.getText().toString().trim();
      if (TextUtils.isEmpty(query)) {
         this.showErrorResource(2131624213);
      } else {
         Mylog.e("输入的查询内容为：" + query);

         try {
            SearchKDResponse response = ServerClient.getInstance().searchChajianpin(query);
            if (response.success()) {
               this.searchResults.clear();
               this.lastSearchIndex = -1;
               this.searchResults.addAll(response.getData());
               Mylog.e("查询结果数量：" + this.searchResults.size());
               if (this.searchResults.size() == 0) {
                  EventBus.getDefault().post(new MessageEvent("SHOWTOAST", "没有查询到相关快递！"));
               }

               if (this.getActivity() != null) {
                  this.getActivity().runOnUiThread(new Runnable() {
                     public void run() {
                        PickupWaitingFragment.this.searchAdapter.notifyDataSetChanged();
                     }
                  });
               }
            }
         } catch (IOException e) {
            this.showDialogText((CharSequence)"调用接口失败，请联系管理员", (DialogCallback)null);
         }

      }
   }

   void showNoticeView() {
      if (this.isVisible()) {
         try {
            this.noticeText.setVisibility(0);
         } catch (Throwable e) {
            Mylog.e(e);
         }

      }
   }

   /**
    * Has no effect when detached or when the preference is off. Otherwise it restarts the
    * countdown, reloads the index image and shows all three lock views.
    */
   void showLockScreen() {
      if (this.isAdded()) {
         if (this.lockScreenLayout != null && this.getActivity() != null && MyPreference.getInstance(this.getActivity()).isLockScreenEnabled()) {
            this.restoreCountdown();
            this.loadIndexImage();
            this.lockScreenLayout.setVisibility(0);
            if (this.lockOverlayView != null) {
               this.lockOverlayView.setVisibility(0);
            }

            if (this.lockTouchView != null) {
               this.lockTouchView.setVisibility(0);
            }

         }
      }
   }

   /**
    * Same check as showLockScreen, but reads the preference through the application context.
    */
   void showLockScreenIfEnabled() {
      if (this.isAdded()) {
         Context context = AppGlobals.appContext;
         if (context != null && MyPreference.getInstance(context).isLockScreenEnabled()) {
            this.showLockScreen();
         }
      }
   }

   /**
    * Collects the .log files in SaveLogHelper.PATH_LOGCAT for which SaveLogHelper.isCanUpData
    * returns false. It then starts the upload chain at index 0, one file per UPLOG event.
    */
   void uploadLogs() {
      Mylog.e("检测日志上传");
      List<File> files = FileUtils.listFilesInDirWithFilter(SaveLogHelper.PATH_LOGCAT, "log", false);
      if (files.size() <= 0) {
         Mylog.e("上传日志，本地没有日志文件!");
      } else {
         Mylog.e("上传日志，本地日志文件数量：" + files.size());
         this.logFiles = new ArrayList();

         for(int i = 0; i < files.size(); ++i) {
            File f = files.get(i);
            String name = f.getName();
            Mylog.e("上传日志，本地日志文件名字：" + name);
            if (!SaveLogHelper.isCanUpData(name)) {
               Mylog.e("上传日志，需要上传日志文件名字：" + name);
               this.logFiles.add(f);
            }
         }

         if (this.logFiles.size() <= 0) {
            Mylog.e("上传日志，日志文件时间都已过期!");
         } else {
            Mylog.e("上传日志，本次上传开始-数量：" + this.logFiles.size());
            Toast.makeText(this.getActivity(), "开始上传日志", 0).show();
            this.logUploadIndex = 0;
            this.uploadNextLog();
         }
      }
   }

   void loadMachineInfo() {
      try {
         // The background refresh is requested first, but the cached config is read straight away,
         // so the labels show whatever is cached now.
         RunTimeData.getIns().updateMachineSimpleInfoInBackgroundProcess();
         Machine machine = RunTimeData.getIns().getMachineConfigCached(this.getActivity());
         this.onMachineLoaded(machine);
      } catch (Throwable e) {
         Mylog.e(e);
      }

   }

   public void updateServerStatusIcon() {
      if (this.isVisible()) {
         if (this.serverOk) {
            this.serverStatusIcon.setImageResource(2131230878);
         } else {
            this.serverStatusIcon.setImageResource(2131230877);
         }

      }
   }

   /**
    * A channel that already has dengtiao_sn is returned untouched. Otherwise the matching cached
    * deliver_array entry fills only the missing fields: dengtiao_sn, the shelf flag (false to true
    * only), board and channel addresses when they are 0 or less, and the shelf number. The channel
    * is changed in place and returned; with no match it comes back as it was.
    */
   Channel enrichPickupChannel(Channel channel) {
      if (channel == null) {
         return null;
      } else if (!TextUtils.isEmpty(channel.dengtiao_sn)) {
         return channel;
      } else {
         Channel cached = this.findCachedChannel(channel);
         if (cached == null) {
            Mylog.e("FragWaiting.enrichPickupChannel: cache miss, channel=" + channel.channel_number + ", pkid=" + channel.pkid);
            return channel;
         } else {
            if (TextUtils.isEmpty(channel.dengtiao_sn)) {
               channel.dengtiao_sn = cached.dengtiao_sn;
            }

            if (!channel.is_shelf_channel && cached.is_shelf_channel) {
               channel.is_shelf_channel = true;
            }

            if (channel.board_address <= 0) {
               channel.board_address = cached.board_address;
            }

            if (channel.channel_address <= 0) {
               channel.channel_address = cached.channel_address;
            }

            if (TextUtils.isEmpty(channel.shelf_channel_number)) {
               channel.shelf_channel_number = cached.shelf_channel_number;
            }

            Mylog.e("FragWaiting.enrichPickupChannel: filled from cache, channel=" + channel.channel_number + ", pkid=" + channel.pkid + ", dengtiao_sn=" + channel.dengtiao_sn);
            return channel;
         }
      }
   }

   /**
    * Returns the first entry in list order that matches by pkid (when the pkid is above 0) or by
    * channel_number. For example, a channel with pkid 0 and number "A05" matches the first entry
    * numbered "A05". A missing or empty deliver_array gives null.
    */
   private Channel findCachedChannel(Channel channel) {
      Machine machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
      if (machine != null && machine.deliver_array != null && !machine.deliver_array.isEmpty()) {
         for (Channel item : machine.deliver_array) {
            if (item != null) {
               if (channel.pkid > 0L && item.pkid == channel.pkid) {
                  return item;
               }

               if (!TextUtils.isEmpty(channel.channel_number) && channel.channel_number.equals(item.channel_number)) {
                  return item;
               }
            }
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * With shelf_show_format 1 and a non-empty shelf number, the shelf number is shown; otherwise
    * the readable channel number is shown.
    */
   String formatChannelLabel(Channel channel) {
      if (channel == null) {
         return "";
      } else {
         String primary = channel.getChannelNumberReadable();
         if (this.getActivity() == null) {
            return primary;
         } else {
            int format = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).getInt("shelf_show_format", 0);
            return format == 1 && !TextUtils.isEmpty(channel.shelf_channel_number) ? channel.shelf_channel_number : primary;
         }
      }
   }

   /**
    * Appends a formatted resource with the terminal id and the service phone (empty without a
    * config) to the server message. It does nothing while the fragment is not visible.
    */
   void showMessage(String msg) {
      Mylog.d("msg=" + msg);
      if (this.isVisible()) {
         try {
            Machine machine = this.getMachineConfig();
            String terminalId = MyPreference.getInstance(this.getActivity()).getTerminalId();
            String servicePhone = machine != null ? machine.service_phone : "";
            this.noticeText.setText(msg + this.getString(2131624238, new Object[]{terminalId, servicePhone}));
            this.showNoticeView();
         } catch (Throwable e) {
            Mylog.e("");
         }

      }
   }

   void showPickupAgreementDialog(final Channel channel) {
      if (channel == null) {
         Mylog.e("showPickupAgreementDialog: mChannel is null");
      } else {
         ServiceAgreementDialog dialog = ServiceAgreementDialog.newInstance(channel);
         dialog.setCallback(new ServiceAgreementDialog.ServiceAgreementCallback() {
            // Agreeing stores the entered phone and opens openScreenH directly, with no price
            // check.
            public void onAgreed(String phone) {
               if (channel != null && !StringUtil.isStringNullOrEmpty(phone)) {
                  channel.receiver_phone = phone;
                  RunTimeData.getIns().setCurrentChannel(channel);
               }

               Mylog.e("FragWaiting.onDisagree: skip pay, open directly channel=" + (channel == null ? "null" : channel.channel_number));
               PickupWaitingFragment.this.openScreenH();
            }

            // Refusing stores the phone and then runs the price check on EXECUTOR, because
            // checkExpiredAndOpen calls the server. An IOException is shown as an error on the UI
            // thread.
            public void onRefused(String phone) {
               if (channel != null && !StringUtil.isStringNullOrEmpty(phone)) {
                  channel.receiver_phone = phone;
                  RunTimeData.getIns().setCurrentChannel(channel);
               }

               PickupWaitingFragment.EXECUTOR.execute(new Runnable() {
                  public void run() {
                     try {
                        PickupWaitingFragment.this.checkExpiredAndOpen(channel);
                     } catch (IOException e) {
                        if (PickupWaitingFragment.this.isVisible() && PickupWaitingFragment.this.getActivity() != null) {
                           PickupWaitingFragment.this.getActivity().runOnUiThread(new Runnable() {
                              public void run() {
                                 PickupWaitingFragment.this.showErrorResource(2131624219);
                              }
                           });
                        }
                     }

                  }
               });
            }

            public void onCancel() {
               PickupWaitingFragment.this.openScreenE();
            }

            // On timeout only the inputs are cleared; the user stays on this screen.
            public void onTimeout() {
               PickupWaitingFragment.this.clearInputs();
            }
         });

         try {
            dialog.show(this.getFragmentManager(), "PickupAgreementDialog");
         } catch (Throwable e) {
            Mylog.e("showPickupAgreementDialog failed: " + e.getMessage());
         }

      }
   }

   /**
    * Called from background threads (CodeQueryTask and EXECUTOR). The price is fetched and parsed
    * before the UI hop, so a lookup or parse failure goes to the caller. On the UI thread, a price
    * of 0 or less opens openScreenH. A higher price posts EventTakePhoto, stores the price for the
    * payment step and opens openScreenI. Navigation is skipped when the fragment is no longer
    * added.
    */
   void checkExpiredAndOpen(final Channel channel) throws IOException {
      final ExpiredPrice priceRes = ServerClient.getInstance().queryExpiredPrice(channel.pkid);
      final float price = Float.parseFloat(priceRes.getPrice());
      Mylog.e("FragWaiting.doCheckifItemExpried price=" + price + " channel=" + (channel == null ? "null" : channel.channel_number));
      if (this.getActivity() == null) {
         Mylog.e("FragWaiting.doCheckifItemExpried: activity null, skip navigation");
      } else {
         this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
               if (!PickupWaitingFragment.this.isAdded()) {
                  Mylog.e("FragWaiting.doCheckifItemExpried: fragment not added, skip navigation");
               } else {
                  try {
                     if (price <= 0.0F) {
                        Mylog.e("FragWaiting.doCheckifItemExpried: startFragGetOpenContainer channel=" + channel.channel_number);
                        PickupWaitingFragment.this.openScreenH();
                     } else {
                        EventBus.getDefault().post(new EventTakePhoto(channel.package_code, channel.getChannelNumberReadable(), channel.verify_code));
                        RunTimeData.getIns().setExpiredPrice(priceRes);
                        PickupWaitingFragment.this.openScreenI();
                     }
                  } catch (Throwable e) {
                     Mylog.e("FragWaiting.doCheckifItemExpried navigation failed: " + e.getMessage());
                     RemoteDebug.reportError(AppGlobals.appContext, "FragWaiting.doCheckifItemExpried", e);
                     PickupWaitingFragment.this.showErrorResource(2131624219);
                  }

               }
            }
         });
      }
   }

   void loadImageFile(String imagePath) {
      try {
         if (!StringUtil.isStringNullOrEmpty(imagePath)) {
            if (!imagePath.startsWith("file://")) {
               imagePath = "file://" + imagePath;
            }

            MyImageLoader.loadImage(imagePath, this.indexImageView, 1000, 0);
         }
      } catch (Throwable e) {
         Mylog.e(e);
      }

   }

   void loadImageUrl(String url) {
      try {
         MyImageLoader.loadImage(url, this.indexImageView, 1000, 0);
      } catch (Throwable e) {
         Mylog.e(e);
      }

   }

   void onSearchItemClicked(int position) {
      // 防止快速点击多次
      if (position != lastSearchIndex || (System.currentTimeMillis() - lastPickTapMs) >= 1000) {
         lastPickTapMs = System.currentTimeMillis();
         lastSearchIndex = position;
         SearchKDResponse.DataBean searchedPickage = searchResults.get(position);
         String machineID = searchedPickage.getMachine_id();
         int pkid = searchedPickage.getChannel_pkid();

         // 调用接口点击查件品
         try {
            // The door request runs on the calling thread.
            final BaseResponse res = ServerClient.getInstance().openChajianpinDoor(machineID, pkid);

            if (res.code == 200) {
               // A 200 response also sends the DTU colour request for this pkid.
               queryDtuColorFor(searchedPickage.getChannel_pkid());
            }
            // 401 means the parcel is in another machine; the server message is shown with its
            // leading prefix removed.
            if (res.code == 401) {//401代表不同现场取
               showDialogText((CharSequence) ("您的快递不在本柜机上，请到以下柜机进行领取\n" + res.msg.replace("您的快递不在本柜机上，请到以下柜机进行领取，", "")), (DialogCallback) null);
            } else {
              //显示提醒信息
               EventBus.getDefault().post(new MessageEvent("SHOWTOAST", res.msg));

               // A successful response marks the row picked with no overtime fee, so the list
               // shows it as taken.
               if (res.success() && !searchedPickage.isPickup()) {
                  searchResults.get(position).setPickup(true);
                  searchResults.get(position).setOvertime_fee(0.0);
                  if (getActivity() != null) {
                     getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           searchAdapter.notifyDataSetChanged();
                        }
                     });
                  }

               }
            }

         } catch (IOException e) {
            showDialogText((CharSequence) "调用接口失败，请联系管理员", (DialogCallback) null);
         }


         // When every row is picked, the whole result list is cleared; this also runs after a
         // failed request.
         boolean allPicked = true;
         for (SearchKDResponse.DataBean data : searchResults) {
            if (!data.isPickup()) {
               allPicked = false;
               break;
            }
         } // all is taken already, clear search result

         if (allPicked) {
            clearSearchResults();
         }
      } else {
         EventBus.getDefault().post(new MessageEvent("SHOWTOAST", "点击时间间隔过短！"));
      }


   }

   /**
    * Any failure of the colour request is ignored. "11" is passed to queryDtuColor as it is.
    */
   protected void queryDtuColorFor(int pkid) {
      try {
         ServerClient.getInstance().queryDtuColor(String.valueOf(pkid), "11");
      } catch (Exception e) {

      }

   }

   /**
    * The labels are set only while visible and with a config, but EventStartCamera is posted in
    * every case.
    */
   void onMachineLoaded(Machine machine) {
      if (this.isVisible() && machine != null) {
         this.machineNameText.setText(machine.machine_sms_name);
         this.servicePhoneText.setText(this.getString(2131624220, new Object[]{machine.service_phone}));
      }

      EventBus.getDefault().post(new EventStartCamera());
   }

   /**
    * Runs on the UI thread. When downloadFromServer (qr_code_yn) is set, codeStr is loaded as an
    * image URL with a placeholder; otherwise a QR bitmap is generated with qrImage's current
    * height as its size.
    */
   void showQrCode(final String codeStr, final boolean downloadFromServer) {
      if (this.getActivity() != null) {
         this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
               Mylog.e("开始展示二维码");

               try {
                  if (downloadFromServer) {
                     MyImageLoader.loadImage(codeStr, PickupWaitingFragment.this.qrImage, 1000, 2131230814);
                  } else {
                     PickupWaitingFragment.this.qrImage.setImageBitmap(BarCodeUtil.createQRCode(codeStr, PickupWaitingFragment.this.qrImage.getHeight()));
                  }

                  Mylog.e("渲染成功");
               } catch (Throwable e) {
                  Mylog.e(e);
                  Mylog.e("展示二维码报错：" + e.getMessage());
               }

            }
         });
      }

   }
}
