// Stand-in for the Android device that hosts the kiosk app (used by KioskHost and by the flow
// tests): starts the stand-ins of stubs/ on this machine, points the app at them, boots the device
// under Robolectric (the boot broadcast starts the app), starts each activity and service the app asks for,
// and delivers taps, long presses, text, back and the passing of time to the screen and the dialogs
// over it; its own hardware is in KioskDevices. All behaviour is the app's own.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import stub.reader.ReaderDevice;

import stubs.backend.BackendServer;
import stubs.backend.MqttCommands;
import stubs.broker.MqttBroker;
import stubs.devices.BarcodeScanner;
import stubs.devices.IdCardModule;
import stubs.devices.LockBoard;
import stubs.devices.SerialDevice;
import stubs.kodo.KodoServer;
import stubs.phone.CourierPhone;
import stubs.stations.StationServer;

public class Kiosk {
    public BackendServer backend;
    public StationServer stations;
    public MqttBroker broker;
    public KodoServer storage;
    /**
     * The devices on the machine's serial ports: the lock board of drive type, lock type and baud rate
     * board.drive, board.lock, board.baud (default 0, 1, the app's baud for the type), the scanner of
     * type scanner.type (default 1); system properties, set in the app's settings too.
     */
    public LockBoard board;
    public BarcodeScanner scanner;
    public IdCardModule idCard;
    /** The shelf light-strip controller on the USB OTG port (KioskDevices.UsbCable). */
    public ReaderDevice reader;
    private MqttCommands mqtt;
    private CourierPhone phone;
    private final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();
    private int startIds;
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private long lastIdle = System.currentTimeMillis();
    private int toastsShown;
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
            throw new ProcessEnd(status);
        }
    };

    static class ProcessEnd extends SecurityException {
        ProcessEnd(int status) {
            super("the app's process ends (" + status + "); the device starts it again");
        }
    }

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
        int drive = Integer.getInteger("board.drive", 0), lock = Integer.getInteger("board.lock", 1), scan = Integer.getInteger("scanner.type", 1);
        board = new LockBoard(drive, lock, Integer.getInteger("board.baud", drive == 3 ? 19200 : drive == 6 ? 115200 : drive == 7 ? 4800 : 9600));
        scanner = new BarcodeScanner(scan);
        idCard = new IdCardModule();
        SerialDevice.attach(boardPath, board);
        SerialDevice.attach(scannerPath, scanner);
        SerialDevice.attach(idPath, idCard);
        KioskDevices.installCamera(app);
        // the device's media player plays each sound file the app hands it (a second long here)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        reader = new ReaderDevice(0x0A0B0C0D);
        KioskDevices.plugLightStrip(app, reader);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_mqtt_server", "127.0.0.1:" + broker.getPort())
                .putString("pref_drive_type", "" + drive)
                .putString("pref_channel_lock_type", "" + lock)
                .putString("pref_locker_controller_address", boardPath)
                .putString("pref_scanner_type", "" + scan)
                .putString("pref_scanner_address", scannerPath)
                .putString("pref_id_reader_address", idPath)
                .putString("kodo_upload_url", storage.url())
                .putString("kodo_domain", storage.url() + "/locker")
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

    /** Boots the device: it sends the boot broadcast, on which the manifest's BootReceiver starts the app. */
    public Kiosk launch() {
        try {
            System.setSecurityManager(NO_EXIT);
        } catch (UnsupportedOperationException e) {
            System.out.println("no exit guard: " + e);
        }
        System.out.println("boot: " + Intent.ACTION_BOOT_COMPLETED);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        pump();
        return this;
    }

    public void stop() {
        if (mqtt != null) mqtt.close();
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        for (ServiceController<? extends Service> s : services.values()) s.destroy();
        if (phone != null) phone.close();
        if (broker != null) broker.stop();
        if (storage != null) storage.stop();
        if (stations != null) stations.stop();
        if (backend != null) backend.stop();
        if (System.getSecurityManager() == NO_EXIT) System.setSecurityManager(null);
    }

    /** Runs what is due on the main thread, with the clock moved on by the real time passed. */
    public void pump() {
        long now = System.currentTimeMillis();
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - lastIdle)));
        } catch (ProcessEnd e) {
            System.out.println(e.getMessage());
        }
        lastIdle = now;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) startService(service);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null
                || (!stack.isEmpty() && (next = shadowOf(current()).getNextStartedActivity()) != null)) {
            start(next);
        }
        while (!stack.isEmpty() && current().isFinishing()) {
            stack.pop().pause().stop().destroy();
            // restart() runs onRestart and onStart, as the device does once
            if (!stack.isEmpty()) stack.peek().restart().resume();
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

    /** Creates the service once, then hands it each start, as the device does. */
    private void startService(Intent intent) {
        try {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> s = services.get(name);
            if (s == null) {
                services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            s.withIntent(intent).startCommand(0, ++startIds);
        } catch (ClassNotFoundException | NullPointerException e) {
            System.out.println("no service for " + intent);
        }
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
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** The visible fragment that was added last, or null. */
    public android.app.Fragment fragment() {
        android.app.Fragment shown = null;
        for (android.app.Fragment f : current().getFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        return shown;
    }

    /** The dialogs shown over the screen, the top one first. */
    public List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && (d.getOwnerActivity() == null || d.getOwnerActivity() == current())) shown.add(0, d);
        }
        return shown;
    }

    /** The windows a user sees, the top one first: the dialogs, then the activity's. */
    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (Dialog d : dialogs()) roots.add(d.getWindow().getDecorView());
        roots.add(current().getWindow().getDecorView());
        return roots;
    }

    /**
     * The toasts shown since the last call; the screen: the activity's and visible fragments' classes, the visible views' text
     * (views not enabled marked), the rows of lists, grids and spinners, the text of each QR code; then each dialog over it, and the open doors.
     */
    public String show() {
        StringBuilder out = new StringBuilder();
        List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            out.append("toast \"").append((String) org.robolectric.util.ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text")).append("\"\n");
        }
        if (stack.isEmpty()) return out + "screen: the device's home screen\n  app \"" + label() + "\" (tap)\n";
        out.append("screen: " + current().getClass().getName() + "\n");
        for (android.app.Fragment f : current().getFragmentManager().getFragments()) {
            if (f.isVisible()) out.append("fragment: ").append(f.getClass().getName()).append('\n');
        }
        print(current().getWindow().getDecorView(), out);
        for (Dialog d : dialogs()) {
            out.append("dialog: ").append(d.getClass().getName()).append('\n');
            print(d.getWindow().getDecorView(), out);
        }
        if (board != null && !board.openDoors().isEmpty()) out.append("open doors (board-lock): ").append(board.openDoors()).append('\n');
        return out.toString();
    }

    private String label() {
        return RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(RuntimeEnvironment.getApplication().getPackageManager()).toString();
    }

    private void print(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v), qr = v instanceof ImageView ? qr((ImageView) v) : null;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) v;
            out.append("  ").append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id).append(" rows (tap a row's text):\n");
            for (int i = 0; i < list.getCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(row(list, i), row);
                out.append("    ").append(list instanceof AbsSpinner && i == list.getSelectedItemPosition() ? "* " : "- ")
                        .append(row.toString().trim()).append('\n');
            }
            return;
        }
        if (v instanceof TextView) {
            out.append("  ").append(v.getClass().getSimpleName()).append(id == null ? "" : " #" + id)
                    .append(" \"").append(((TextView) v).getText()).append('"')
                    .append(v instanceof Checkable ? (((Checkable) v).isChecked() ? " (on)" : " (off)") : "")
                    .append(v.isClickable() ? (v.isEnabled() ? " (tap)" : " (disabled)") : "").append('\n');
        } else if (v instanceof TimePicker) {
            out.append("  TimePicker #").append(id).append(' ').append(((TimePicker) v).getHour()).append(':')
                    .append(((TimePicker) v).getMinute()).append(" (type hh:mm)\n");
        } else if (qr != null) {
            out.append("  ImageView").append(id == null ? "" : " #" + id).append(" QR \"").append(qr).append("\"\n");
        } else if (id != null && v.isClickable()) {
            out.append("  ").append(v.getClass().getSimpleName()).append(" #").append(id).append(v.isEnabled() ? " (tap)\n" : " (disabled)\n");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Row i of a list, grid or spinner, as its adapter draws it. */
    private static View row(AdapterView<?> list, int i) {
        return list instanceof AbsSpinner ? ((SpinnerAdapter) list.getAdapter()).getDropDownView(i, null, list)
                : list.getAdapter().getView(i, null, list);
    }

    private static void texts(View v, StringBuilder out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append(" | ");
        if (v instanceof Checkable) out.append(((Checkable) v).isChecked() ? "(on) | " : "(off) | ");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The text of the QR code an image view shows, as a phone's camera reads it; null when it shows none. */
    public static String qr(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) return null;
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        try {
            // the screen's own image, module for module: without PURE_BARCODE the finder-pattern
            // search misreads a few of the app's 300-pixel codes
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
                    java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (com.google.zxing.ReaderException e) {
            return null;
        }
    }

    /** The QR code's text of the image view with this id. */
    public String qr(String id) {
        return qr((ImageView) find(id));
    }

    private static String name(View v) {
        if (v.getId() == View.NO_ID || v.getId() >>> 24 == 0) return null; // generated ids name no resource
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** A tap: on a view (by id, else by text), else on the row of a list, grid or spinner (or the button in it) that shows the text. */
    public void tap(String what) {
        if (stack.isEmpty()) {
            if (!what.equals(label())) throw new IllegalArgumentException("no app " + what);
            Application app = RuntimeEnvironment.getApplication();
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            pump();
            return;
        }
        View v = lookup(what);
        AdapterView<?> list = v == null ? null : list(v);
        String[] buttonInRow = what.split(" ", 2);
        if (v != null && (list == null || v.isClickable())) {
            click(v, what);
        } else if (list != null) {
            pick(list, list.getPositionForView(v));
        } else if (!pickRow(what, null) && (buttonInRow.length < 2 || !pickRow(buttonInRow[0], buttonInRow[1]))) {
            throw new IllegalArgumentException("no view " + what);
        }
        pump();
    }

    /** A touch: a view that is not enabled takes none. */
    private static void click(View v, String what) {
        if (!v.isEnabled()) throw new IllegalArgumentException(what + " is not enabled (a touch does nothing)");
        if (!v.performClick()) v.callOnClick();
    }

    /** A long press on a view (by id, else by text). */
    public void hold(String what) {
        find(what).performLongClick();
        pump();
    }

    /** A double tap on a view (by id, else by text): two touches at its middle, 150 ms apart. */
    public void doubleTap(String what) {
        View v = find(what);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 75, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP,
                    v.getWidth() / 2f, v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        pump();
    }

    private static AdapterView<?> list(View v) {
        for (android.view.ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            if (p instanceof AdapterView) return (AdapterView<?>) p;
        }
        return null;
    }

    /** Taps the text in the first row that shows it (and rowText, unless null); false when no row does. */
    private boolean pickRow(String text, String rowText) {
        for (View root : windows()) {
            for (AdapterView<?> list : lists(root, new ArrayList<>())) {
                for (int i = 0; i < list.getCount(); i++) {
                    View r = row(list, i), hit = rowText == null || find(r, rowText, false) != null ? find(r, text, false) : null;
                    if (hit != null && hit.isClickable()) {
                        click(hit, text); // a button in the row
                        return true;
                    } else if (hit != null) {
                        pick(list, i);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<AdapterView<?>> lists(View v, List<AdapterView<?>> found) {
        if (v.getVisibility() != View.VISIBLE) return found;
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) found.add((AdapterView<?>) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    /** A spinner's item is picked; a list's or grid's row is tapped. */
    private static void pick(AdapterView<?> list, int i) {
        if (list instanceof AbsSpinner) {
            list.setSelection(i);
        } else {
            list.performItemClick(row(list, i), i, list.getItemIdAtPosition(i));
        }
    }

    /** Types into a text field, or sets a time picker to hh:mm. */
    public void type(String id, String text) {
        View v = find(id);
        if (v instanceof TimePicker) {
            String[] t = text.split(":");
            ((TimePicker) v).setHour(Integer.parseInt(t[0].trim()));
            ((TimePicker) v).setMinute(Integer.parseInt(t[1].trim()));
        } else {
            ((EditText) v).setText(text);
        }
        pump();
    }

    public void back() {
        if (!dialogs().isEmpty()) {
            dialogs().get(0).onBackPressed();
        } else {
            current().onBackPressed();
        }
        pump();
    }

    /** A visible view by id name, else by its text, in the dialogs over the screen, then the screen. */
    public View find(String what) {
        View v = lookup(what);
        if (v == null) throw new IllegalArgumentException("no view " + what);
        return v;
    }

    private View lookup(String what) {
        if (stack.isEmpty()) return null;
        for (boolean byId : new boolean[] {true, false}) {
            for (View root : windows()) {
                View v = find(root, what, byId);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static View find(View v, String what, boolean byId) {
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

    /** Someone lays an ID card on the reader: the holder's name and 18-digit number, which gives the birthday and sex. */
    public void card(String name, String idNumber) {
        IdCardModule.Card card = new IdCardModule.Card();
        card.name = name;
        card.idNumber = idNumber;
        card.nationCode = "01";
        if (idNumber.length() == 18) {
            card.birthday = idNumber.substring(6, 14);
            card.genderCode = (idNumber.charAt(16) - '0') % 2 == 1 ? "1" : "2";
        }
        idCard.place(card);
    }

    /**
     * A phone: opens a link (as a QR code's) and returns the page, or runs a command of the
     * courier's phone page (stubs.phone.CourierPhone, which prints the machine's answers).
     */
    public String phone(String command) throws Exception {
        if (command.startsWith("http")) {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(command).openConnection();
            int status = c.getResponseCode();
            try (java.io.InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                return status + " " + (in == null ? "" : new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        }
        if (phone == null) phone = new CourierPhone("127.0.0.1", broker.getPort());
        phone.command(command);
        return "";
    }

    /** The operator sets one of the machine's settings on the backend (true, false, a number or text); the kiosk reads them at device init. */
    public void config(String setting, String value) {
        synchronized (backend) {
            backend.machine().put(setting, value.matches("true|false") ? (Object) Boolean.valueOf(value)
                    : value.matches("-?\\d+(\\.\\d+)?") ? (Object) Double.valueOf(value) : value);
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
