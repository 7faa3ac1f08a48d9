// Stand-in for the device's clock under the kiosk host: Robolectric's SystemClock.sleep moves the
// shared clock on at once instead of sleeping, so the app's worker loops spin and every timer (the
// screens' countdowns) fires at once. Here a sleep takes its time, as on the device; the host moves
// the clock on by the real time passed (Kiosk.pump).
package stubs.host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(SystemClock.class)
public class KioskClock extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(Math.max(0, millis));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
