/*
 * Encrypts two strings, joined by a space, with a built-in RSA public key and returns the
 * ciphertext as Base64. The key is Base64 text of an X.509 public key structure; each call decodes
 * it, builds a PublicKey through KeyFactory, and encrypts with PKCS#1 padding.
 */
package com.brivirix.tuxi.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class LoginRSA {

    //public key
    private static final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDH2izEULYuGiI0RI7dpdflr9NyhT2jtW9okme7o8a6y6VJFxoxSQkNMFVoh8c5eV900CBeohGNu5ZBo9NO0rBnt8OMIBYlTVF5UdyZf7TpuKGSkwCorBfiSVob8ccwH9BvSr9VCuiDZ6FtZzq+6rAbE3+PkkNQHgmYDk0v758DjQIDAQAB";

    /**
     * 使用内置RSA公钥加密 N + " " + e，结果为Base64
     *
     * @param N
     * @param e
     * @return
     */
    public static String getAuth(String N, String e) {
        String result = "";
        try {
            byte[] bytes = Base64.decode(publicKey, Base64.NO_WRAP);
            // 1.初始化密钥
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(bytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);

            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            /*加密内容*/
            String content = N + " " + e;
            byte[] bytes1 = cipher.doFinal(content.getBytes("UTF-8"));
            result = Base64.encodeToString(bytes1, Base64.NO_WRAP);
        } catch (Exception e1) {
            // Any failure, including input too long for one block, yields "" rather than an
            // exception.
            return "";
        }

        return result;
    }
}
