// Stand-in for the UHF reader / shelf light-strip controller (a device): answers the frames that
// uhf.Reader sends (BB type len data sum 0D 0A) over TCP (listening for NetConnector, dialling
// NetClient and ReaderServer) or over any byte stream (a serial line, a USB pipe). Replies are
// computed from the request and a small state (id, temperature, firmware, stored settings, lit
// tags); each reply carries the 7-byte id trailer 7E 7E id0..id3 00, so the app learns the id.
package stub.reader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReaderDevice {

    private final byte[] id;
    /** Temperature in hundredths of a degree, reported by GetTemperature (0x12). */
    public volatile int temperature = 2550;
    /** Firmware version bytes, reported by GetFirmVersion (0x0B) and readVersion (0xFA 0x41). */
    public byte[] firmware = {2, 1, 0};
    /** Every well-formed frame received, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Last payload of each set command, by command code. */
    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final List<ServerSocket> servers = new ArrayList<>();
    private final List<Socket> sockets = new ArrayList<>();

    public ReaderDevice(int id) {
        this.id = new byte[]{(byte) (id >> 24), (byte) (id >> 16), (byte) (id >> 8), (byte) id};
    }

    /** Listens on 127.0.0.1 (free port) for the app to dial in; returns the port. */
    public int listen() throws IOException {
        final ServerSocket server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", 0));
        servers.add(server);
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    sockets.add(s);
                    attach(s.getInputStream(), s.getOutputStream());
                }
            } catch (IOException ignored) {
            }
        }, "reader-device-listen");
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Dials the app's server, as a reader set to client mode does. */
    public void dial(String host, int port) throws IOException {
        Socket s = new Socket(host, port);
        sockets.add(s);
        attach(s.getInputStream(), s.getOutputStream());
    }

    /** Serves one byte stream until it ends. */
    public void attach(final InputStream in, final OutputStream out) {
        Thread t = new Thread(() -> {
            ByteArrayOutputStream pending = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            try {
                int n;
                while ((n = in.read(buf)) > 0) {
                    pending.write(buf, 0, n);
                    byte[] data = pending.toByteArray();
                    int used = 0;
                    for (int i = 0; i < data.length; i++) {
                        if (data[i] != (byte) 0xBB) {
                            used = i + 1;
                            continue;
                        }
                        if (i + 2 >= data.length || i + 6 + (data[i + 2] & 0xff) > data.length) {
                            break;
                        }
                        int len = data[i + 2] & 0xff;
                        int end = i + 3 + len;
                        byte sum = 0;
                        for (int k = i + 1; k < end; k++) sum += data[k];
                        if (sum != data[end] || data[end + 1] != 0x0D || data[end + 2] != 0x0A) {
                            used = i + 1;
                            continue;
                        }
                        byte[] payload = new byte[len];
                        System.arraycopy(data, i + 3, payload, 0, len);
                        received.add(java.util.Arrays.copyOfRange(data, i, end + 3));
                        for (byte[] reply : answer(data[i + 1] & 0xff, payload)) {
                            synchronized (out) {
                                out.write(reply);
                                out.flush();
                            }
                        }
                        i = end + 2;
                        used = i + 1;
                    }
                    pending.reset();
                    pending.write(data, used, data.length - used);
                }
            } catch (IOException ignored) {
            }
        }, "reader-device");
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        for (ServerSocket s : servers) {
            try { s.close(); } catch (IOException ignored) { }
        }
        for (Socket s : sockets) {
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    /** The reply frames to one command. */
    List<byte[]> answer(int type, byte[] p) {
        List<byte[]> replies = new ArrayList<>();
        switch (type) {
            case 0x3A: // handshake: reply so the app reads the id from the trailer
                replies.add(frame(0x3A, new byte[]{1}));
                break;
            case 0x0A: // GetHardVersion
            case 0x0B: // GetFirmVersion
                replies.add(frame(type + 0x80, firmware));
                break;
            case 0x0C: // GetPower: the payload last set by SetPower
                byte[] power = settings.get(0x00);
                replies.add(frame(0x8C, power != null ? power : new byte[]{0, 30, 30}));
                break;
            case 0x12: // GetTemperature: status, hundredths of a degree
                replies.add(frame(0x92, new byte[]{1, (byte) (temperature >> 8), (byte) temperature}));
                break;
            case 0xFA: // ReadInfo/readVersion/Init...: sub-code echoed in the 0xFB reply
                if (p.length > 0 && p[0] == 0x41) {
                    byte[] v = new byte[1 + firmware.length];
                    v[0] = 0x41;
                    System.arraycopy(firmware, 0, v, 1, firmware.length);
                    replies.add(frame(0xFB, v));
                } else if (p.length > 0) {
                    replies.add(frame(0xFB, new byte[]{p[0]}));
                }
                break;
            case 0xF4: // light tags: flag, default flag, 4-byte ids, start, stop; one reply per id
                for (int k = 2; k + 4 <= p.length - 2; k += 4) {
                    replies.add(frame(0xF4, new byte[]{p[k], p[k + 1], p[k + 2], p[k + 3], p[0], p[p.length - 2]}));
                }
                break;
            default:
                if (type < 0x0A || type == 0x1D || type == 0x1F || type == 0x29
                        || type == 0x33 || type == 0x37 || type == 0x38 || type == 0x3C
                        || type == 0x3E || type == 0x3F || type == 0x43 || type == 0x45
                        || type == 0x47 || type == 0x49) {
                    // a setting: store it and acknowledge with status 1
                    settings.put(type, p);
                    replies.add(frame(type < 0x30 ? type + 0x80 : type + 0x90, new byte[]{1}));
                }
        }
        return replies;
    }

    private byte[] frame(int type, byte[] data) {
        byte[] f = new byte[data.length + 6 + 7];
        f[0] = (byte) 0xBB;
        f[1] = (byte) type;
        f[2] = (byte) data.length;
        System.arraycopy(data, 0, f, 3, data.length);
        byte sum = 0;
        for (int k = 1; k < data.length + 3; k++) sum += f[k];
        f[data.length + 3] = sum;
        f[data.length + 4] = 0x0D;
        f[data.length + 5] = 0x0A;
        f[data.length + 6] = 0x7E;
        f[data.length + 7] = 0x7E;
        System.arraycopy(id, 0, f, data.length + 8, 4);
        return f;
    }
}
