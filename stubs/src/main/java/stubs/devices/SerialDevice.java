package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the serial wiring between the kiosk and its devices (lock boards, scanners, the
 * ID-card reader): a device is attached at a port path with its baud rate, and the tp.xmaihh
 * SerialHelper stand-in opens that path. Each write from the host reaches receive() as one frame,
 * unless the host runs another baud rate, in which case the device hears only noise and stays
 * silent; what the device sends waits in the port's input stream until the host reads it.
 */
public abstract class SerialDevice {
    private static final Map<String, SerialDevice> attached = new ConcurrentHashMap<>();

    private final int baud;
    private Port port;

    protected SerialDevice(int baud) {
        this.baud = baud;
    }

    public static void attach(String path, SerialDevice device) {
        attached.put(path, device);
    }

    public static void detach(String path) {
        SerialDevice device = attached.remove(path);
        if (device != null) {
            device.unplug();
        }
    }

    public static SerialDevice at(String path) {
        return path == null ? null : attached.get(path);
    }

    /** Opens the line from the host's side; a port opened earlier is closed. */
    public synchronized Port open(int hostBaud) {
        unplug();
        port = new Port(hostBaud);
        return port;
    }

    private synchronized void unplug() {
        if (port != null) {
            port.close();
            port = null;
        }
    }

    /** One frame written by the host. */
    protected abstract void receive(byte[] frame);

    /** Sends bytes to the host over the open port; with no open port they are lost. */
    protected void send(byte[] bytes) {
        Port current;
        synchronized (this) {
            current = port;
        }
        if (current != null) {
            current.deliver(bytes);
        }
    }

    public final class Port {
        private final int hostBaud;
        private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
        private boolean open = true;

        private Port(int hostBaud) {
            this.hostBaud = hostBaud;
        }

        public final InputStream in = new InputStream() {
            @Override
            public int available() {
                synchronized (pending) {
                    return pending.size();
                }
            }

            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xFF;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (pending) {
                    while (pending.size() == 0 && open) {
                        try {
                            pending.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return -1;
                        }
                    }
                    if (pending.size() == 0) {
                        return -1;
                    }
                    byte[] data = pending.toByteArray();
                    int n = Math.min(len, data.length);
                    System.arraycopy(data, 0, b, off, n);
                    pending.reset();
                    pending.write(data, n, data.length - n);
                    return n;
                }
            }
        };

        public final OutputStream out = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (!isOpen()) {
                    throw new IOException("port closed");
                }
                if (hostBaud == baud) {
                    receive(Arrays.copyOfRange(b, off, off + len));
                }
            }
        };

        public boolean isOpen() {
            synchronized (pending) {
                return open;
            }
        }

        public void close() {
            synchronized (pending) {
                open = false;
                pending.notifyAll();
            }
        }

        private void deliver(byte[] bytes) {
            synchronized (pending) {
                if (open) {
                    pending.write(bytes, 0, bytes.length);
                    pending.notifyAll();
                }
            }
        }
    }
}
