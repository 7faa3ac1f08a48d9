// Stand-in for the Android device that hosts the kiosk app (used by KioskHost and by the flow
// tests): starts the stand-ins of stubs/ on this machine, points the app at them, launches the
// manifest's launcher activity under Robolectric, starts each activity the app asks for, and
// delivers taps, text, back and the passing of time. All behaviour is the app's own.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.reader.ReaderDevice;
import stubs.backend.BackendServer;
import stubs.backend.MqttCommands;
import stubs.broker.MqttBroker;
import stubs.devices.BarcodeScanner;
import stubs.devices.IdCardModule;
import stubs.devices.LockBoard;
import stubs.devices.SerialDevice;
import stubs.kodo.KodoServer;
import stubs.stations.StationServer;

public class Kiosk {
    public BackendServer backend;
    public StationServer stations;
    public MqttBroker broker;
    public KodoServer storage;
    /** The devices on the machine's serial ports (drive type 0 board, the settings' scanner type). */
    public LockBoard board;
    public BarcodeScanner scanner;
    public IdCardModule idCard;
    /** The shelf light-strip controller on the USB OTG port (UsbCable). */
    public ReaderDevice reader;
    private MqttCommands mqtt;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private long lastIdle = System.currentTimeMillis();
    /** The app ends its process to restart itself (AndroidUtil.restartApp); the device lives on and starts what it asked for. */
    private static final SecurityManager NO_EXIT = new SecurityManager() {
        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkPermission(java.security.Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("the app's process ends (" + status + "); the device starts it again");
        }
    };

    /** Starts the stand-ins and points the app's settings at them (before the app starts). */
    public Kiosk startStandIns() throws Exception {
        backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("daldavo.server.url", backend.url());
        stations = StationServer.start();
        broker = new MqttBroker().start("127.0.0.1", Integer.getInteger("broker.port", 0));
        backend.broker("127.0.0.1", broker.getPort());
        Application app = RuntimeEnvironment.getApplication();
        storage = new KodoServer(0, java.nio.file.Files.createTempDirectory("kiosk-storage").toFile(), "kiosk-ak", "kiosk-sk");
        storage.start();
        // under /dev: the app starts its scanner only on a device path (ScannerFactory.isDevicePath)
        java.io.File ports = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("/dev/shm"), "kiosk-ports").toFile();
        ports.deleteOnExit();
        String boardPath = port(ports, "board"), scannerPath = port(ports, "scanner"), idPath = port(ports, "idcard");
        board = new LockBoard(0, 1, 9600);
        scanner = new BarcodeScanner(1);
        idCard = new IdCardModule();
        SerialDevice.attach(boardPath, board);
        SerialDevice.attach(scannerPath, scanner);
        SerialDevice.attach(idPath, idCard);
        reader = new ReaderDevice(0x0A0B0C0D);
        UsbCable.plug(app, reader);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_mqtt_server", "127.0.0.1:" + broker.getPort())
                .putString("pref_drive_type", "0")
                .putString("pref_channel_lock_type", "1")
                .putString("pref_locker_controller_address", boardPath)
                .putString("pref_scanner_type", "1")
                .putString("pref_scanner_address", scannerPath)
                .putString("pref_id_reader_address", idPath)
                .putString("kodo_upload_url", storage.url())
                .putString("kodo_domain", storage.url())
                .putString("kodo_bucket", "locker")
                .putString("kodo_access_key", "kiosk-ak")
                .putString("kodo_secret_key", "kiosk-sk")
                .commit();
        return this;
    }

    private static String port(java.io.File dir, String name) throws IOException {
        java.io.File f = new java.io.File(dir, name);
        f.createNewFile();
        f.deleteOnExit();
        return f.getPath();
    }

    /** Launches the manifest's launcher activity, as the device does at boot. */
    public Kiosk launch() {
        try {
            System.setSecurityManager(NO_EXIT);
        } catch (UnsupportedOperationException e) {
            System.out.println("no exit guard: " + e);
        }
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        pump();
        return this;
    }

    public void stop() {
        if (mqtt != null) mqtt.close();
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        if (broker != null) broker.stop();
        if (storage != null) storage.stop();
        if (stations != null) stations.stop();
        if (backend != null) backend.stop();
        if (System.getSecurityManager() == NO_EXIT) System.setSecurityManager(null);
    }

    /** Runs what is due on the main thread, with the clock moved on by the real time passed. */
    public void pump() {
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastIdle)));
        lastIdle = now;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                || (!stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivity()) != null)) {
            start(next);
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume(); // restart() starts it too
        }
    }

    /** Lets time pass (real time, the app's threads run meanwhile). */
    public void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(20);
        }
    }

    /** Waits up to the given seconds for the condition; true once it holds. */
    public boolean waitUntil(double seconds, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            pump();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
            }
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("started " + type.getName());
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("no activity for " + intent);
        }
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** The visible fragment that was added last, or null. */
    public android.app.Fragment fragment() {
        android.app.Fragment shown = null;
        for (android.app.Fragment f : current().getFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        return shown;
    }

    /** The screen: the activity's and visible fragments' classes, then the visible views' text. */
    public String show() {
        StringBuilder out = new StringBuilder("screen: " + current().getClass().getName() + "\n");
        for (android.app.Fragment f : current().getFragmentManager().getFragments()) {
            if (f.isVisible()) out.append("fragment: ").append(f.getClass().getName()).append('\n');
        }
        print(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v);
        if (v instanceof TextView) {
            out.append("  ").append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id)
                    .append(" \"").append(((TextView) v).getText()).append('"')
                    .append(v.isClickable() ? " (tap)" : "").append('\n');
        } else if (id != null && v.isClickable()) {
            out.append("  ").append(v.getClass().getSimpleName()).append(" #").append(id).append(" (tap)\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static String name(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    public void tap(String what) {
        View v = find(what);
        if (!v.performClick()) v.callOnClick();
        pump();
    }

    public void type(String id, String text) {
        ((EditText) find(id)).setText(text);
        pump();
    }

    public void back() {
        current().onBackPressed();
        pump();
    }

    /** A visible view by id name, else by its text. */
    public View find(String what) {
        View root = current().getWindow().getDecorView();
        View v = find(root, what, true);
        if (v == null) v = find(root, what, false);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    private View find(View v, String what, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? what.equals(name(v)) : v instanceof TextView && what.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what, byId);
                if (f != null) return f;
            }
        }
        return null;
    }

    public void png(String file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Sends a backend command over MQTT (as stubs.backend.MqttCommands takes it); returns its log id. */
    public String mqtt(String command) {
        if (mqtt == null) {
            mqtt = new MqttCommands("127.0.0.1", broker.getPort(),
                    com.daldavo.api.ServerClient.getDeviceId(RuntimeEnvironment.getApplication()));
        }
        return mqtt.send(command);
    }

    public MqttCommands commands() {
        return mqtt;
    }
}
