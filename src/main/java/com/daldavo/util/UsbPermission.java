package com.daldavo.util;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.daldavo.util.usbserial.UsbSerialCdcPort;
import com.daldavo.util.usbserial.UsbSerialOtgBridge;

import uhf.AsyncSocketState;
import uhf.Reader;
import usb.serial.driver.Ch341Driver;

/**
 * 灯条 OTG 串口的 USB 权限与连接：找到读写器的 USB 转串口设备（沁恒 0x1A86、FTDI 0x0403、
 * Prolific 0x067B），没有权限就申请，有权限就经 Reader 打开对应的 OTG 端口；沁恒设备先走
 * UsbSerialOtgBridge 换上的 Cdc 端口，不成再试 CH341 驱动。driveName 记下打开用的驱动，
 * getRfidClient 返回它在 Reader 客户端表里的登记。
 */
public class UsbPermission {
    private static final String ACTION_USB_PERMISSION = "com.daldavo.locker.USB_PERMISSION";
    private static final int VID_WCH = 0x1A86;
    private static final int VID_FTDI = 0x0403;
    private static final int VID_PROLIFIC = 0x067B;

    private final Context context;
    private final UsbManager usbManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Reader reader;
    private boolean receiversRegistered;
    private boolean resumed;
    public volatile String driveName = "";

    private final Runnable permissionCheck = new Runnable() {
        @Override
        public void run() {
            // USB 打开会等待设备枚举，放到后台线程
            ThreadPoolManager.single("usb-permission").execute(new Runnable() {
                @Override
                public void run() {
                    checkUsbDevicePermission();
                }
            });
        }
    };

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(action)) {
                Mylog.e("[灯条] USB权限结果 granted=" + intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
                schedulePermissionCheck(0L);
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                schedulePermissionCheck(500L);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                if (device != null && isReaderDevice(device) && getRfidClient() != null) {
                    Mylog.e("[灯条] USB设备拔出，断开OTG driveName=" + driveName);
                    disConnectOtg();
                }
            }
        }
    };

    public UsbPermission(Context context) {
        this.context = context.getApplicationContext();
        this.usbManager = (UsbManager) this.context.getSystemService(Context.USB_SERVICE);
    }

    public void setReaderController(Reader reader) {
        this.reader = reader;
    }

    public synchronized void registerReceiversOnce() {
        if (receiversRegistered) {
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(usbReceiver, filter);
        }
        receiversRegistered = true;
    }

    public void onActivityResumed() {
        resumed = true;
        if (getRfidClient() == null) {
            schedulePermissionCheck(0L);
        }
    }

    public void onActivityPaused() {
        resumed = false;
    }

    public void schedulePermissionCheck(long delayMs) {
        handler.removeCallbacks(permissionCheck);
        handler.postDelayed(permissionCheck, delayMs);
    }

    /**
     * 已连接时不动；有权限就打开 OTG 端口，没有就申请（界面在前台时系统才弹框）。
     */
    public synchronized void checkUsbDevicePermission() {
        if (reader == null || usbManager == null || getRfidClient() != null) {
            return;
        }
        UsbDevice device = null;
        for (UsbDevice d : usbManager.getDeviceList().values()) {
            if (isReaderDevice(d)) {
                device = d;
                break;
            }
        }
        if (device == null) {
            Mylog.e("[灯条] 未找到USB转串口设备");
            return;
        }
        if (!usbManager.hasPermission(device)) {
            Mylog.e("[灯条] 申请USB权限 vid=" + device.getVendorId() + " pid=" + device.getProductId() + " resumed=" + resumed);
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
            int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
            usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            return;
        }
        openOtg(device);
    }

    private void openOtg(UsbDevice device) {
        boolean ok = false;
        if (device.getVendorId() == VID_WCH) {
            UsbSerialCdcPort.setPreferredDevice(device);
            if (UsbSerialOtgBridge.install(reader) && reader.OpenOtgPort_Cdc(context)) {
                driveName = "Cdc";
                ok = true;
            } else if (reader.OpenOtgPort_CH341(context)) {
                driveName = "ch341";
                ok = true;
            } else if (reader.OpenOtgPort("CH341", new Ch341Driver(usbManager, device, reader.OTGBaudRate))) {
                driveName = "CH341";
                ok = true;
            }
        } else if (device.getVendorId() == VID_FTDI) {
            ok = reader.OpenOtgPort_FT232(context);
            driveName = ok ? "FT232" : "";
        } else if (device.getVendorId() == VID_PROLIFIC) {
            ok = reader.OpenOtgPort_PL2303(context);
            driveName = ok ? "PL2303" : "";
        }
        Mylog.e("[灯条] 打开OTG " + (ok ? "成功" : "失败") + " driveName=" + driveName + " err=" + Reader.OpenOtgSerialPortErrorMsg);
    }

    private boolean isReaderDevice(UsbDevice d) {
        return d.getVendorId() == VID_WCH || d.getVendorId() == VID_FTDI || d.getVendorId() == VID_PROLIFIC;
    }

    /**
     * 当前驱动在 Reader 客户端表里的 OTG 登记；未连接时为 null。
     */
    public AsyncSocketState getRfidClient() {
        if (reader == null || driveName.isEmpty()) {
            return null;
        }
        for (AsyncSocketState s : reader.GetClientInfo()) {
            if ("OTG".equals(s.types) && driveName.equals(s.com)) {
                return s;
            }
        }
        return null;
    }

    public synchronized void disConnectOtg() {
        if (reader == null) {
            return;
        }
        switch (driveName) {
            case "Cdc":
                reader.CloseOtgPort_Cdc();
                break;
            case "ch341":
                reader.CloseOtgPort_CH341();
                break;
            case "CH341":
                reader.CloseOtgPort();
                break;
            case "FT232":
                reader.CloseOtgPort_FT232();
                break;
            case "PL2303":
                reader.CloseOtgPort_PL2303();
                break;
        }
        driveName = "";
    }
}
