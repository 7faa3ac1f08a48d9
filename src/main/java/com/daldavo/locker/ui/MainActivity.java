/*
 * Runs a locker terminal's main screen: it hosts the lock-screen fragment, plays voice prompts,
 * syncs admin accounts and door settings, and keeps a Camera2 helper ready for capture when a
 * parcel is collected. Work arrives as EventBus events while the activity is started. A take-photo
 * event is checked against the cached machine config, starts CameraThread, and either captures at
 * once or is queued until the preview is ready. Listener callbacks then save the photo on a
 * single-thread executor. The volatile camera fields (cameraOpened, lastCameraErrorTime,
 * cooldownMs, consecutiveErrors, pendingPhoto) are shared by the main thread, CameraThread and the
 * camera callbacks, and they drive cooldown, reopen and queued-capture timing.
 */
package com.daldavo.locker.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import org.androidannotations.api.BackgroundExecutor;

import com.daldavo.MyApplication;
import com.daldavo.api.ServerClient;
import com.daldavo.db.entity.AdminAccount;
import com.daldavo.db.helper.AdminEntityHelper;
import com.daldavo.dispatch.MqttConnection;
import com.daldavo.locker.data.MessageEvent;
import com.daldavo.locker.data.MyPreference;
import com.daldavo.locker.data.RunTimeData;
import com.daldavo.locker.ui.events.EventBackToHome;
import com.daldavo.locker.ui.events.EventPlayList;
import com.daldavo.locker.ui.events.EventPlayMedia;
import com.daldavo.locker.ui.events.EventPostImg;
import com.daldavo.locker.ui.events.EventStartCamera;
import com.daldavo.locker.ui.events.EventStopMedia;
import com.daldavo.locker.ui.events.EventTakePhoto;
import com.daldavo.oneserver.data.BaseResponse;
import com.daldavo.oneserver.data.DoorSet;
import com.daldavo.oneserver.data.Machine;
import com.daldavo.oneserver.data.OperatorResponse;
import com.daldavo.storage.AssetCopier;
import com.daldavo.util.AppUtil;
import com.daldavo.util.BitmapUtils;
import com.daldavo.util.Camera2Helper;
import com.daldavo.util.CameraListener;
import com.daldavo.util.CrashHandler;
import com.daldavo.util.MyImageLoader;
import com.daldavo.util.Mylog;
import com.daldavo.util.SaveLogHelper;
import com.daldavo.util.ThreadPoolManager;
import com.daldavo.util.WxdtUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.daldavo.locker.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends Activity {
    /**
     * One player shared by onPlayMedia, onStopMedia and onPlayList. A failed playback or the error
     * listener sets it to null, and ensureMediaPlayer builds a new one before the next use.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Guards reset, setDataSource, start and stop in onPlayMedia and onStopMedia, which run on
     * EventBus background threads and must not interleave.
     */
    private final Object playLock = new Object();
    /**
     * Set in onCreate when the build fingerprint contains ALLWINNER; onPlayMedia then copies
     * assets to files and plays them by path instead of through an asset file descriptor.
     */
    private boolean useFileAudio = false;

    /**
     * Static, so it survives re-creation of the activity; syncMachineData does its one-time sync
     * at most once per process once a terminal id exists.
     */
    public static boolean machineInitialized = false;

    public static boolean captureFlag = false;
    //true - 正在拍照，false - 空闲
    boolean capturing = false;
    /**
     * Created lazily under cameraThreadLock; a thread whose run has returned cannot be restarted,
     * so getEventStartCamera replaces it.
     */
    private CameraThread cameraThread;

    //照相的
    private CameraListener cameraListener;

    /**
     * Formats the watermark timestamp in savePhoto, which runs on the single executor thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    // 为每个Activity实例创建独立的线程名称
    private final String threadName = "main-photo-" + Integer.toHexString(System.identityHashCode(this));
    /**
     * Single thread named after this instance, so photo saving and delayed capture retries run one
     * after another; onDestroy shuts it down by the same name.
     */
    private final ExecutorService singleExecutor = ThreadPoolManager.single(threadName);

    /**
     * Registered for signal-strength updates in onCreate and removed in onDestroy; each update is
     * forwarded to ServerClient.
     */
    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            ServerClient.getInstance().onSignalStrengthChanged(signalStrength);
        }
    };

    /**
     * Replaced in full by onPlayList before each playback run.
     */
    private List<String> playList = new ArrayList<String>();

    /**
     * Null whenever no camera session exists: closeCamera clears it and createCameraHelper sets a
     * fresh one, so null checks stand in for "not open".
     */
    private Camera2Helper cameraHelper;

    // 记录每个包裹的照片重试次数（避免重复重试）
    private java.util.Map<String, Integer> photoRetryCounts = new java.util.HashMap<>();

    // 主线程Handler，用于延迟重试等
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    // 排队的拍照请求（摄像头未就绪时挂起）
    private final Object pendingLock = new Object();
    /**
     * Holds just the latest queued request, so a new queue call overwrites an older one; read and
     * written with pendingSinceMs under pendingLock.
     */
    private volatile EventTakePhoto pendingPhoto; // 记录最新一次拍照请求
    /**
     * Time the request was queued; flushPendingCapture drops the request once more than 8000 ms
     * have passed. Zero means nothing is queued.
     */
    private volatile long pendingSinceMs = 0L;

    // 相机错误后的冷却时间（毫秒）
    private volatile long lastCameraErrorTime = 0L;
    /**
     * Reset to 2000 on every successful open and raised by onCameraError for device errors, capped
     * at 15000.
     */
    private volatile long cooldownMs = 2000L;
    /**
     * Counts device errors since the last successful open; after more than 5, onCameraError stops
     * scheduling handler reopens and leaves recovery to CameraThread.
     */
    private volatile int consecutiveErrors = 0;
    /**
     * Keeps at most one reopenRunnable pending on mainHandler.
     */
    private volatile boolean reopenScheduled = false;

    /**
     * Runs on the main thread. If the camera came back on its own it just flushes the queue;
     * otherwise it opens the camera and flushes 800 ms later to give the preview time to start.
     */
    private final Runnable reopenRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            // Cleared first so that openCamera, if it is still cooling down, can schedule another
            // run instead of being ignored by scheduleCameraReopen.
            reopenScheduled = false;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

            // 在reopen之前检查摄像头状态
            if (cameraOpened && cameraHelper != null && cameraHelper.isPreviewReady()) {
                Mylog.e("延迟重开取消：相机已就绪");
                flushPendingCapture("already-ready");
                return;
            }

            Mylog.e("延迟重开相机, cooldownWas=" + cooldownMs + ", consecutiveErrors=" + consecutiveErrors);
            openCamera();
            // 在重开后尝试冲洗排队拍照
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushPendingCapture("after-reopen");
                }
            }, 800);
        }
    };

    /**
     * One shared instance, so removeCallbacks(flushRunnable) cancels every earlier pending flush
     * before new ones are posted.
     */
    private final Runnable flushRunnable = new Runnable() {
        @Override
        public void run() {
            flushPendingCapture("delayed-flush");
        }
    };

    /**
     * Background loop that keeps the camera open while the machine config requires capture,
     * reopening after disconnects and following a changed camera preference.
     */
    public class CameraThread extends Thread {
        private volatile boolean running = false;
        private boolean mustVerifyCapture = false;
        private long lastCheckTime = 0;

        public void setRunning(boolean ok) {
            this.running = ok;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void run() {
            super.run();
            Mylog.e("相机线程开启");
            running = true;
            // 初始延迟
            SystemClock.sleep(10_000);

            // The loop ends when running is cleared or the config stops requiring capture; the
            // thread then finishes and a later EventStartCamera creates a new one.
            while (running && shouldKeepCamera()) {
                // 先检查冷却时间
                long now = System.currentTimeMillis();
                long timeSinceError = now - lastCameraErrorTime;
                // Example: an error at t with cooldownMs 5000, checked at t+1200, sleeps 3800 ms
                // and re-checks; the sleep is never below 200 ms.
                if (lastCameraErrorTime > 0 && timeSinceError < cooldownMs) {
                    long sleep = cooldownMs - timeSinceError;
                    Mylog.e("CameraThread 等待冷却 " + sleep + "ms");
                    SystemClock.sleep(Math.max(200L, sleep));
                    continue; // 重新检查
                }

                // 打开摄像头
                openCamera();
                // 等待并监控状态
                while (running) {
                    // 根据最近错误情况动态调整检查间隔：节流高频reopen
                    long sleepMs;
                    // Within 15 s of an error the poll interval is max(3000, cooldownMs), e.g.
                    // 10000 ms after a second disconnect; otherwise the camera is polled every
                    // second.
                    boolean recentErr = lastCameraErrorTime > 0 && (System.currentTimeMillis() - lastCameraErrorTime) < 15000;
                    if (recentErr) {
                        sleepMs = Math.max(3000L, cooldownMs);
                    } else {
                        sleepMs = 1000L;
                    }
                    SystemClock.sleep(sleepMs);
                    // 摄像头如果断开，跳出内层循环重新打开
                    if (!cameraOpened) {
                        // Back in the outer loop, the cooldown check runs again before openCamera.
                        break;
                    }
                    // 摄像头选择保持
                    if (cameraHelper != null && !cameraHelper.isUsingPreferredCamera(MainActivity.this)) {
                        // Closing here makes the next openCamera build a helper on the newly
                        // preferred camera.
                        Mylog.e("检测到摄像头偏好变更，关闭当前相机以切换");
                        closeCamera();
                        break; // 跳出当前循环，回到外层重新打开
                    }
                }
            }

            Mylog.e("相机线程断开");
        }

        /**
         * Caches the config flag for 10 s. lastCheckTime starts at 0, so the first call queries;
         * if the query throws, the previous value is returned.
         */
        private boolean shouldKeepCamera() {
            // 缓存结果，避免频繁查询（每10秒检查一次）
            long now = System.currentTimeMillis();
            if (now - lastCheckTime < 10_000) {
                return mustVerifyCapture;
            }
            lastCheckTime = now;

            try {
                Machine m = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
                mustVerifyCapture = (m != null && m.must_verify_id_only_capture);
            } catch (Throwable t) {
                Mylog.e(t);
            }
            return mustVerifyCapture;
        }
    }

    private final Object cameraThreadLock = new Object();
    /**
     * Set by the listener callbacks and closeCamera, and read by CameraThread, openCamera and
     * reopenRunnable to decide whether to open.
     */
    private boolean cameraOpened = false;

    /**
     * Stops the helper and drops it, so the next openCamera always builds a fresh Camera2Helper.
     */
    private void closeCamera() {
        Mylog.e("关闭相机");
        if (cameraHelper != null) {
            cameraHelper.stop();
            cameraHelper = null;
        }
        cameraOpened = false;
    }

    /**
     * Does nothing if a session exists; during cooldown it schedules a reopen for the remaining
     * time, otherwise it opens now.
     */
    private void reopenCameraIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        if (cameraOpened && cameraHelper != null) return;
        long now = System.currentTimeMillis();
        long elapsed = now - lastCameraErrorTime;
        if (lastCameraErrorTime > 0 && elapsed < cooldownMs) {
            scheduleCameraReopen(cooldownMs - elapsed);
        } else {
            openCamera();
        }
    }

    /**
     * Logs device id, app name, package, version code and system info; any failure is logged so
     * startup continues.
     */
    private void logStartup() {
        Mylog.e("============= 程序开始启动 =============");
        try {
            String did = MyPreference.getInstance(this).getTerminalId();
            int versionCode = AppUtil.getThisAppVersionCode(this);
            String pkg = getPackageName();
            String appName = getResources().getString(R.string.app_name);
            String sys = AppUtil.getSysytemInfor();
            Mylog.e("设备ID：" + did);
            Mylog.e("APP名称：" + appName + " @ " + pkg);
            Mylog.e("APP版本号：" + versionCode);
            Mylog.e("设备基本信息：\n" + sys);
        } catch (Exception e) {
            Mylog.e("程序开始启动：" + e.toString());
        }
    }

    // 添加播放所有音频文件的方法
    private void playAssetList() {
        // start returns at once, so each file gets about 500 ms before reset moves to the next; a
        // file that fails to open is logged and skipped.
        for (String name : this.playList) {
            try {
                AssetFileDescriptor afd = getAssets().openFd(name);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                mediaPlayer.start();
                SystemClock.sleep(500);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runtime permission applies only from API 23; request code 1001 is matched in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        boolean granted = perm == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            Mylog.e("未授予摄像头权限，开始请求权限");
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1001);
        } else {
            Mylog.e("摄像头权限已授予");
        }

    }

    /**
     * Handles only request 1001; a denial shows a toast and is not asked again here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            Mylog.e("摄像头权限请求结果，granted=" + granted);
            if (!granted) {
                android.widget.Toast.makeText(this, "未授予摄像头权限，无法进行抓拍", android.widget.Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps at most one live CameraThread; the check and the creation both happen under
     * cameraThreadLock.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventStartCamera(EventStartCamera event) {
        synchronized (cameraThreadLock) {
            if (cameraThread != null && cameraThread.isAlive()) return;
            // 创建新的cameraThread实例（因为旧的已经结束了）
            cameraThread = new CameraThread();
            cameraThread.start();
        }
    }

    // 获取当前cameraThread实例的方法
    public CameraThread getCameraThread() {
        // Creates the thread object without starting it; onCreate uses this to have an instance
        // before any start event.
        synchronized (cameraThreadLock) {
            if (cameraThread == null) {
                cameraThread = new CameraThread();
            }
            return cameraThread;
        }
    }

    /**
     * Capture happens only when the cached config exists with must_verify_id_only_capture set and
     * the device is on Lollipop or later; other cases are logged and dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getEventTakePhoto(EventTakePhoto event) {
        Mylog.e("收到拍照事件 - 包裹号: " + event.getPacketCode() + ", 格口: " + event.getChannelNumber() + ", 取件码: " + event.getTakeCode());

        // 获取机器配置，失败时按配置不可用处理
        Machine machine = null;
        try {
            machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
        } catch (Throwable t) {
            Mylog.e(t);
            machine = null;
        }

        // 检查机器配置
        if (machine == null) {
            Mylog.e("机器配置不可用，跳过拍照");
            return;
        }

        // 检查是否需要验证取件码拍照
        if (!machine.must_verify_id_only_capture) {
            Mylog.e("must_verify_id_only_capture 为 false，跳过拍照");
            return;
        }

        // 检查 Android 版本 - Camera2 需要 Android 5.0+
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Mylog.e("系统版本低于 Lollipop，无法使用 Camera2 拍照");
            return;
        }

        // 确保摄像头线程启动
        try {
            // Posted from the main thread to a MAIN subscriber, so the camera thread is started,
            // or kept, before the readiness check below.
            EventBus.getDefault().post(new EventStartCamera());
        } catch (Throwable t) {
            Mylog.e(t);
        }

        // 如果摄像头未准备好，排队并尝试重开或延迟冲洗
        if (cameraHelper == null || !cameraHelper.isPreviewReady()) {
            // When the preview is not ready, the request is queued, recovery is started, and
            // flushes are tried at 800, 1600 and 3200 ms, all inside the 8000 ms queue timeout;
            // removeCallbacks first drops any flushes already pending.
            queuePhotoRequest(event, "camera-not-ready");
            reopenCameraIfNeeded();
            // 多次尝试冲洗排队拍照
            mainHandler.removeCallbacks(flushRunnable);
            mainHandler.postDelayed(flushRunnable, 800);
            mainHandler.postDelayed(flushRunnable, 1600);
            mainHandler.postDelayed(flushRunnable, 3200);
            return;
        }

        requestCapture(event);
    }

    /**
     * Only the UPLOG action shows its message as a toast; other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(MessageEvent event) {
        String str = event.getAction();
        switch (str) {
            case "UPLOG":
                Toast.makeText(MainActivity.this, event.getMsg(), Toast.LENGTH_LONG)
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Publishes this terminal's device id as the payload on the MQTT ping topic, logging any
     * failure.
     */
    void pingServer() {
        try {
            String deviceId = ServerClient.getDeviceId(this);
            MqttConnection.getInstance().publish("pengtek/machine/ping", deviceId.getBytes());
        } catch (Throwable t) {
            Mylog.e(t);
        } finally {
            if (!isDestroyed()) pingServer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Globals are set first because the config, preference and sync calls below read
        // AppGlobals.appContext.
        AppGlobals.appContext = getApplicationContext();
        AppGlobals.currentActivity = this;
        MyApplication.getInstance().addActivity(this);
        // 初始化相机线程实例
        getCameraThread().setRunning(false);
        SaveLogHelper.getInstance(this);
        logStartup();
        try {
            // A failing crash-handler setup is logged so the rest of onCreate still runs.
            CrashHandler.getInstance().init(getApplicationContext(), MainActivity_.class);
        } catch (Throwable t) {
            Mylog.e(t);
        }
        // Auto detect, if needed
        try {
            // Detection of ALLWINNER builds switches onPlayMedia to copied audio files.
            if (Build.FINGERPRINT != null && Build.FINGERPRINT.toUpperCase().contains("ALLWINNER")) {
                Mylog.d("Found ALLWINNER, using file audio");
                useFileAudio = true;
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }
        ensureMediaPlayer();

        // 友盟配置
        UMConfigure.setEncryptEnabled(true);
        UMConfigure.init(getApplicationContext(), 1, null);

        MyImageLoader.initUIL(getApplicationContext());

        loadMachineConfig();
        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }
        MyPreference sp = MyPreference.getInstance(AppGlobals.appContext);
        int appMode = sp.getCameraRotation();
        // Runs on the main thread; until a terminal id is stored it re-posts itself every second.
        syncMachineData();
        pingServer();
    }

    @Override
    protected void onDestroy() {
        synchronized (cameraThreadLock) {
            // Clearing running ends CameraThread's loops only after its current sleep.
            if (cameraThread != null) cameraThread.setRunning(false);
        }
        closeCamera();
        // 清理Handler中所有剩余消息
        try {
            // Removing all callbacks stops pending reopen, flush and sync runnables from touching
            // the camera or preferences after destroy.
            mainHandler.removeCallbacksAndMessages(null);
        } catch (Throwable ignored) {
        }

        try {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                mTelephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }

        // 取消任务队列
        try {
            // Cancels background tasks registered under this id, interrupting those already
            // running.
            BackgroundExecutor.cancelAll("cancel_when_activity_destroy", true);
        } catch (Throwable t) {
            Mylog.e(t);
        }

        // 关闭线程池
        ThreadPoolManager.shutdownSingle(threadName);
        MyApplication.getInstance().removeActivity(this);

        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBackToHome(EventBackToHome e) {
        Mylog.e("onEventBackToHome");
        // Replaces whatever fragment is in the container with a new lock screen.
        getFragmentManager().beginTransaction().replace(R.id.act_main_container, new FragLockScreen()).commit();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        WxdtUtils.getInstance().onActivityPaused();
        // Subclass hook runs before super.onPause.
        onPauseHook();
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlayList(EventPlayList e) {
        try {
            ensureMediaPlayer();
            playList.clear();
            playList.addAll(e.getFiles());
            playAssetList();
        } catch (Throwable t) {
            Mylog.e(t);
        }
    }

    /**
     * Source order: the first readable file of that name in the speech paths, then a copied asset
     * file on ALLWINNER builds, otherwise the asset's file descriptor.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPlayMedia(EventPlayMedia e) {
        try {
            synchronized (playLock) {
                ensureMediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    boolean fromExternal = false;
                    // Example: paths {A, B} and file x.mp3; if A/x.mp3 cannot be read but B/x.mp3
                    // can, B/x.mp3 is played.
                    for (String part : AssetCopier.SpeechPaths.paths) {
                        File maybeExternal = new File(part, e.getFile());
                        if (maybeExternal.canRead()) {
                            fromExternal = true;
                            Mylog.w("External Dir " + maybeExternal.getAbsolutePath());
                            mediaPlayer.setDataSource(maybeExternal.getAbsolutePath());
                            break;
                        }
                    }
                    if (!fromExternal) {
                        if (useFileAudio) {
                            String filePath = AssetCopier.copyAssetToFiles(AppGlobals.appContext, e.getFile());
                            Mylog.w("Using audio from copied file : " + filePath);
                            mediaPlayer.setDataSource(filePath);
                        } else {
                            AssetFileDescriptor afd = getAssets().openFd(e.getFile());
                            Mylog.w("Using audio from asserts: " + afd.toString());
                            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
                        }
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Throwable t) {
                    Mylog.e("Error playing " + e.getFile(), t);
                    try {
                        Mylog.d("Releasing mMediaPlayer to try to fix");
                        mediaPlayer.release();
                    } catch (Throwable r) {
                        Mylog.e(r);
                    }
                    // Nulling the field makes the next ensureMediaPlayer build a new player.
                    mediaPlayer = null;
                }
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }
    }

    /**
     * The error listener releases the failed player and clears the field; returning true marks the
     * error as handled by MediaPlayer's rules.
     */
    void ensureMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                    Mylog.d("mMediaPlayer OnErrorListener what=" + what + " extra=" + extra);
                    MainActivity.this.mediaPlayer = null;
                    try {
                        mediaPlayer.release();
                    } catch (Throwable t) {
                        Mylog.e(t);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Empty hook for subclasses, called from onPause.
     */
    protected void onPauseHook() {
        // For other overriders
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        WxdtUtils.getInstance().onActivityResumed();
        resetStateHook();
        // Reapplied on each resume because the system UI can reappear while the activity is in the
        // background.
        hideSystemUi();
    }

    protected void hideSystemUi() {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            // From API 19 the status bar and navigation bar are hidden in sticky immersive mode.
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 首先注册事件总线
        EventBus.getDefault().register(this);
        resetStateHook();
    }

    @Override
    protected void onStop() {
        // 取消注册事件总线
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Clears keep-screen-on, shows DeliverBoxAltFragment when no terminal id is stored and
     * FragLockScreen otherwise, then requests camera permission.
     */
    void resetState() {
        Mylog.setAppBaseContext(getApplicationContext());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 检查设备是否已初始化，选择适当的启动界面
        String terminalId = MyPreference.getInstance(this).getTerminalId();

        if (terminalId == null || terminalId.length() < 1) {
            // 未初始化：使用 DeliverBoxAltFragment 作为启动界面
            getFragmentManager().beginTransaction().replace(R.id.act_main_container, new DeliverBoxAltFragment()).commit();
        } else {
            // 已初始化：使用 FragLockScreen 作为启动界面
            getFragmentManager().beginTransaction().replace(R.id.act_main_container, new FragLockScreen()).commit();
        }

        // 请求摄像头权限
        requestCameraPermission();

    }

    /**
     * Empty hook for subclasses, called from onStart and onResume.
     */
    protected void resetStateHook() {
        // For other some overrider
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onStopMedia(EventStopMedia e) {
        try {
            synchronized (playLock) {
                ensureMediaPlayer();
                mediaPlayer.stop();
            }
        } catch (Throwable t) {
            Mylog.e(t);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void postOutImg(EventPostImg e) {
        try {
            BaseResponse ret = ServerClient.getInstance().submitOutboundImage(e);
            if (ret.success()) {
                Mylog.e("上传出库抓拍成功");
            } else {
                Mylog.e("上传出库抓拍失败：" + ret.code + ret.msg);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Mylog.e("上传出库抓拍异常：" + ex.getMessage());
        }
    }

    /**
     * Starts an asynchronous MQTT connect and logs how long the call itself took.
     */
    void warmUpNetwork() {
        try {
            long t = System.currentTimeMillis();
            MqttConnection.getInstance().connectAsync();
            Mylog.d("Takes " + (System.currentTimeMillis() - t) + "ms");
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Once a terminal id exists, it does a one-time sync: analytics helper init, MQTT warm-up,
     * admin accounts, then door settings. Each step catches its own errors so later steps still
     * run.
     */
    void syncMachineData() {
        // 检查是否已初始化，如果未初始化则延迟重试
        String did = MyPreference.getInstance(this).getTerminalId();
        if (TextUtils.isEmpty(did)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncMachineData();
                }
            }, 1000);
            return;
        }

        // The flag is set before the work, so a failure below is not retried in this process.
        if (machineInitialized) return;
        machineInitialized = true;

        try {
            WxdtUtils.getInstance().init(this);
        } catch (Throwable e) {
            Mylog.e(e);
        }
        warmUpNetwork();

        try {
            Machine m = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
        } catch (Throwable e) {
            Mylog.e(e);
        }

        // Example: three operators, two with is_box_admin: the admin table is cleared and two
        // accounts are stored. An empty or failed response leaves the table as it was.
        try {
            Machine machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
            OperatorResponse ret = ServerClient.getInstance().queryAdminOperatorList(machine.machine_id);
            if (ret.success() && ret.data != null) {
                if (ret.data.size() > 0) {
                    AdminEntityHelper.getIntance().clear();
                    for (OperatorResponse.Operator op : ret.data) {
                        if (op.is_box_admin) {
                            AdminAccount adminAccount = new AdminAccount();
                            adminAccount.setAccount(op.phone);
                            adminAccount.setPwd(op.passwd);
                            AdminEntityHelper.getIntance().insertOrReplace(adminAccount);
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stores the entrance-guard device id and lock id in preferences when the query succeeds
        // with data.
        try {
            Machine machine = RunTimeData.getIns().getMachineConfigCached(AppGlobals.appContext);
            DoorSet ret = ServerClient.getInstance().queryEntranceGuard(machine.machine_id);
            if (ret.success() && ret.data != null) {
                MyPreference.getInstance(AppGlobals.appContext).setDoorDeviceId(ret.data.entrance_guardid);
                MyPreference.getInstance(AppGlobals.appContext).setDoorId(ret.data.entrance_guardlock);
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }


    /**
     * Builds the listener and a new Camera2Helper; init starts opening, and the callbacks below
     * update the shared camera state.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void createCameraHelper() {
        cameraListener = new CameraListener() {
            @Override
            public void onCameraOpened() {
                Mylog.e("相机已打开");
                // A successful open resets the error count and cooldown, then flushes any queued
                // capture after 800 ms so the preview can start.
                cameraOpened = true;
                // 打开成功，重置错误计数与冷却时间
                consecutiveErrors = 0;
                cooldownMs = 2000L;
                // 打开后尝试冲洗排队拍照（如果有）
                mainHandler.removeCallbacks(flushRunnable);
                mainHandler.postDelayed(flushRunnable, 800);
            }

            @Override
            public void onCameraClosed() {
                Mylog.e("相机已关闭");
                cameraOpened = false;
            }

            @Override
            public void onCameraError(String errMsg) {
                Mylog.e("相机出现错误：" + errMsg);
                cameraOpened = false;
                lastCameraErrorTime = System.currentTimeMillis();
                // 相机断开类错误使用更长的冷却时间
                boolean disconnected = errMsg != null && (errMsg.contains("相机断开") || errMsg.contains("代码4"));
                boolean deviceError = disconnected || (errMsg != null && (errMsg.contains("代码1")
                        || errMsg.contains("ERROR_CAMERA_DEVICE") || errMsg.contains("相机设备错误")
                        || errMsg.contains("CAMERA_IN_USE") || errMsg.contains("代码2")));
                if (deviceError) {
                    consecutiveErrors++;
                    long baseCooldown = disconnected ? 5000L : 2000L;
                    // 连续错误时冷却时间翻倍，最多15秒
                    cooldownMs = Math.min(15000L, baseCooldown * (1L << Math.min(consecutiveErrors - 1, 2)));
                    Mylog.e((disconnected ? "相机断开" : "外接相机设备错误") + "，冷却" + cooldownMs
                            + "ms后再开, consecutive=" + consecutiveErrors);
                }
                // Dropping the helper means the reopen always builds a new one.
                closeCamera();
                // A disabled camera stops CameraThread's loop and drops the queued request; no
                // reopen is scheduled.
                if (errMsg != null && errMsg.contains("CAMERA_DISABLED")) {
                    Mylog.e("检测到 CAMERA_DISABLED，停止相机线程重试");
                    try {
                        getCameraThread().setRunning(false);
                    } catch (Throwable t) {
                        Mylog.e(t);
                    }
                    clearPendingPhoto("CAMERA_DISABLED");
                    return;
                }
                // Up to five consecutive device errors schedule a handler reopen after the
                // cooldown; other errors schedule nothing here and rely on CameraThread's polling.
                if (deviceError && consecutiveErrors <= 5) {
                    scheduleCameraReopen(cooldownMs);
                } else if (deviceError) {
                    Mylog.e("相机连续错误过多，暂缓自动重开，等待 CameraThread 周期恢复");
                }
            }

            @Override
            public void onCameraConfigurationChanged(int widthPx, int heightPx) {

            }

            @Override
            public void getBitmap(Bitmap bitmap, String packetCode, String channelNumber, String takeCode) {
                // 拍照成功，释放capturing标志
                Mylog.e("抓拍成功");
                // Success clears the retry count and the queue entry for this parcel before
                // saving.
                capturing = false;
                // 清除重试计数
                photoRetryCounts.remove(packetCode);
                // 清除排队记录
                clearPendingPhoto("capture-success");
                // 在后台线程中处理照片保存，避免阻塞UI线程
                postToExecutor(new Runnable() {
                    @Override
                    public void run() {
                        savePhoto(bitmap, packetCode, channelNumber, takeCode);
                    }
                });
            }

            @Override
            public void onPreview(final byte[] data, final int previewWidth, final int previewHeight) {

            }

            @Override
            public void onTakePhotoError(final String packetCode, final String channelNumber, final String takeCode, String errMsg) {
                // 拍照失败，释放capturing标志
                Mylog.e("拍照失败：" + errMsg);
                capturing = false;
                // 判断是否为"预览未准备好"错误，如果是则排队等待后自动重试，不计入重试次数
                if (errMsg != null && errMsg.contains("没有处于预览中")) {
                    // A preview-not-ready failure is queued and recovery started, without touching
                    // the retry count.
                    queuePhotoRequest(new EventTakePhoto(packetCode, channelNumber, takeCode), "preview-not-ready");
                    // 若预览未准备好，顺便触发一次相机恢复
                    reopenCameraIfNeeded();
                    return;
                }
                // 最多重试2次，避免无限循环
                final int MAX_RETRIES = 2;
                // Trace: first failure, count null becomes 1, then 2 is stored and one delayed
                // retry is posted; a second failure finds 2 >= 2, removes the entry, and stops.
                Integer retryCount = photoRetryCounts.get(packetCode);
                if (retryCount == null) {
                    retryCount = 1; // 第一次重试
                }

                if (retryCount >= MAX_RETRIES) {
                    // 达到最大重试次数，不再重试
                    photoRetryCounts.remove(packetCode);
                } else {
                    // 增加重试次数并重试
                    retryCount++;
                    photoRetryCounts.put(packetCode, retryCount);
                    Mylog.e("第" + retryCount + "次拍照");
                    // 重试前延迟1秒，避免快速重试，在后台线程中执行
                    postToExecutor(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(1000);
                            // The repost goes back through getEventTakePhoto, so the config,
                            // version and readiness checks apply again.
                            EventBus.getDefault().post(new EventTakePhoto(packetCode, channelNumber, takeCode));
                        }
                    });
                }
            }
        };
        // init is called after build, with cameraListener already attached, so the open callbacks
        // reach this activity.
        cameraHelper = new Camera2Helper.Builder(this).cameraListener(cameraListener).build();
        cameraHelper.init();
    }

    /**
     * Calls the cached machine-config lookup once during onCreate.
     */
    void loadMachineConfig() {
        // 先使用缓存快速获取
        Machine cachedMachine = RunTimeData.getIns().getMachineConfigCached(this);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    void openCamera() {
        Mylog.e("启动相机");
        // 如果已经打开，直接返回；若摄像头选择有变化则需要先关闭再按新选择重启
        if (cameraHelper != null && cameraOpened) {
            if (cameraHelper.isUsingPreferredCamera(this)) {
                Mylog.e("相机已打开，跳过重复打开");
                return;
            }
            Mylog.e("摄像头选择已变更，关闭后按新配置重开, current=" + cameraHelper.getSelectedCameraId());
            closeCamera();
        }

        // 检查是否在冷却期
        long now = System.currentTimeMillis();
        long timeSinceError = now - lastCameraErrorTime;
        // During cooldown the open is deferred through scheduleCameraReopen instead of opening
        // now.
        if (lastCameraErrorTime > 0 && timeSinceError < cooldownMs) {
            long waitTime = cooldownMs - timeSinceError;
            Mylog.e("相机仍在冷却中，延迟" + waitTime + "ms后再开");
            // 延迟打开
            scheduleCameraReopen(waitTime);
            return;
        }

        // 如果相机helper存在但未打开，先关闭
        if (cameraHelper != null && !cameraOpened) {
            Mylog.e("已有 CameraHelper 实例但相机未打开，先关闭再重新初始化");
            closeCamera();
        }

        // 创建新的相机helper（closeCamera 已经清空了 cameraHelper）
        createCameraHelper();
    }

    /**
     * Reads the queued request under the lock and acts outside it. Example: queued at t, a flush
     * at t+3200 captures if ready, and a flush at t+8100 drops it.
     */
    private void flushPendingCapture(String reason) {
        EventTakePhoto req;
        long since;
        synchronized (pendingLock) {
            req = pendingPhoto;
            since = pendingSinceMs;
        }
        if (req == null) return;
        long now = System.currentTimeMillis();
        long waitMs = now - since;
        if (waitMs > 8000) {
            Mylog.e("排队拍照超时放弃, waitedMs=" + waitMs + ", 包裹号=" + req.getPacketCode() + ", from=" + reason);
            clearPendingPhoto("timeout");
            return;
        }

        if (cameraHelper != null && cameraHelper.isPreviewReady()) {
            Mylog.e("相机已就绪，执行排队抓拍, from=" + reason + ", waitedMs=" + waitMs + ", 包裹号=" + req.getPacketCode());
            // Clearing before requestCapture stops any later scheduled flush from firing the same
            // request again.
            clearPendingPhoto("flushing");
            requestCapture(req);
        } else {
            Mylog.e("排队抓拍仍未就绪, from=" + reason + ", helperNull=" + (cameraHelper == null) + ", isOpen=" + cameraOpened + ", previewReady=" + (cameraHelper != null && cameraHelper.isPreviewReady()));
        }
    }

    /**
     * Rejected submissions, for example after onDestroy's shutdown, are logged instead of thrown.
     */
    private void postToExecutor(Runnable task) {
        try {
            singleExecutor.execute(task);
        } catch (Throwable t) {
            Mylog.e(t);
        }
    }

    /**
     * Passes the parcel, slot and take codes to the helper, which returns them through getBitmap
     * or onTakePhotoError.
     */
    private void requestCapture(EventTakePhoto event) {
        if (cameraHelper == null) {
            Mylog.e("requestCapture: Camera2Helper 为空");
            return;
        }

        Mylog.e("发送抓拍请求到相机, cameraId=" + cameraHelper.getSelectedCameraId());
        cameraHelper.setTakePhoto(true, event.getPacketCode(), event.getChannelNumber(), event.getTakeCode());
    }

    /**
     * Overwrites any earlier queued request and restarts its 8000 ms timeout.
     */
    private void queuePhotoRequest(EventTakePhoto event, String from) {
        synchronized (pendingLock) {
            pendingPhoto = event;
            pendingSinceMs = System.currentTimeMillis();
        }
        Mylog.e("拍照请求已排队等待相机就绪, reason=" + from + ", 包裹号=" + (event == null ? "null" : event.getPacketCode()));
    }

    /**
     * Also resets pendingSinceMs so the next queue starts a fresh timeout.
     */
    private void clearPendingPhoto(String from) {
        synchronized (pendingLock) {
            if (pendingPhoto != null) {
                Mylog.e("清除排队拍照, reason=" + from + ", 包裹号=" + pendingPhoto.getPacketCode());
            }
            pendingPhoto = null;
            pendingSinceMs = 0L;
        }
    }

    /**
     * While a reopen is pending, later calls are ignored even with shorter delays; delays below
     * 200 ms are raised to 200, e.g. 50 becomes 200.
     */
    private void scheduleCameraReopen(long delayMs) {
        if (reopenScheduled) {
            return;
        }
        reopenScheduled = true;
        long safeDelay = Math.max(200L, delayMs);
        Mylog.e("已安排延迟重开相机, delayMs=" + safeDelay);
        mainHandler.removeCallbacks(reopenRunnable);
        mainHandler.postDelayed(reopenRunnable, safeDelay);
    }

    /**
     * Runs on the single executor. The watermark has three lines: packet code, timestamp and slot
     * number. The file is named by the current time in milliseconds with a .jpg suffix.
     */
    void savePhoto(Bitmap bitmap, String packetCode, String channelNumber, String takeCode) {
        Mylog.e("开始处理照片 - 包裹号: " + packetCode + ", 格口: " + channelNumber + ", 取件码: " + takeCode);

        if (bitmap == null) {
            Mylog.e("Bitmap 为空，无法保存照片");
            return;
        }

        try {
            // 添加水印
            String watermarkText = packetCode + "\n" + dateFormat.format(new Date()) + "\n格口：" + channelNumber;
            Bitmap bm = BitmapUtils.addWater(bitmap, watermarkText);
            Mylog.e("照片添加水印成功");

            // 生成文件名并保存
            String fileName = System.currentTimeMillis() + ".jpg";
            Mylog.e("准备保存并上传照片: " + fileName);

            // The packet and take codes go to saveBitmap along with the watermarked image;
            // exceptions here are logged and the photo is dropped.
            BitmapUtils.saveBitmap(fileName, bm, packetCode, takeCode);

        } catch (Exception e) {
            Mylog.e("处理照片时发生异常: " + e.getMessage(), e);
        }
    }
}
