/*
 * Static helpers convert between bytes, hex text, ASCII text and big- or little-endian integers,
 * plus a millisecond timestamp string. Each method is independent and keeps no state. Multi-byte
 * readers take their bytes from index 0 upward, with the first byte as the most significant. The
 * int-to-bytes writers produce fixed-length arrays of 2 or 4 bytes.
 */
package codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ByteUtils
{

    // 获取当前系统时间，格式yyyy-MM-dd HH:mm:ss ms，可根据需求改格式
    public static String currentTimestamp()
    {
        Date nowTime = new Date();
        // A new formatter is built on every call, so concurrent callers never share one instance.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        return sdf.format(nowTime);
    }

    // byte[]转字符串，例如将{0x31,0x32,0x33,0x34}转为"31-32-33-34"
    public static String toHexDashString(byte[] data)
    {
        StringBuilder sb = new StringBuilder();
        // A null array gives an empty string rather than an exception.
        if (data == null)
        {
            return sb.toString();
        }
        for (int i = 0; i < data.length; i++)
        {
            sb.append(String.format("%02X-", data[i]));
        }
        // Each byte adds a trailing dash, which is then cut off; with an empty array nothing is
        // appended, so nothing is cut.
        if (sb.length() > 0)
        {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    // byte[] data转字符串，例如将{0x12，0x34}转为"1234"
    public static String toHexString(byte[] data)
    {
        String str = "";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++)
        {
            // Masking with 0xFF gives 0..255, so a negative byte such as (byte)0xA5 becomes "a5",
            // not a sign-extended "ffffffa5".
            String temp = Integer.toHexString(data[i] & 0xFF);
            if (temp.length() == 1)
            {
                temp = '0' + temp;
            }
            sb.append(temp.toUpperCase());
        }
        str = sb.toString();
        return str;
    }

    // 高位在前
    public static long bytesToInt(byte[] data)
    {
        return (((data[0] & 0xff) << 24)
                | ((data[1] & 0xff) << 16)
                | ((data[2] & 0xff) << 8)
                | (data[3] & 0xff));
    }

    public static long bytesToLong(byte[] b)
    {
        // This needs exactly 8 input bytes: more than 8 overflows the put, and fewer leave getLong
        // with too little data after the flip.
        ByteBuffer buf = ByteBuffer.allocate(8);
        buf.put(b, 0, b.length);
        ((Buffer) buf).flip();// need flip
        return buf.getLong();
    }

    // 获取字符串
    public static String bytesToAscii(byte[] data)
    {
        String ruler = "";
        for (int i = 0, count = data.length; i < count; i++)
        {
            // Zero and 0xFF bytes are skipped as filler, so {0x41,0x00,0x42,0xFF} gives "AB".
            if (data[i] != 0x00 && data[i] != (byte)0xFF)
            {
                ruler = ruler + (char)data[i];
            }
        }
        return ruler;
    }

    /*
     * Convert hex string to byte
     */
    public static byte[] hexStringToBytes(String hexString)
    {

        // Null, empty or whitespace-only input gives an empty array.
        if (hexString == null || hexString.trim().equals(""))
        {
            return new byte[0];
        }
        // Spaces are removed first, so "1A 2b" becomes "1A2b" and parses to {0x1A,0x2B}. An odd
        // last character is dropped by the integer halving, and a non-hex pair throws
        // NumberFormatException.
        hexString = hexString.replace(" ", "");
        byte[] bytes = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++)
        {
            String subStr = hexString.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte)Integer.parseInt(subStr, 16);
        }
        return bytes;
    }

    public static String byteToHex(byte b)
    {
        String result = null;
        StringBuffer sb = new StringBuffer();

        String temp = Integer.toHexString(b & 0xFF);
        if (temp.length() == 1)
        {
            temp = '0' + temp;
        }
        sb.append(temp.toUpperCase());
        result = sb.toString();
        return result;
    }

    public static int bytesToShort(byte[] data)
    {
        // Only the first two bytes are read, big-endian, so {0x12,0x34} gives 0x1234 = 4660.
        return ((((int)data[0] & 0xff) << 8)
                | ((int)data[1] & 0xff));
    }

    public static String byteToHexDigit(byte b)
    {
        String result = null;
        StringBuffer sb = new StringBuffer();
        int data = b & 0XFF;
        String temp = Integer.toHexString(data);
        if (temp.length() == 1)
        {
            temp = '0' + temp;
        }
        sb.append(temp.toUpperCase());
        // Values below 16 drop the padding zero, so 0x0A gives "A" while 0x3C gives "3C".
        if (data < 16)
        {
            result = sb.toString().substring(1, 2);
        }
        else
        {
            result = sb.toString();
        }
        return result;
    }

    public static byte[] shortToBytes(int x)
    {
        byte[] buf = new byte[2];
        // Only the low 16 bits of x are kept, so 0x12345 gives {0x23,0x45}.
        buf[0] = (byte)((x >> 8) & 0XFF);
        buf[1] = (byte)(x & 0XFF);

        return buf;
    }

    public static byte[] intToBytesBigEndian(int value)
    {
        byte[] src = new byte[4];
        src[0] = (byte)((value >> 24) & 0xFF);
        src[1] = (byte)((value >> 16) & 0xFF);
        src[2] = (byte)((value >> 8) & 0xFF);
        src[3] = (byte)(value & 0xFF);
        return src;
    }

    public static byte[] intToBytesLittleEndian(int value)
    {
        byte[] src = new byte[4];
        src[3] = (byte)((value >> 24) & 0xFF);
        src[2] = (byte)((value >> 16) & 0xFF);
        src[1] = (byte)((value >> 8) & 0xFF);
        src[0] = (byte)(value & 0xFF);
        return src;
    }
}
