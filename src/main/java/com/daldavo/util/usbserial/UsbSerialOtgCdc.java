/*
 * Connects the OTG_Cdc SDK class to a USB CDC serial port and moves bytes between them. connect()
 * first tears down any earlier session. It then opens the port, writes the connection, endpoints
 * and device into the base class's private fields by reflection, and calls setConfig. Next it
 * claims the interfaces, replaces stale OTG/Cdc client entries and starts a daemon read thread.
 * That thread passes each received chunk to the SDK decoder. send() writes through the same port,
 * and portLock guards the port reference that these threads share. On failure the reason goes to
 * Reader.OpenOtgSerialPortErrorMsg and everything opened so far is closed again.
 */
package com.daldavo.util.usbserial;

import com.daldavo.util.Mylog;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

import otg.OTG_Cdc;

import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;

/**
 * 基于 {@link UsbSerialCdcPort} 的 OTG/Cdc 收发器：由本类负责打开串口、
 * 后台读取并把收到的数据交给 SDK 的解码逻辑。
 *
 * <p>连接成功后会清掉 `DeviceInformationTable._clients` 中残留的 OTG/Cdc
 * 客户端状态，再以 OTG/Cdc 类型登记本实例。
 */
public class UsbSerialOtgCdc extends OTG_Cdc {

    /**
     * Null while disconnected. It is read and written only under portLock, and users take a local
     * snapshot so a concurrent disconnect cannot null it mid-use.
     */
    private UsbSerialCdcPort port;

    /**
     * Volatile so the read thread sees stopReadThread's false without locking; the loop checks it
     * on every pass.
     */
    private volatile boolean reading;
    private Thread readThread;

    // 保护 port 引用：后台读线程与 connect()/disconnect()/send() 共用。
    private final Object portLock = new Object();

    public UsbSerialOtgCdc(MultiLableCallBack multiLabelCallBack, Reader tcpHandler, DeviceInformationTable deviceTable) {
        super(multiLabelCallBack, tcpHandler, deviceTable);
    }

    /**
     * 把 usb-serial 打开得到的 UsbConnection / EndpointIn / EndpointOut / Device
     * 通过反射写入 OTG_Cdc 自身声明的字段。
     */
    private boolean bindSdkUsbFields(UsbSerialCdcPort p) {
        // Stops at the first field that cannot be found or set, so earlier fields may already be
        // bound; connect's disconnectQuiet clears them again.
        try {
            setPrivateField("usbConnection", p.getConnection());
            setPrivateField("usbEndpointIn", p.getEndpointIn());
            setPrivateField("usbEndpointOut", p.getEndpointOut());
            setPrivateField("usbDevice", p.getDevice());
            return true;
        } catch (Throwable t) {
            Mylog.e("[usb-serial] bindSdkUsbFields fail: " + t.getMessage());
            return false;
        }
    }

    private void clearSdkUsbFields() {
        // Errors are swallowed because this runs on cleanup paths, including after binding itself
        // failed.
        try {
            setPrivateField("usbConnection", null);
            setPrivateField("usbEndpointIn", null);
            setPrivateField("usbEndpointOut", null);
            setPrivateField("usbDevice", null);
        } catch (Throwable ignored) {}
    }

    private void setPrivateField(String name, Object value) throws Exception {
        // Looks up OTG_Cdc.class rather than getClass(), since getDeclaredField does not search
        // superclasses and the fields live in the base class.
        Field f = OTG_Cdc.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(this, value);
    }

    private void startReadThread() {
        // Any previous reader is signalled and joined before reading is set true again.
        stopReadThread();
        reading = true;
        readThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reused for every read, so each result is copied: a read returning 5 yields a
                // fresh 5-byte chunk that the next read cannot overwrite.
                byte[] tmp = new byte[256];
                while (reading) {
                    UsbSerialCdcPort p;
                    synchronized (portLock) {
                        p = port;
                    }
                    // Ends the loop once disconnect has detached or closed the port, even if the
                    // interrupt was missed.
                    if (p == null || p.isClosed()) break;
                    try {
                        // The 100 ms timeout bounds how long a pass can block before reading is
                        // checked again.
                        int n = p.read(tmp, 100);
                        if (n > 0) {
                            byte[] chunk = new byte[n];
                            System.arraycopy(tmp, 0, chunk, 0, n);
                            dispatchRecv(chunk);
                        } else {
                            // 无数据/超时；小睡一下避免空转
                            Thread.sleep(10);
                        }
                    } catch (InterruptedException ie) {
                        // Restores the interrupt flag that stopReadThread sets, then exits.
                        Thread.currentThread().interrupt();
                        break;
                    } catch (Throwable t) {
                        // Errors that arrive after a stop, such as from a port closed during a
                        // read, are not logged.
                        if (reading) {
                            Mylog.e("[usb-serial] read loop: " + t.getMessage());
                        }
                        // 错误后稍等再试，避免无限自旋
                        try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
                    }
                }
            }
        }, "usb-serial-cdc-read");
        readThread.setDaemon(true);
        readThread.start();
    }

    private void stopReadThread() {
        reading = false;
        Thread t = readThread;
        readThread = null;
        // Skips interrupt and join when called from the read thread itself. The join is capped at
        // 300 ms, after which cleanup goes on regardless.
        if (t != null && t != Thread.currentThread()) {
            try { t.interrupt(); } catch (Throwable ignored) {}
            try { t.join(300); } catch (Throwable ignored) {}
        }
    }

    private void dispatchRecv(byte[] data) {
        try {
            // Copies the inherited state once so the null check and the dispatch use the same
            // object.
            AsyncSocketState state = this.state;
            if (state == null) return;
            // dev_mode == -1 时交给 RecvDataHandle(state, data)；其它交给 RecvData(data)。
            if (state.dev_mode == -1) {
                RecvDataHandle(state, data);
            } else {
                RecvData(data);
            }
        } catch (Throwable t) {
            // Decoder exceptions are caught here so they do not end the read loop.
            Mylog.e("[usb-serial] dispatchRecv: " + t.getMessage());
        }
    }

    @Override
    public Boolean connect() {
        // 0) 关掉上一次残留，避免重复 claim
        disconnectQuiet();

        try {
            if (context == null) {
                Reader.OpenOtgSerialPortErrorMsg = "usb-serial: context=null";
                Mylog.e("[usb-serial] connect fail: context=null");
                return false;
            }

            // 1) 选择 baud
            int baud = 115200;
            // A rate of 0 or less falls back to 115200; a rate of 9600 is used as given.
            if (reader != null && reader.OTGBaudRate > 0) {
                baud = reader.OTGBaudRate;
            }

            // 2) 打开 usb-serial
            UsbSerialCdcPort p = UsbSerialCdcPort.open(context, baud);
            // A null result means the open failed; lastError supplies the reason, with a fixed
            // text when it is null or empty.
            if (p == null) {
                String err = UsbSerialCdcPort.lastError;
                if (err == null || err.isEmpty()) err = "usb-serial open failed";
                Reader.OpenOtgSerialPortErrorMsg = err;
                Mylog.e("[usb-serial] connect fail: port=null err=" + err);
                return false;
            }
            // Stored before binding, so every later failure path's disconnectQuiet closes this
            // port.
            synchronized (portLock) {
                port = p;
            }

            // 3) 绑定给父类
            if (!bindSdkUsbFields(p)) {
                Reader.OpenOtgSerialPortErrorMsg = "bind sdk usb fields failed";
                disconnectQuiet();
                return false;
            }

            // 4) 调用 SDK 自身的 setConfig，并记录其返回值
            Mylog.e("[usb-serial] SDK setConfig baud=" + baud + " returned="
                    + setConfig(baud, (byte) 8, (byte) 1, (byte) 0, (byte) 0));

            // 5) 占用 USB 接口
            if (!p.claimInterfaces()) {
                String err = UsbSerialCdcPort.lastError;
                if (err == null || err.isEmpty()) err = "claimInterfaces failed";
                Reader.OpenOtgSerialPortErrorMsg = err;
                Mylog.e("[usb-serial] connect fail: " + err);
                disconnectQuiet();
                return false;
            }

            // 6) 清掉 _clients 里残留的 OTG/Cdc 客户端状态，再登记本实例
            removeStaleCdcClients();
            addClientState("OTG", "Cdc");

            // 7) 启动后台读线程
            startReadThread();

            // Reached only after binding and claiming succeed, so the read thread never starts on
            // an unclaimed port.
            Mylog.e("[usb-serial] connect success (OTG/Cdc), baud=" + baud + ", clientTypes=OTG/Cdc");
            return true;
        } catch (Throwable t) {
            // String.valueOf keeps the exception class name, which getMessage alone may lack.
            Reader.OpenOtgSerialPortErrorMsg = String.valueOf(t);
            Mylog.e("[usb-serial] connect exception: " + t.getMessage());
            disconnectQuiet();
            return false;
        }
    }

    @Override
    public void disconnect() {
        disconnectQuiet();
    }

    /** 不抛异常的清理 */
    private void disconnectQuiet() {
        // The thread is stopped first, then the port is detached under the lock and the SDK fields
        // are cleared.
        stopReadThread();
        UsbSerialCdcPort old;
        synchronized (portLock) {
            old = port;
            port = null;
        }
        clearSdkUsbFields();
        // Closed outside the lock so the read loop and send never wait on close.
        if (old != null) {
            try { old.close(); } catch (Throwable ignored) {}
        }
    }

    @Override
    public int send(byte[] b) {
        UsbSerialCdcPort p;
        synchronized (portLock) {
            p = port;
        }
        // Returns -1 with no port or a null buffer; otherwise it returns the write result, with a
        // 500 ms timeout.
        if (p == null || b == null) return -1;
        try {
            int n = p.write(b, 500);
            Mylog.e("[usb-serial] send len=" + b.length + " rc=" + n);
            return n;
        } catch (Throwable t) {
            Mylog.e("[usb-serial] send exception: " + t.getMessage());
            return -1;
        }
    }

    private void removeStaleCdcClients() {
        try {
            List<AsyncSocketState> list = DeviceInformationTable._clients;
            if (list == null) return;
            // Locks the shared list itself and removes through the iterator to avoid
            // ConcurrentModificationException. Only entries that are both types "OTG" and com
            // "Cdc" go, and null entries are skipped.
            synchronized (list) {
                Iterator<AsyncSocketState> it = list.iterator();
                while (it.hasNext()) {
                    AsyncSocketState st = it.next();
                    if (st == null) continue;
                    if ("OTG".equals(st.types) && "Cdc".equals(st.com)) {
                        it.remove();
                    }
                }
            }
        } catch (Throwable t) {
            Mylog.e("[usb-serial] removeStaleCdcClients: " + t.getMessage());
        }
    }
}
