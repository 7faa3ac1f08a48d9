package uhf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.InputStream;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.reader.ReaderDevice;

/** Reader commands out and parsed replies back through MultiLableCallBack, per transport. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderTransportTest {

    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> notices = new LinkedBlockingQueue<>();
    private final ReaderDevice device = new ReaderDevice(0x0A0B0C0D);
    private Reader reader;
    private Process pty;

    @Before
    public void setUp() {
        DeviceInformationTable._clients.clear();
        reader = new Reader(new MultiLableCallBack() {
            @Override
            public void method(String s) {
                replies.add(s);
            }

            @Override
            public void ReaderNotice(String s) {
                notices.add(s);
            }
        });
    }

    @After
    public void tearDown() {
        device.close();
        if (pty != null) {
            reader.SerialPortClose();
            pty.destroy();
        }
    }

    @Test
    public void netConnectorDialsTheReaderAndGetsTheTemperature() throws Exception {
        int port = device.listen();
        assertTrue(reader.ConnectToServer(new String[]{"127.0.0.1"}, new int[]{port}));
        AsyncSocketState client = awaitClient("NET_ClientToServer");

        assertEquals("0", reader.GetTemperature(client));
        assertEquals("0A0B0C0D,92,1,25.5", replies.poll(5, TimeUnit.SECONDS));
        assertTrue(reader.DisConnectToServer());
    }

    @Test
    public void netClientServerTakesTheReaderAndRoundTripsThePower() throws Exception {
        int port = freePort();
        assertTrue(reader.ServerStart("127.0.0.1", port));
        device.dial("127.0.0.1", port);
        AsyncSocketState client = awaitClient("NET");
        assertNotice("2,", "0A0B0C0D");

        assertEquals("0", reader.SetPower(client, (byte) 20, (byte) 26));
        assertEquals("0A0B0C0D,80,1", replies.poll(5, TimeUnit.SECONDS));
        assertEquals("0", reader.GetPower(client));
        assertEquals("0A0B0C0D,8C,1,00,14,1A", replies.poll(5, TimeUnit.SECONDS));
        assertTrue(reader.ServerClose());
    }

    @Test
    public void readerServerTakesTheReaderAndReadsItsVersion() throws Exception {
        int port = freePort();
        assertTrue(reader.ServerStartV2("127.0.0.1", port));
        device.dial("127.0.0.1", port);
        AsyncSocketState client = awaitClient("NETV2");
        assertNotice("2,", "0A0B0C0D");

        assertEquals("0", reader.readVersion(client));
        assertEquals("0A0B0C0D,FB,1,210", replies.poll(5, TimeUnit.SECONDS));
        assertTrue(reader.ServerCloseV2());
    }

    @Test
    public void serialPortOpensTheLineAndGetsTheTemperature() throws Exception {
        // A pseudo-terminal stands for the serial cable: the app opens its slave side, the
        // device stand-in talks on the master side through `script`.
        pty = new ProcessBuilder("script", "-qfc", "tty; stty raw -echo; exec sleep 60", "/dev/null").start();
        InputStream master = pty.getInputStream();
        StringBuilder path = new StringBuilder();
        for (int c = master.read(); c != '\n'; c = master.read()) {
            path.append((char) c);
        }
        Thread.sleep(300);
        device.attach(master, pty.getOutputStream());
        reader.IsLinuxSerial = true;
        device.temperature = 3120;

        assertTrue(reader.jSerialCommErrorMsg, reader.ComStart(path.toString().trim(), 115200));
        assertEquals("0", reader.GetTemperature(awaitClient("COM")));
        assertEquals("0A0B0C0D,92,1,31.2", replies.poll(5, TimeUnit.SECONDS));
    }

    private AsyncSocketState awaitClient(String type) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (AsyncSocketState s : reader.GetClientInfo_OK()) {
                if (type.equals(s.types)) {
                    return s;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type + " client");
    }

    private void assertNotice(String type, String dev) throws InterruptedException {
        for (String n = notices.poll(5, TimeUnit.SECONDS); n != null; n = notices.poll(5, TimeUnit.SECONDS)) {
            if (n.startsWith(type)) {
                assertTrue(n, n.endsWith("," + dev));
                return;
            }
        }
        throw new AssertionError("no notice " + type);
    }

    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
