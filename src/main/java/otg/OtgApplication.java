/*
 * Holds the static Ch341Driver shared by every Ch341Otg instance.
 */
package otg;

import android.app.Application;

import usb.serial.driver.Ch341Driver;

public class OtgApplication extends Application {
    public static Ch341Driver driver;
}
