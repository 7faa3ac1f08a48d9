package stubs.devices;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the ID-card reader module on a serial line (hardware not to be had here), 115200
 * baud. Frames are AA AA AA 96 69, a two-byte length, the command and an XOR checksum from the
 * length on; answers carry the status byte SW3 (9F card found, 90 done, 80 no card, 81 select
 * failed, 41 read failed). Find card (20 01), select card (20 02) and read card (30 01), which
 * answers the card's 256-byte text block (UTF-16LE, fixed-width fields padded with spaces) and its
 * 1024-byte photo block.
 */
public class IdCardModule extends SerialDevice {

    /** A card as the chip holds it. */
    public static class Card {
        public String name = "";
        /** 1 male, 2 female */
        public String genderCode = "";
        /** two digits, 01 Han */
        public String nationCode = "";
        /** yyyyMMdd */
        public String birthday = "";
        public String address = "";
        public String idNumber = "";
        public String authority = "";
        public String validFrom = "";
        public String validTo = "";
        /** the photo as the chip stores it (compressed, 1024 bytes) */
        public byte[] photo = new byte[1024];
    }

    private Card card;
    private boolean selected;

    public IdCardModule() {
        super(115200);
    }

    /** Lays a card on the reader (null takes it away). */
    public synchronized void place(Card card) {
        this.card = card;
        selected = false;
    }

    @Override
    protected synchronized void receive(byte[] f) {
        if (f.length != 10 || (f[0] & 0xFF) != 0xAA || (f[1] & 0xFF) != 0xAA || (f[2] & 0xFF) != 0xAA
                || (f[3] & 0xFF) != 0x96 || f[4] != 0x69 || f[5] != 0 || f[6] != 3) {
            return;
        }
        if ((f[9] & 0xFF) != xor(f, 5, 9)) {
            return;
        }
        int cmd = (f[7] & 0xFF) << 8 | (f[8] & 0xFF);
        if (cmd == 0x2001) {
            selected = false;
            answer(card != null ? 0x9F : 0x80, new byte[4]);
        } else if (cmd == 0x2002) {
            selected = card != null;
            answer(selected ? 0x90 : 0x81, new byte[8]);
        } else if (cmd == 0x3001) {
            if (!selected) {
                answer(0x41, new byte[0]);
                return;
            }
            String text = pad(card.name, 15) + pad(card.genderCode, 1) + pad(card.nationCode, 2)
                    + pad(card.birthday, 8) + pad(card.address, 35) + pad(card.idNumber, 18)
                    + pad(card.authority, 15) + pad(card.validFrom, 8) + pad(card.validTo, 8) + pad("", 18);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(new byte[]{0x01, 0x00, 0x04, 0x00}, 0, 4);
            byte[] textBytes = text.getBytes(StandardCharsets.UTF_16LE);
            data.write(textBytes, 0, textBytes.length);
            data.write(Arrays.copyOf(card.photo, 1024), 0, 1024);
            answer(0x90, data.toByteArray());
        }
    }

    private void answer(int sw3, byte[] data) {
        int length = 3 + data.length + 1;
        byte[] out = new byte[7 + length];
        out[0] = out[1] = out[2] = (byte) 0xAA;
        out[3] = (byte) 0x96;
        out[4] = 0x69;
        out[5] = (byte) (length >> 8);
        out[6] = (byte) length;
        out[9] = (byte) sw3;
        System.arraycopy(data, 0, out, 10, data.length);
        out[out.length - 1] = (byte) xor(out, 5, out.length - 1);
        send(out);
    }

    private static String pad(String s, int width) {
        StringBuilder b = new StringBuilder(s.length() > width ? s.substring(0, width) : s);
        while (b.length() < width) {
            b.append(' ');
        }
        return b.toString();
    }

    private static int xor(byte[] f, int from, int to) {
        int x = 0;
        for (int i = from; i < to; i++) {
            x ^= f[i] & 0xFF;
        }
        return x;
    }
}
