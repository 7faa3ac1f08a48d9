// Stand-in for FTDI's D2xx Android driver (com.ftdi.j2xx, not served): lists FTDI adapters
// (vendor 0x0403) through the Android USB host API and opens them as FT_Device. Only the members
// otg/ftdi/FtdiPort calls.
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {

    public static class D2xxException extends Exception {
        public D2xxException(String message) {
            super(message);
        }
    }

    private static D2xxManager instance;
    private final List<UsbDevice> devices = new ArrayList<>();

    public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
        if (context.getSystemService(Context.USB_SERVICE) == null) {
            throw new D2xxException("no USB host service");
        }
        if (instance == null) {
            instance = new D2xxManager();
        }
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        devices.clear();
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == 0x0403) {
                devices.add(d);
            }
        }
        return devices.size();
    }

    /** Null when there is no device at index or it cannot be opened. */
    public FT_Device openByIndex(Context context, int index) {
        if (index >= devices.size()) {
            return null;
        }
        FT_Device device = new FT_Device((UsbManager) context.getSystemService(Context.USB_SERVICE), devices.get(index));
        return device.isOpen() ? device : null;
    }
}
