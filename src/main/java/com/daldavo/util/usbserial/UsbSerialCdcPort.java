/*
 * Finds a USB device with the target vendor ID, waits for its interface tree to appear, picks a
 * bulk IN/OUT endpoint pair and opens a connection. Failures are reported as null plus a reason in
 * the static lastError string rather than as exceptions. open() runs takePreferredOrFind, then
 * waitForInterfaces and, when still needed and permitted, kickDeviceEnumeration followed by
 * another wait. It then calls resolveInterfaces and makes up to three openDevice attempts. The
 * returned port cannot read or write until claimInterfaces() succeeds, which callers do after
 * configuring the baud rate. close() releases the interfaces and the connection once.
 */
package com.daldavo.util.usbserial;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.daldavo.util.Mylog;

import java.util.HashMap;
import java.util.Locale;

/**
 * 原生 Android USB Host 串口端口：枚举目标设备、解析 bulk IN/OUT 端点并打开连接。
 *
 * <p>本类失败时返回 null（不抛），原因写入 {@link #lastError}，由调用方决定如何降级。
 */
public final class UsbSerialCdcPort {
    /** 目标厂商 ID（设备匹配用） */
    public static final int TARGET_VENDOR_ID = 6790;

    /** 优先匹配的 CDC PID 候选 */
    public static final int[] KNOWN_CDC_PIDS = {32832, 29987, 21971};

    /**
     * Set by setPreferredDevice and consumed and cleared by the next open() through
     * takePreferredOrFind, so a preference applies to a single open attempt only.
     */
    private static volatile UsbDevice preferredDevice;

    /** 最近一次失败的简短原因 */
    public static volatile String lastError = "";

    private final UsbDevice device;
    private final UsbDeviceConnection connection;
    private final UsbEndpoint endpointIn;
    private final UsbEndpoint endpointOut;
    /**
     * May be the same object as dataInterface when one interface carries both bulk endpoints;
     * claimInterfaces and close compare by identity so the shared interface is claimed and
     * released only once.
     */
    private final UsbInterface controlInterface;
    private final UsbInterface dataInterface;

    /**
     * claimed gates read and write; closed is set once by close(), after which claimInterfaces,
     * read and write all fail.
     */
    private volatile boolean claimed;
    private volatile boolean closed;

    private UsbSerialCdcPort(
            UsbDevice device,
            UsbDeviceConnection connection,
            UsbInterface controlInterface,
            UsbInterface dataInterface,
            UsbEndpoint endpointIn,
            UsbEndpoint endpointOut
    ) {
        this.device = device;
        this.connection = connection;
        this.controlInterface = controlInterface;
        this.dataInterface = dataInterface;
        this.endpointIn = endpointIn;
        this.endpointOut = endpointOut;
    }

    /**
     * 生成设备的 vid/pid 及各接口 class/subclass/protocol/端点数的日志描述。
     */
    public static String describeDevice(UsbDevice usbDevice) {
        if (usbDevice == null) return "null";
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(java.util.Locale.US, "vid=%d pid=%d ifaces=%d",
                usbDevice.getVendorId(),
                usbDevice.getProductId(),
                usbDevice.getInterfaceCount()));
        // Appends one group per interface index, e.g. " |i0{cls=2 sub=2 proto=1 ep=1}", after the
        // vid/pid/ifaces header.
        for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
            UsbInterface iface = usbDevice.getInterface(i);
            sb.append(String.format(java.util.Locale.US,
                    " |i%d{cls=%d sub=%d proto=%d ep=%d}",
                    i,
                    iface.getInterfaceClass(),
                    iface.getInterfaceSubclass(),
                    iface.getInterfaceProtocol(),
                    iface.getEndpointCount()));
        }
        return sb.toString();
    }

    /**
     * Builds the diagnostic tail used in lastError: one bracketed describeDevice entry per
     * attached device, or a marker string when the manager is null, the list is empty or
     * enumeration throws.
     */
    public static String dumpDeviceList(UsbManager manager) {
        if (manager == null) return "UsbManager=null";
        try {
            HashMap<String, UsbDevice> list = manager.getDeviceList();
            if (list == null || list.isEmpty()) return "usbList=empty";
            StringBuilder sb = new StringBuilder("usbList=");
            for (UsbDevice d : list.values()) {
                sb.append('[').append(describeDevice(d)).append(']');
            }
            return sb.toString();
        } catch (Throwable t) {
            return "usbList=err:" + t.getMessage();
        }
    }

    /**
     * Returns the first target-vendor device whose product ID is in KNOWN_CDC_PIDS, else the first
     * target-vendor device seen, else null; the order follows the HashMap, so which of several
     * equal candidates wins is not fixed.
     */
    public static UsbDevice findDevice(UsbManager manager) {
        if (manager == null) {
            return null;
        }
        UsbDevice fallback = null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() != TARGET_VENDOR_ID) {
                continue;
            }
            if (isKnownCdcPid(d.getProductId())) {
                return d;
            }
            // Only the first unlisted match is kept, so a listed PID found later in the iteration
            // still takes precedence over it.
            if (fallback == null) {
                fallback = d;
            }
        }
        return fallback;
    }

    public static boolean isKnownCdcPid(int pid) {
        for (int expected : KNOWN_CDC_PIDS) {
            if (expected == pid) return true;
        }
        return false;
    }

    /**
     * 临时 {@code openDevice} 一次并保持约 300ms 后关闭，促使接口树完成枚举。
     */
    private static void kickDeviceEnumeration(UsbManager manager, UsbDevice device) {
        if (manager == null || device == null) return;
        UsbDeviceConnection kick = null;
        try {
            kick = manager.openDevice(device);
            if (kick == null) {
                Mylog.e("[usb-serial] kick openDevice=null " + describeDevice(device));
                return;
            }
            Mylog.e("[usb-serial] kick openDevice ok fd=" + kick.getFileDescriptor()
                    + " " + describeDevice(device));
            try {
                // The connection is held open for 300 ms and then closed in finally, with no
                // transfer made.
                Thread.sleep(300L);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so callers can still see it; the connection is still
                // closed by finally.
                Thread.currentThread().interrupt();
            }
        } catch (Throwable t) {
            Mylog.e("[usb-serial] kick openDevice err: " + t.getMessage());
        } finally {
            if (kick != null) {
                try {
                    kick.close();
                } catch (Throwable ignored) {
                }
            }
        }
    }

    /**
     * 同步打开端口：先枚举设备，拿不到权限直接失败返回 null。
     * 只打开连接并记录接口与端点；claim 推迟到 {@link #claimInterfaces()}。
     *
     * @param baudRate 请求的波特率（仅用于日志）
     */
    public static UsbSerialCdcPort open(Context context, int baudRate) {
        // Cleared at the start so a reason left by an earlier call is never reported for this one.
        lastError = "";
        if (context == null) {
            lastError = "context=null";
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            lastError = "UsbManager=null";
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }

        // 1) 优先用 setPreferredDevice 指定的设备，找不到再枚举
        UsbDevice target = takePreferredOrFind(manager);
        if (target == null) {
            lastError = "no VID" + TARGET_VENDOR_ID + " device found; " + dumpDeviceList(manager);
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }

        // 2) 如果 iface 树还是空，先等一阵；仍空就 openDevice "揉"一次让 host 补枚举，再等。
        if (!(target.getInterfaceCount() > 0 && resolveInterfaces(target) != null)) {
            Mylog.e("[usb-serial] iface 未就绪，等待接口 " + describeDevice(target));
            target = waitForInterfaces(manager, target, 4000L);
        }
        // The kick calls openDevice, so it runs only with permission; without it this step is
        // skipped and the permission check below fails instead.
        if (target != null
                && !(target.getInterfaceCount() > 0 && resolveInterfaces(target) != null)
                && manager.hasPermission(target)) {
            Mylog.e("[usb-serial] kick openDevice to finish enum " + describeDevice(target));
            kickDeviceEnumeration(manager, target);
            target = waitForInterfaces(manager, target, 4000L);
        }

        Mylog.e("[usb-serial] target device " + describeDevice(target)
                + ", hasPermission=" + (target != null && manager.hasPermission(target)));

        // target is null here when, during waiting, neither an id/vid-pid match nor findDevice
        // found a device.
        if (target == null) {
            lastError = "device lost while waiting interfaces; " + dumpDeviceList(manager);
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }

        if (!manager.hasPermission(target)) {
            lastError = "no permission vid=" + target.getVendorId() + " pid=" + target.getProductId();
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }

        // Resolved again on the final instance, which may differ from the one checked earlier;
        // resolveInterfaces only returns non-null with both endpoints set.
        CdcIfaces ifaces = resolveInterfaces(target);
        if (ifaces == null || ifaces.endpointIn == null || ifaces.endpointOut == null) {
            lastError = "device present but no bulk IN/OUT, " + describeDevice(target)
                    + "; " + dumpDeviceList(manager);
            Mylog.e("[usb-serial] open: " + lastError);
            return null;
        }

        // 短窗口重试 openDevice，间隔逐次递增
        UsbDeviceConnection connection = null;
        // Up to three attempts, sleeping 200, 400 and 600 ms after each failure, so at most 1.2 s;
        // an interrupt stops the retries and leaves connection null.
        for (int attempt = 1; attempt <= 3; attempt++) {
            connection = manager.openDevice(target);
            if (connection != null) break;
            Mylog.e("[usb-serial] openDevice=null attempt=" + attempt + " " + describeDevice(target));
            try {
                Thread.sleep(200L * attempt);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        if (connection == null) {
            lastError = "openDevice=null " + describeDevice(target);
            Mylog.e("[usb-serial] open failed: " + lastError);
            return null;
        }

        // The port holds the connection unclaimed; read and write return -1 until claimInterfaces
        // succeeds.
        UsbSerialCdcPort port = new UsbSerialCdcPort(
                target,
                connection,
                ifaces.controlInterface,
                ifaces.dataInterface,
                ifaces.endpointIn,
                ifaces.endpointOut
        );
        Mylog.e("[usb-serial] openDevice OK " + describeDevice(target)
                + ", dataIface=" + ifaces.dataInterface.getId()
                + ", epCount=" + ifaces.dataInterface.getEndpointCount()
                + ", in=0x" + Integer.toHexString(ifaces.endpointIn.getAddress())
                + ", out=0x" + Integer.toHexString(ifaces.endpointOut.getAddress())
                + ", reqBaud=" + (baudRate <= 0 ? 115200 : baudRate)
                + " (claim deferred until after setConfig)");
        return port;
    }

    /**
     * 解析 iface 树，返回 NULL 表示设备未就绪、可继续等；
     * 仅在确实找到 bulk IN+OUT 时返回非 null。
     */
    private static CdcIfaces resolveInterfaces(UsbDevice device) {
        if (device == null) return null;
        // 恰有 2 个端点且为 bulk 对的单接口
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getEndpointCount() == 2) {
                Endpoints pair = findBulkPair(iface);
                if (pair != null) {
                    return new CdcIfaces(iface, iface, pair.in, pair.out);
                }
            }
        }
        // CDC ACM：控制 iface class=2，data iface class=10
        UsbInterface controlInterface = null;
        UsbInterface dataInterface = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            if (iface.getInterfaceClass() == 2) {
                controlInterface = iface;
            } else if (iface.getInterfaceClass() == 10) {
                dataInterface = iface;
            }
        }
        // Without a class-2 interface the data interface doubles as control, which the identity
        // checks in claimInterfaces and close handle.
        if (dataInterface != null) {
            Endpoints pair = findBulkPair(dataInterface);
            if (pair != null) {
                return new CdcIfaces(
                        controlInterface != null ? controlInterface : dataInterface,
                        dataInterface,
                        pair.in,
                        pair.out
                );
            }
        }
        // 兜底：任意带 bulk IN/OUT 对的接口
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface iface = device.getInterface(i);
            Endpoints pair = findBulkPair(iface);
            if (pair != null) {
                return new CdcIfaces(
                        controlInterface != null ? controlInterface : iface,
                        iface,
                        pair.in,
                        pair.out
                );
            }
        }
        // null means no bulk pair yet; open and waitForInterfaces treat it as not ready and may
        // keep polling.
        return null;
    }

    private static Endpoints findBulkPair(UsbInterface iface) {
        if (iface == null) return null;
        UsbEndpoint epIn = null;
        UsbEndpoint epOut = null;
        // Non-bulk endpoints are skipped; when an interface lists more than one bulk endpoint in a
        // direction, the last one wins.
        for (int j = 0; j < iface.getEndpointCount(); j++) {
            UsbEndpoint ep = iface.getEndpoint(j);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) epIn = ep;
            else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) epOut = ep;
        }
        return (epIn != null && epOut != null) ? new Endpoints(epIn, epOut) : null;
    }

    public static void setPreferredDevice(UsbDevice device) {
        preferredDevice = device;
    }

    private static UsbDevice takePreferredOrFind(UsbManager manager) {
        // Read and cleared before use, so the preference is dropped even when the device is gone
        // or has another vendor ID.
        UsbDevice pref = preferredDevice;
        preferredDevice = null;
        if (pref != null && pref.getVendorId() == TARGET_VENDOR_ID) {
            // 以 deviceId 或 vid/pid 在 manager 当前快照里重新找一遍，返回 manager 给出的实例
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (d.getDeviceId() == pref.getDeviceId()
                        || (d.getVendorId() == pref.getVendorId()
                        && d.getProductId() == pref.getProductId())) {
                    Mylog.e("[usb-serial] use preferred device from UsbPermission");
                    return d;
                }
            }
            Mylog.e("[usb-serial] preferred device gone, fallback enumerate");
        }
        return findDevice(manager);
    }

    private static UsbDevice waitForInterfaces(UsbManager manager, UsbDevice target, long maxTotalMs) {
        if (manager == null || target == null) return target;
        final long t0 = System.currentTimeMillis();
        // A negative maxTotalMs becomes 0, in which case the loop never runs and target is
        // returned unchanged.
        final long deadline = t0 + Math.max(0, maxTotalMs);
        UsbDevice last = target;
        while (System.currentTimeMillis() < deadline) {
            UsbDevice t2 = null;
            // The list is fetched again each 250 ms round, so a device now listed as a new
            // instance is picked up; with no id or vid/pid match, findDevice may substitute any
            // target-vendor device.
            for (UsbDevice d : manager.getDeviceList().values()) {
                if (d.getDeviceId() == target.getDeviceId()
                        || (d.getVendorId() == target.getVendorId()
                        && d.getProductId() == target.getProductId())) {
                    t2 = d;
                    break;
                }
            }
            if (t2 == null) {
                t2 = findDevice(manager);
            }
            last = t2;
            if (last != null
                    && last.getInterfaceCount() > 0
                    && resolveInterfaces(last) != null) {
                Mylog.e("[usb-serial] interfaces ready " + describeDevice(last));
                return last;
            }
            Mylog.e("[usb-serial] still waiting iface " + (last == null ? "null" : describeDevice(last)));
            try {
                Thread.sleep(250L);
            } catch (InterruptedException ie) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        // On timeout or interrupt this is the last snapshot seen, possibly null or still without
        // interfaces, so callers must check it again.
        return last;
    }

    /**
     * 由调用方在 setConfig(baudRate) 成功后调用，真正 claim 接口。
     * 返回 false 时端口不可用，调用方应 close() / 不持有。
     */
    public synchronized boolean claimInterfaces() {
        // Once closed, claiming always fails and sets lastError.
        if (closed || connection == null || dataInterface == null) {
            lastError = "claim: port closed or missing iface";
            return false;
        }
        // Repeat calls after a success return true without claiming again.
        if (claimed) return true;
        try {
            // 先 claim 控制 iface（失败仅记录），再 claim data iface；均以 force=true
            if (controlInterface != null && controlInterface != dataInterface) {
                // A failed control claim is only logged because read and write use the data
                // interface's endpoints alone.
                boolean okCtrl = connection.claimInterface(controlInterface, true);
                if (!okCtrl) {
                    Mylog.e("[usb-serial] claim control iface failed id=" + controlInterface.getId() + " (continue)");
                }
            }
            boolean okData = connection.claimInterface(dataInterface, true);
            if (!okData) {
                lastError = "claim data iface failed id=" + dataInterface.getId();
                Mylog.e("[usb-serial] " + lastError);
                return false;
            }
            // Set only after the data interface claim succeeds; read and write check this flag.
            claimed = true;
            Mylog.e("[usb-serial] claimInterfaces OK dataIface=" + dataInterface.getId());
            return true;
        } catch (Throwable t) {
            lastError = "claim exception=" + t.getMessage();
            Mylog.e("[usb-serial] " + lastError);
            return false;
        }
    }

    public synchronized void close() {
        if (closed) return;
        // closed is set first, so read and write, which are not synchronized, start returning -1
        // while teardown continues.
        closed = true;
        claimed = false;
        // Each release and the final close have their own try, so one failure does not skip the
        // remaining steps.
        try {
            if (connection != null && dataInterface != null) {
                connection.releaseInterface(dataInterface);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (connection != null && controlInterface != null && controlInterface != dataInterface) {
                connection.releaseInterface(controlInterface);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable ignored) {
        }
        Mylog.e("[usb-serial] closed vid=" + (device != null ? device.getVendorId() : -1)
                + " pid=" + (device != null ? device.getProductId() : -1));
    }

    public UsbDeviceConnection getConnection() {
        return connection;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public UsbEndpoint getEndpointIn() {
        return endpointIn;
    }

    public UsbEndpoint getEndpointOut() {
        return endpointOut;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Returns -1 without a transfer when the port is closed or unclaimed; otherwise the
     * bulkTransfer result for up to buffer.length bytes, a count or a negative value on failure or
     * timeout.
     */
    public int read(byte[] buffer, int timeoutMs) {
        if (closed || !claimed || connection == null || endpointIn == null || buffer == null) return -1;
        return connection.bulkTransfer(endpointIn, buffer, buffer.length, timeoutMs);
    }

    /**
     * Sends the whole buffer in one bulkTransfer and returns its result, the transferred length or
     * a negative value on failure.
     */
    public int write(byte[] buffer, int timeoutMs) {
        if (closed || !claimed || connection == null || endpointOut == null || buffer == null) return -1;
        return connection.bulkTransfer(endpointOut, buffer, buffer.length, timeoutMs);
    }

    private static final class Endpoints {
        final UsbEndpoint in;
        final UsbEndpoint out;

        Endpoints(UsbEndpoint in, UsbEndpoint out) {
            this.in = in;
            this.out = out;
        }
    }

    /**
     * Result of resolveInterfaces; controlInterface may reference the same interface as
     * dataInterface.
     */
    private static final class CdcIfaces {
        final UsbInterface controlInterface;
        final UsbInterface dataInterface;
        final UsbEndpoint endpointIn;
        final UsbEndpoint endpointOut;

        CdcIfaces(UsbInterface c, UsbInterface d, UsbEndpoint in, UsbEndpoint out) {
            controlInterface = c;
            dataInterface = d;
            endpointIn = in;
            endpointOut = out;
        }
    }
}
