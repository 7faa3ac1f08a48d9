package stubs.devices;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the lock control boards on one serial line (hardware not to be had here). It keeps
 * every channel's door state, each board's temperature and close time, and
 * answers the frames of its drive type (0 to 8, the types LockerControllerDevice speaks); the
 * common 68..16 frames (temperature, light, close time, all doors) are answered on every type.
 * lockType is the locks' sensor polarity (the channel lock type setting: 1 high level, 0 low
 * level, 2 single wire); door states go out as raw levels in each protocol's own convention.
 * Frames with a wrong checksum get no answer. Each board has CHANNELS channels. A jammed lock
 * answers its open command but its door stays shut. Shelf channels have a light instead of a door.
 */
public class LockBoard extends SerialDevice {
    public static final int CHANNELS = 24;

    private final int driveType;
    private final int lockType;
    private final Set<Integer> openDoors = new HashSet<>();
    private final Set<Integer> jammed = new HashSet<>();
    private final Set<Integer> lights = new HashSet<>();
    private final Map<Integer, Float> temperatures = new HashMap<>();
    private final Map<Integer, Integer> closeTimes = new HashMap<>();

    public LockBoard(int driveType, int lockType, int baud) {
        super(baud);
        this.driveType = driveType;
        this.lockType = lockType;
    }

    public synchronized boolean isDoorOpen(int board, int cell) {
        return openDoors.contains(board * 1000 + cell);
    }

    public synchronized boolean isLightOn(int board, int cell) {
        return lights.contains(board * 1000 + cell);
    }

    /** The open doors, as board-lock. */
    public synchronized java.util.SortedSet<String> openDoors() {
        java.util.SortedSet<String> doors = new java.util.TreeSet<>();
        for (int key : openDoors) doors.add(key / 1000 + "-" + key % 1000);
        return doors;
    }

    /** Someone shuts the door. */
    public synchronized void shutDoor(int board, int cell) {
        openDoors.remove(board * 1000 + cell);
    }

    /** The lock of this channel jams: it no longer opens. */
    public synchronized void jam(int board, int cell) {
        jammed.add(board * 1000 + cell);
    }

    private void openDoor(int key) {
        if (!jammed.contains(key)) {
            openDoors.add(key);
        }
    }

    public synchronized void setTemperature(int board, float celsius) {
        temperatures.put(board, celsius);
    }

    @Override
    protected synchronized void receive(byte[] f) {
        int[] r = null;
        if (f.length == 7 && u(f, 0) == 0x68 && u(f, 6) == 0x16) {
            r = common(u(f, 1), u(f, 2), u(f, 3), u(f, 4), u(f, 5));
        } else if (f.length == 13 && u(f, 0) == 0x73 && u(f, 1) == 0x74 && u(f, 2) == 0x61 && u(f, 3) == 0x72
                && (driveType == 1 || driveType == 2) && xor(f, 4, 8) == u(f, 8)) {
            int[] inner = plain(u(f, 4), u(f, 5), u(f, 6), u(f, 7));
            if (inner != null) {
                r = new int[inner.length + 7];
                r[0] = 0x73; r[1] = 0x74; r[2] = 0x61; r[3] = 0x72;
                System.arraycopy(inner, 0, r, 4, inner.length);
                r[r.length - 3] = 0x65; r[r.length - 2] = 0x6E; r[r.length - 1] = 0x64;
            }
        } else if (f.length == 5 && (driveType == 4 || driveType == 6) && xor(f, 0, 4) == u(f, 4)) {
            r = plain(u(f, 0), u(f, 1), u(f, 2), u(f, 3));
        } else if (f.length == 9 && u(f, 0) == 0x55 && u(f, 1) == 0xAA && u(f, 2) == 0xA5 && driveType == 3
                && crc16(f, 7) == (u(f, 7) << 8 | u(f, 8))) {
            r = dibao(u(f, 4), u(f, 5), u(f, 6));
        } else if (f.length >= 8 && u(f, 0) == 0x57 && u(f, 1) == 0x4B && u(f, 2) == 0x4C && u(f, 3) == 0x59
                && driveType == 5 && u(f, 4) == f.length && xor(f, 0, f.length - 1) == u(f, f.length - 1)) {
            r = yckj(u(f, 5), u(f, 6), f.length == 9 ? u(f, 7) : 0);
        } else if (f.length >= 7 && u(f, 0) == 0xAA && u(f, 1) == 0x55 && driveType == 7
                && sum(f, f.length - 1) == u(f, f.length - 1)) {
            r = scsb(u(f, 2), u(f, 5), f.length == 8 ? u(f, 6) : 0);
        } else if (f.length == 13 && u(f, 0) == 0xB6 && u(f, 12) == 0xA9 && driveType == 8
                && xor(f, 1, 11) == u(f, 11)) {
            openDoor(u(f, 5) * 1000 + u(f, 9));
            r = new int[13];
            for (int i = 0; i < 13; i++) {
                r[i] = u(f, i);
            }
        }
        if (r != null) {
            byte[] out = new byte[r.length];
            for (int i = 0; i < r.length; i++) {
                out[i] = (byte) r[i];
            }
            send(out);
        }
    }

    /** The 68 b c cmd d1 d2 16 frames. */
    private int[] common(int b, int c, int cmd, int d1, int d2) {
        switch (cmd) {
            case 0x02:
                openDoor(b * 1000 + c);
                return new int[]{0x68, b, c, 0x02, 0x00, 0x00, 0x16};
            case 0x14:
                openDoor(b * 1000 + c);
                return new int[]{0x68, b, c, 0x14, 0x00, d2, 0x16};
            case 0x04:
                return new int[]{0x68, b, c, 0x04, 0x00, level(b, c) ? 1 : 0, 0x16};
            case 0x06:
                if (c == 0) {
                    return new int[]{0x68, b, 0x00, 0x06, levels(b, 1), levels(b, 9), levels(b, 17), levels(b, 25), 0x16};
                }
                Float t = temperatures.get(b);
                int tenths = Math.round(Math.abs(t == null ? 0f : t) * 10);
                return new int[]{0x68, b, c, 0x0F, (t != null && t < 0 ? 0x80 : 0) | (tenths >> 8 & 0x7F), tenths & 0xFF, 0x16};
            case 0x13:
                if (d2 == 0) lights.remove(b * 1000 + c); else lights.add(b * 1000 + c);
                return new int[]{0x68, b, c, 0x13, 0x00, d2, 0x16};
            case 0x16:
                closeTimes.put(b, d1 << 8 | d2);
                return new int[]{0x68, b, 0x00, 0x16, 0x00, 0x00, 0x16};
            case 0x17:
                int time = closeTimes.containsKey(b) ? closeTimes.get(b) : 0;
                return new int[]{0x68, b, 0x00, 0x17, time >> 8, time & 0xFF, 0x16};
            default:
                return null;
        }
    }

    /** cmd b c arg checksum: the frames of types 1 and 2 (inside star..endo) and 4 and 6 (bare). */
    private int[] plain(int cmd, int b, int c, int arg) {
        int[] r;
        if (cmd == 0x8A && arg == 0x11 && driveType != 2) {
            openDoor(b * 1000 + c);
            // SCKS boards answer 11 for a done open; the others answer the door's level.
            r = new int[]{cmd, b, c, driveType == 4 || level(b, c) ? 0x11 : 0x00, 0};
        } else if (cmd == 0x9A && arg == 0x11 && driveType == 2) {
            openDoor(b * 1000 + c);
            r = new int[]{cmd, b, c, 0x00, 0};
        } else if (cmd == 0x80 && c == 0 && arg == 0x33 && driveType != 2) {
            // Inside star..end the 33 is left out.
            r = driveType == 1 ? new int[]{cmd, b, levels(b, 17), levels(b, 9), levels(b, 1), 0}
                    : new int[]{cmd, b, levels(b, 17), levels(b, 9), levels(b, 1), 0x33, 0};
        } else if (cmd == 0x80 && (arg == 0x33 && driveType == 1 || arg == 0x12 && driveType == 4)) {
            r = new int[]{cmd, b, c, level(b, c) ? 0x11 : 0x00, 0};
        } else if (cmd == 0x81 && c == 0 && arg == 0xCC && driveType == 4) {
            // Active feedback off: acknowledged with the request echoed.
            r = new int[]{cmd, b, c, arg, 0};
        } else {
            return null;
        }
        r[r.length - 1] = xor(r, r.length - 1);
        return r;
    }

    private int[] dibao(int cmd, int b, int cell) {
        int[] r;
        if (cmd == 0x01) {
            openDoor(b * 1000 + cell + 1);
            r = new int[]{0x55, 0xAA, 0xA5, 0x04, 0x81, b, cell, 0x00, 0, 0};
        } else if (cmd == 0x02) {
            r = new int[]{0x55, 0xAA, 0xA5, 0x05, 0x82, b, cell, level(b, cell + 1) ? 0x00 : 0x01, 0x00, 0, 0};
        } else if (cmd == 0x03) {
            r = new int[]{0x55, 0xAA, 0xA5, 0x07, 0x83, b, cell,
                    ~levels(b, 1) & 0xFF, ~levels(b, 9) & 0xFF, ~levels(b, 17) & 0xFF, ~levels(b, 25) & 0xFF, 0, 0};
        } else {
            return null;
        }
        byte[] data = new byte[r.length - 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) r[i];
        }
        int crc = crc16(data, data.length);
        r[r.length - 2] = crc >> 8;
        r[r.length - 1] = crc & 0xFF;
        return r;
    }

    private int[] yckj(int b, int cmd, int c) {
        int[] r;
        if (cmd == 0x82 || cmd == 0x83) {
            if (cmd == 0x82) {
                openDoor(b * 1000 + c);
            }
            r = new int[]{0x57, 0x4B, 0x4C, 0x59, 0x0B, b, cmd, 0x00, c, level(b, c) ? 0x00 : 0x01, 0};
        } else if (cmd == 0x84) {
            r = new int[10 + CHANNELS];
            int[] head = {0x57, 0x4B, 0x4C, 0x59, r.length, b, cmd, 0x00, CHANNELS};
            System.arraycopy(head, 0, r, 0, head.length);
            for (int i = 0; i < CHANNELS; i++) {
                r[9 + i] = level(b, i + 1) ? 0x00 : 0x01;
            }
        } else {
            return null;
        }
        r[r.length - 1] = xor(r, r.length - 1);
        return r;
    }

    private int[] scsb(int b, int cmd, int c) {
        int[] r;
        if (cmd == 0x05) {
            openDoor(b * 1000 + c);
            r = new int[]{0xAA, 0x55, 0x00, b, 0x03, 0x06, 0x00, 0};
        } else if (cmd == 0x03) {
            r = new int[]{0xAA, 0x55, 0x00, b, 0x07, 0x04, 0x00,
                    ~opens(b, 25) & 0xFF, ~opens(b, 17) & 0xFF, ~opens(b, 9) & 0xFF, ~opens(b, 1) & 0xFF, 0};
        } else {
            return null;
        }
        int s = 0;
        for (int i = 0; i < r.length - 1; i++) {
            s += r[i];
        }
        r[r.length - 1] = s & 0xFF;
        return r;
    }

    /** The sensor level of a door: high when it is open on high-level locks or shut on the others. */
    private boolean level(int b, int c) {
        return openDoors.contains(b * 1000 + c) == (lockType == 1);
    }

    /** Eight channels from first, one bit each (bit 0 the first), set where the level is high. */
    private int levels(int b, int first) {
        int v = 0;
        for (int i = 0; i < 8; i++) {
            if (first + i <= CHANNELS ? level(b, first + i) : lockType != 1) {
                v |= 1 << i;
            }
        }
        return v;
    }

    /** Eight channels from first, one bit each, set where the door is open. */
    private int opens(int b, int first) {
        int v = 0;
        for (int i = 0; i < 8; i++) {
            if (openDoors.contains(b * 1000 + first + i)) {
                v |= 1 << i;
            }
        }
        return v;
    }

    private static int u(byte[] f, int i) {
        return f[i] & 0xFF;
    }

    private static int xor(byte[] f, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= f[i] & 0xFF;
        }
        return x;
    }

    private static int xor(int[] r, int to) {
        int x = 0;
        for (int i = 0; i < to; i++) {
            x ^= r[i];
        }
        return x;
    }

    private static int sum(byte[] f, int to) {
        int s = 0;
        for (int i = 0; i < to; i++) {
            s += f[i] & 0xFF;
        }
        return s & 0xFF;
    }

    /** CRC-16/MODBUS of the first n bytes. */
    private static int crc16(byte[] f, int n) {
        int crc = 0xFFFF;
        for (int i = 0; i < n; i++) {
            crc ^= f[i] & 0xFF;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 1) != 0 ? (crc >> 1) ^ 0xA001 : crc >> 1;
            }
        }
        return crc;
    }
}
