/*
 * Encrypts and decrypts strings with AES using a built-in key and carries the ciphertext as Base64
 * text. Both directions run mirrored steps: getSecretKey builds the key padded to 16 characters, a
 * cipher is created for the fixed transformation, then the input is Base64-decoded and decrypted,
 * or encrypted and Base64-encoded. Failures are logged through handleException and turned into a
 * fallback result instead of being thrown.
 */
package com.brivirix.tuxi.utils;

import android.text.TextUtils;
import android.util.Base64;

import com.daldavo.util.Mylog;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    private static final String TAG = "AesUtil --> ";
    /**
     * 密钥算法
     */
    private static final String KEY_ALGORITHM = "AES";

    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";
    public final static int SECRET_KEY_LENGTH = 16;
    private static final String DEFAULT_VALUE = "0";

    /**
     * 内置AES密钥
     **/
    private static final String secretKey = "REPLACE_WITH_KEY";

    /**
     * base64解码
     *
     * @param str
     * @return
     */
    public static byte[] base64Decode(String str) {
        // NO_WRAP keeps the encoded form on one line with no line breaks, matching what
        // base64Encode produces.
        return Base64.decode(str, Base64.NO_WRAP);
    }

    /**
     * base64编码
     *
     * @param b
     * @return
     */
    public static String base64Encode(byte[] b) {
        return Base64.encodeToString(b, Base64.NO_WRAP);
    }

    public static String decrypt(String data) {
        // Null or empty input returns "" at once, without touching the cipher.
        if (TextUtils.isEmpty(data)) return "";
        try {
            byte[] bytes = base64Decode(data);
            // 1.构造Cipher密钥
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM); // 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, getSecretKey(secretKey));
            bytes = cipher.doFinal(bytes);
            return new String(bytes, "utf-8");
        } catch (Exception e) {
            handleException(e);
        }
        // Any failure, such as bad Base64, a wrong block length or bad padding, ends here with "",
        // so an empty result covers both empty input and every failure.
        return "";
    }

    public static String encrypt(String data) {
        try {
            // 1.构造Cipher密钥
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM); // 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(secretKey));
            // A null data throws inside the try, so encrypt returns null for it.
            byte[] result = cipher.doFinal(data.getBytes("utf-8"));
            return base64Encode(result);
        } catch (Exception e) {
            handleException(e);
        }
        // Encrypt signals failure with null, while decrypt returns "".
        return null;
    }


    public static SecretKeySpec getSecretKey(String key) throws UnsupportedEncodingException {
        key = toMakeKey(key, SECRET_KEY_LENGTH, DEFAULT_VALUE);
        return new SecretKeySpec(key.getBytes("utf-8"), KEY_ALGORITHM);
    }

    private static String toMakeKey(String secretKey, int length, String text) {
        // Pads short keys by appending text until length is reached: a 10-character key gets six
        // "0" characters to make 16. Keys of 16 or more characters pass unchanged.
        int len = secretKey.length();
        if (len < length) {
            StringBuilder builder = new StringBuilder();
            builder.append(secretKey);
            for (int i = 0; i < length - len; i++) {
                builder.append(text);
            }
            secretKey = builder.toString();
        }
        return secretKey;
    }

    private static void handleException(Exception e) {
        e.printStackTrace();
        Mylog.e(TAG, e);
    }


}
