package com.brivirix.yunda.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String md5(String data){
        if(TextUtils.isEmpty(data))
            return "";
        //32位小写md5
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(data.getBytes());
            String result = "";
            for(byte b : bytes){
                String temp = Integer.toHexString(b & 0xff);
                if(temp.length() == 1){
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
