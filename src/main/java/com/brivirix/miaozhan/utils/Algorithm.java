package com.brivirix.miaozhan.utils;

import android.util.Base64;

import com.brivirix.miaozhan.MZConfig;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 喵站站点数据解密：Base64 密文，AES/ECB/PKCS5Padding，密钥为当前站点的 stationKey（getStationKey 取得）
 */
public class Algorithm {

    public static String decrypt(String data) throws Exception {
        byte[] key = MZConfig.getLoginResult().getStationKey().getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
