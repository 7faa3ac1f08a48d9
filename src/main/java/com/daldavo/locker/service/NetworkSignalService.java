/*
 * Tracks Wi‑Fi RSSI, mobile signal strength and the active network type, and logs them. onCreate
 * registers a PhoneStateListener whose signal callbacks feed updateMobileSignal. It also posts a
 * runnable that refreshes Wi‑Fi RSSI and network type right away, then every 30 minutes, and logs
 * every value after each refresh. The listener path and the poll path both write the shared
 * volatile fields, and both call updateNetworkType, so networkType reflects whichever path ran
 * last. onDestroy undoes both the listener and the pending poll.
 */
package com.daldavo.locker.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.daldavo.util.Mylog;

import java.lang.reflect.Method;

/**
 * 网络信号强度监控服务
 * 每30分钟检测一次WiFi和移动网络信号强度
 */
public class NetworkSignalService extends Service {
    
    private TelephonyManager telephonyManager;
    private WifiManager wifiManager;
    private ConnectivityManager connectivityManager;
    /**
     * The handler is built in onCreate with the no-argument constructor, so it binds to the looper
     * of the thread running onCreate. For a service that is the main thread, so each poll runs
     * there.
     */
    private Handler handler;
    private Runnable pollRunnable;
    private PhoneStateListener signalListener;
    
    // 当前网络信号强度
    private volatile int wifiRssi = 0;
    /**
     * volatile makes a write from the signal callback or the poll runnable visible to the next
     * read without locking. mobileDbm is only written when a reading succeeds. If every read
     * throws, both mobile fields keep their last values, starting at 0.
     */
    private volatile int mobileDbm = 0;
    private volatile int mobileLevel = 0;
    /**
     * Holds one of WIFI, 4G, 3G, 2G, MOBILE, UNKNOWN or DISCONNECTED, and reads UNKNOWN until the
     * first update.
     */
    private volatile String networkType = "UNKNOWN";
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binding clients no interface. The monitoring itself starts in
        // onCreate, not in onBind or onStartCommand.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Mylog.e("NetworkSignalService 服务创建");
        
        // 初始化系统服务
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The handler has to exist before startPolling runs, because startPolling posts to it
        // straight away.
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        
        // 初始化Handler
        handler = new Handler();
        
        // 注册移动网络信号强度监听
        registerSignalListener();
        
        // 启动定时轮询
        startPolling();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Mylog.e("NetworkSignalService 服务启动");
        return START_STICKY;  // 服务被杀死后会重启
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Mylog.e("NetworkSignalService 服务销毁");
        
        // 停止轮询
        if (handler != null && pollRunnable != null) {
            // Removing the pending runnable breaks the 30‑minute chain; without this the handler
            // would keep running polls after the service is destroyed.
            handler.removeCallbacks(pollRunnable);
        }
        
        // 取消移动网络信号监听
        if (telephonyManager != null && signalListener != null) {
            try {
                // LISTEN_NONE detaches the listener, so no further onSignalStrengthsChanged calls
                // reach the destroyed service. A failure here is only logged.
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                Mylog.e("NetworkSignalService 取消移动网络信号监听失败: " + e.getMessage());
            }
        }
    }
    
    /**
     * 注册移动网络信号强度监听
     */
    private void registerSignalListener() {
        // Each signal-strength change goes straight into updateMobileSignal, so mobile values
        // update on every change instead of waiting for the 30‑minute poll.
        signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                super.onSignalStrengthsChanged(signalStrength);
                updateMobileSignal(signalStrength);
            }
        };
        
        try {
            if (telephonyManager != null) {
                // If listen throws or telephonyManager is null, no mobile readings arrive and
                // mobileDbm and mobileLevel stay at 0.
                telephonyManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                Mylog.e("NetworkSignalService 已注册移动网络信号监听");
            }
        } catch (Exception e) {
            Mylog.e("NetworkSignalService 注册移动网络信号监听失败: " + e.getMessage());
        }
    }
    
    /**
     * 启动定时轮询（30分钟一次）
     */
    private void startPolling() {
        // The runnable reposts itself at the end of each run, with a delay of 30 * 60 * 1000 =
        // 1,800,000 ms. Only removeCallbacks in onDestroy ends the chain.
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // 检测WiFi信号强度
                updateWifiSignal();
                
                // 检测网络类型
                updateNetworkType();
                
                // 输出日志
                logSignalInfo();
                
                // 30分钟后再次执行
                handler.postDelayed(this, 30 * 60 * 1000);
            }
        };
        
        // 立即执行一次
        handler.post(pollRunnable);
    }
    
    /**
     * 更新WiFi信号强度
     */
    private void updateWifiSignal() {
        try {
            // RSSI is read only when the Wi‑Fi network reports connected. Otherwise, and on any
            // exception, wifiRssi becomes 0, which calculateWifiLevel treats as no connection.
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null && networkInfo.isConnected()) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    wifiRssi = wifiInfo.getRssi();
                    Mylog.d("NetworkSignalService WiFi信号强度: " + wifiRssi + " dBm");
                    // This value is provisional: the poll calls updateNetworkType right after,
                    // which overwrites it based on the active network.
                    networkType = "WIFI";
                } else {
                    wifiRssi = 0;
                }
            } else {
                wifiRssi = 0;
            }
        } catch (Exception e) {
            Mylog.e("NetworkSignalService 获取WiFi信号强度失败: " + e.getMessage());
            wifiRssi = 0;
        }
    }
    
    /**
     * 更新当前网络类型
     */
    private void updateNetworkType() {
        try {
            // The active network decides the label, so when Wi‑Fi and mobile are both up, only the
            // one the system currently routes through is reported.
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                int type = activeNetwork.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    networkType = "WIFI";
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    int subType = activeNetwork.getSubtype();
                    // Mobile subtypes map to a generation label. For example, NETWORK_TYPE_HSPA
                    // gives 3G, and any subtype not listed here falls through to MOBILE.
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 19: // LTE_CA
                            networkType = "4G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            networkType = "3G";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            networkType = "2G";
                            break;
                        default:
                            networkType = "MOBILE";
                            break;
                    }
                } else {
                    networkType = "UNKNOWN";
                }
            } else {
                // No active network, or one not yet connected, gives DISCONNECTED. UNKNOWN covers
                // other transport types and exceptions.
                networkType = "DISCONNECTED";
            }
        } catch (Exception e) {
            Mylog.e("NetworkSignalService 获取网络类型失败: " + e.getMessage());
            networkType = "UNKNOWN";
        }
    }
    
    /**
     * 更新移动网络信号强度
     */
    private void updateMobileSignal(SignalStrength signalStrength) {
        // After the readings, each signal change also refreshes networkType, so the label can
        // change between polls.
        try {
            // 尝试获取dBm值（反射调用）
            Method getDbm = signalStrength.getClass().getMethod("getDbm");
            if (getDbm != null) {
                // invoke returns a boxed Integer, which the cast unboxes.
                mobileDbm = (int) getDbm.invoke(signalStrength);
                Mylog.d("NetworkSignalService 移动网络信号强度: " + mobileDbm + " dBm");
            }
            
            // 获取信号等级
            Method getLevel = signalStrength.getClass().getMethod("getLevel");
            if (getLevel != null) {
                mobileLevel = (int) getLevel.invoke(signalStrength);
                Mylog.d("NetworkSignalService 移动网络信号等级: " + mobileLevel);
            }
            
        } catch (Exception e) {
            Mylog.e("NetworkSignalService 获取移动网络信号强度失败: " + e.getMessage());
            
            // 反射获取失败，使用传统方法
            try {
                // In the fallback, mobileLevel takes the raw ASU value. mobileDbm changes only
                // when ASU is neither 99 nor -1; for example, ASU 20 gives -113 + 40 = -73 dBm.
                int asu = signalStrength.getGsmSignalStrength();
                mobileLevel = asu;
                if (asu != 99 && asu != -1) {
                    // 转换为dBm: dbm = -113 + 2*asu
                    mobileDbm = -113 + 2 * asu;
                }
            } catch (Exception e1) {
                Mylog.e("NetworkSignalService 获取GSM信号强度也失败: " + e1.getMessage());
            }
        }
        
        // 更新网络类型
        updateNetworkType();
    }
    
    /**
     * 输出信号信息日志
     */
    private void logSignalInfo() {
        Mylog.e("NetworkSignalService ========== 网络信号信息 ==========");
        Mylog.e("NetworkSignalService 网络类型: " + networkType);
        // The Wi‑Fi level is computed at log time from the stored RSSI, while the mobile level is
        // whatever updateMobileSignal last stored.
        Mylog.e("NetworkSignalService WiFi信号强度: " + wifiRssi + " dBm (等级: " + calculateWifiLevel(wifiRssi) + "/5)");
        Mylog.e("NetworkSignalService 移动网络信号强度: " + mobileDbm + " dBm (等级: " + mobileLevel + "/5)");
        Mylog.e("NetworkSignalService ===================================");
    }
    
    /**
     * 计算WiFi信号等级（0-5）
     */
    private int calculateWifiLevel(int rssi) {
        // Bands are checked from strongest down, and an RSSI takes the first band it meets: -45
        // gives 5, -65 gives 3, -80 gives 2 and -85 gives 1. 0 is kept for the no-reading value.
        if (rssi == 0) {
            return 0;  // 未连接
        } else if (rssi >= -50) {
            return 5;  // 信号极强
        } else if (rssi >= -60) {
            return 4;  // 信号强
        } else if (rssi >= -70) {
            return 3;  // 信号中等
        } else if (rssi >= -80) {
            return 2;  // 信号弱
        } else {
            return 1;  // 信号极弱
        }
    }
}
