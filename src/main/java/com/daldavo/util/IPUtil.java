package com.daldavo.util;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The machine's IP address, written to the log at start so a kiosk can be found on its network.
 */
public class IPUtil {
    private static final IPUtil instance = new IPUtil();

    public static IPUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        Mylog.i("IP " + ni.getName() + ": " + address.getHostAddress());
                    }
                }
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }
}
