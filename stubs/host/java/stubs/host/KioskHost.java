// Stand-in for the Android device that hosts the kiosk app, driven by a person: `bash stubs/start.sh`
// runs it. The device's part itself is in Kiosk; this reads the typed commands.
package stubs.host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {KioskClock.class, KioskDevices.Camera.class, KioskDevices.Frames.class, KioskDevices.Jpeg.class,
        KioskDevices.UsbCable.class, KioskDevices.Speech.class})
public class KioskHost {
    static final String HELP = "commands: show | tap <id or text> | tap <button text> <row text> | hold <id or text>"
            + " | tap2 <id or text> (a double tap)"
            + " | type <id> <text or hh:mm> | back | png <file> | scan <code> (held until scan alone)"
            + " | shut <board> <lock> | jam <board> <lock> | card <name> <id number>"
            + " | phone <link or courier-phone command> | mqtt <command ...> | config <machine setting> <value>"
            + " | wait <seconds> | quit";

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(KioskHost.class);
        for (org.junit.runner.notification.Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Kiosk kiosk = new Kiosk().startStandIns();
        System.out.println("backend " + kiosk.backend.url() + ", broker 127.0.0.1:" + kiosk.broker.getPort()
                + ", courier stations " + System.getProperty("courier.relay") + ", storage " + kiosk.storage.url());
        kiosk.launch();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            while (true) {
                System.out.print("> ");
                System.out.flush();
                while (!in.ready()) {
                    kiosk.pump();
                    Thread.sleep(50);
                }
                String line = in.readLine();
                if (line == null || line.trim().equals("quit")) break;
                String[] w = line.trim().split("\\s+", 3);
                String rest = line.trim().substring(w[0].length()).trim();
                try {
                    switch (w[0]) {
                        case "show": System.out.print(kiosk.show()); break;
                        case "tap": kiosk.tap(rest); break;
                        case "hold": kiosk.hold(rest); break;
                        case "tap2": kiosk.doubleTap(rest); break;
                        case "type": kiosk.type(w[1], w.length > 2 ? w[2] : ""); break;
                        case "back": kiosk.back(); break;
                        case "png": kiosk.png(w[1]); System.out.println("saved " + w[1]); break;
                        case "scan": kiosk.scanner.present(w.length > 1 ? w[1] : null); break;
                        case "shut": kiosk.board.shutDoor(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                        case "jam": kiosk.board.jam(Integer.parseInt(w[1]), Integer.parseInt(w[2])); break;
                        case "card": kiosk.card(w[1], w[2]); break;
                        case "phone": System.out.println(kiosk.phone(rest)); break;
                        case "config": kiosk.config(w[1], w[2]); break;
                        case "wait": kiosk.waitFor(Double.parseDouble(w[1])); break;
                        case "mqtt": System.out.println("sent, mqtt_log_id " + kiosk.mqtt(rest)); break;
                        case "": break;
                        default: System.out.println(HELP);
                    }
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                kiosk.pump();
            }
        } finally {
            kiosk.stop();
        }
    }
}
