package tp.xmaihh.serialport;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import stubs.devices.SerialDevice;
import tp.xmaihh.serialport.bean.ComBean;
import tp.xmaihh.serialport.stick.AbsStickPackageHelper;

/**
 * Stand-in for the tp.xmaihh serialport library's SerialHelper (not served). Instead of opening
 * /dev/tty* through a native driver, open() connects the port path to the device stand-in
 * attached at that path on this machine (stubs.devices.SerialDevice), at this helper's baud rate. A read
 * thread hands what the device sends through the stick-package helper to onDataReceived.
 */
public abstract class SerialHelper {
    private final String sPort;
    private final int iBaudRate;
    private int parity;
    private int dataBits;
    private int stopBits;
    private int flowCon;
    private AbsStickPackageHelper stickPackageHelper;
    private SerialDevice.Port port;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    private Thread readThread;

    public SerialHelper(String sPort, int iBaudRate) {
        this.sPort = sPort;
        this.iBaudRate = iBaudRate;
    }

    public void open() throws IOException {
        SerialDevice device = SerialDevice.at(sPort);
        if (device == null) {
            throw new IOException("no device on " + sPort);
        }
        // The devices here run 8 data bits, no parity, 1 stop bit, no flow control.
        if (dataBits != 8 || parity != 0 || stopBits != 1 || flowCon != 0) {
            throw new IOException("unsupported line settings on " + sPort);
        }
        port = device.open(iBaudRate);
        mInputStream = port.in;
        mOutputStream = port.out;
        final SerialDevice.Port opened = port;
        readThread = new Thread("SerialHelper-" + sPort) {
            @Override
            public void run() {
                while (!isInterrupted() && opened.isOpen()) {
                    byte[] buffer = stickPackageHelper.execute(mInputStream);
                    if (buffer != null && buffer.length > 0) {
                        onDataReceived(new ComBean(buffer, buffer.length));
                    }
                }
            }
        };
        readThread.setDaemon(true);
        readThread.start();
    }

    public void close() {
        if (readThread != null) {
            readThread.interrupt();
            readThread = null;
        }
        if (port != null) {
            port.close();
            port = null;
        }
    }

    public void send(byte[] bOutArray) {
        try {
            mOutputStream.write(bOutArray);
        } catch (IOException e) {
            Log.e("SerialHelper", "send failed on " + sPort, e);
        }
    }

    public boolean isOpen() {
        return port != null && port.isOpen();
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setFlowCon(int flowCon) {
        this.flowCon = flowCon;
    }

    public void setStickPackageHelper(AbsStickPackageHelper stickPackageHelper) {
        this.stickPackageHelper = stickPackageHelper;
    }

    protected abstract void onDataReceived(ComBean comBean);
}
