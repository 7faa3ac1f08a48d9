// Stand-in for the Android device that hosts the kiosk app: starts the stand-ins of stubs/ on this
// machine, points the app at them, launches the manifest's launcher activity under Robolectric and
// lets a person drive it with typed commands. It plays the host's part only (starting the
// activities the app asks for, delivering taps, text, back, time); all behaviour is the app's.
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

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import stubs.backend.BackendServer;
import stubs.backend.MqttCommands;
import stubs.broker.MqttBroker;
import stubs.stations.StationServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KioskHost {
    static final String HELP = "commands: show | tap <id or text> | type <id> <text> | back | png <file>"
            + " | mqtt <command ...> | wait <seconds> | quit";

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private long lastIdle = System.currentTimeMillis();

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(KioskHost.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer backend = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.setProperty("daldavo.server.url", backend.url());
        StationServer stations = StationServer.start();
        MqttBroker broker = new MqttBroker().start("127.0.0.1", Integer.getInteger("broker.port", 0));
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_mqtt_server", "127.0.0.1:" + broker.getPort()).commit();
        System.out.println("backend " + backend.url() + ", broker 127.0.0.1:" + broker.getPort()
                + ", courier stations " + System.getProperty("courier.relay"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        MqttCommands mqtt = null;
        try {
            while (true) {
                System.out.print("> ");
                System.out.flush();
                while (!in.ready()) {
                    pump();
                    Thread.sleep(50);
                }
                String line = in.readLine();
                if (line == null || line.trim().equals("quit")) break;
                String[] w = line.trim().split("\\s+", 3);
                try {
                    switch (w[0]) {
                        case "show": show(); break;
                        case "tap": tap(line.trim().substring(4).trim()); break;
                        case "type": ((EditText) find(w[1])).setText(w.length > 2 ? w[2] : ""); break;
                        case "back": current().onBackPressed(); break;
                        case "png": png(w[1]); break;
                        case "wait": waitFor(Double.parseDouble(w[1])); break;
                        case "mqtt":
                            if (mqtt == null) {
                                mqtt = new MqttCommands("127.0.0.1", broker.getPort(), deviceId());
                            }
                            System.out.println("sent, mqtt_log_id " + mqtt.send(line.trim().substring(4).trim()));
                            break;
                        case "": break;
                        default: System.out.println(HELP);
                    }
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
                pump();
            }
        } finally {
            if (mqtt != null) mqtt.close();
            broker.stop();
            stations.stop();
            backend.stop();
        }
    }

    private static String deviceId() {
        return com.daldavo.api.ServerClient.getDeviceId(RuntimeEnvironment.getApplication());
    }

    /** Runs what is due on the main thread, with the clock moved on by the real time passed. */
    private void pump() {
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
            if (!stack.isEmpty()) stack.peek().restart().start().resume();
        }
    }

    private void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            pump();
            Thread.sleep(50);
        }
    }

    private void start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(type, intent).setup());
            System.out.println("started " + type.getName());
        } catch (ClassNotFoundException e) {
            System.out.println("no activity " + intent);
        }
    }

    private Activity current() {
        return stack.peek().get();
    }

    private void show() {
        Activity a = current();
        System.out.println("screen: " + a.getClass().getName());
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible()) System.out.println("fragment: " + f.getClass().getName());
        }
        print(a.getWindow().getDecorView(), "  ");
    }

    private void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = name(v);
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + (id == null ? "" : " #" + id)
                    + " \"" + ((TextView) v).getText() + "\"" + (v.isClickable() ? " (tap)" : ""));
        } else if (id != null && v.isClickable()) {
            System.out.println(indent + v.getClass().getSimpleName() + " #" + id + " (tap)");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent);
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

    private void tap(String what) {
        View v = find(what);
        if (!v.performClick()) v.callOnClick();
    }

    /** A visible view by id name, else by its text. */
    private View find(String what) {
        View v = find(current().getWindow().getDecorView(), what, true);
        if (v == null) v = find(current().getWindow().getDecorView(), what, false);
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

    private void png(String file) throws java.io.IOException {
        View root = current().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
