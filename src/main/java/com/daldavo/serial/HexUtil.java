package com.daldavo.serial;

public class HexUtil {
    /**
     * bytes转换成16进制字符串（小写），空数组返回null
     */
    public static String bytesToHex(byte[] array) {
        StringBuilder str = new StringBuilder("");
        if (array == null || array.length <= 0) {
            return null;
        }
        for (int i = 0; i < array.length; i++) {
            // The 0xFF mask stops negative bytes from sign-extending. Single digits are
            // zero-padded, e.g. (byte)0xAB gives "ab" and 0x05 gives "05".
            String strTemp = Integer.toHexString(0xFF & array[i]);
            if (strTemp.length() < 2)
                str.append(0);
            str.append(strTemp);
        }
        return str.toString();
    }
    /**
     * 16进制字符串转成bytes数组，空字符串返回null
     */
    public static byte[] hexToBytes(String str) {
        if (str == null || str.equals("")) {
            return null;
        } else {
            str = str.toUpperCase();
            // Lowercase input is accepted after toUpperCase. With odd length the last character is
            // ignored, e.g. "ABC" gives one byte, 0xAB.
            int bufferLength = str.length() / 2;
            char[] hexChars = str.toCharArray();
            byte[] array = new byte[bufferLength];

            for (int i = 0; i < bufferLength; i++) {
                array[i] = (byte) ((hexCharToNibble(hexChars[i * 2]) << 4) |
                        hexCharToNibble(hexChars[i * 2 + 1]));
            }

            return array;
        }
    }

    private static byte hexCharToNibble(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
