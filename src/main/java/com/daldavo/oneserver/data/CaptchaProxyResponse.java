/*
 * Captcha proxy reply whose result string sits one level down, in data.data.
 */
package com.daldavo.oneserver.data;

public class CaptchaProxyResponse {
    public int code;
    public String msg;
    public Data data;

    /**
     * Success needs code 10000, not the 200 used elsewhere, and a non-empty nested string; for
     * example, code 10000 with data.data "" returns false.
     */
    public boolean recognizeSuccess(){
        if (code == 10000 && data!=null && data.data!=null && data.data.length()>0) {
            return true;
        }else {
            return false;
        }
    }

    public String getCoordinateData(){
        return data==null?null:data.data;
    }

    public static class Data{
        public String data;
    }
}
