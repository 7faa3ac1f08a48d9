/*
 * Wraps the reply to a check-out call: an int error code, message and success flag, plus an
 * otherData string that the getter runs through Algorithm.decrypt before returning it.
 */
package com.brivirix.miaozhan.response;

import com.daldavo.util.Mylog;
import com.brivirix.miaozhan.utils.Algorithm;

public class StationCheckOutV2Response {


    /**
     * errorCode : 0
     * errorMessage :
     * otherData : Ei1wTNnwHpb
     * success : true
     */

    private int errorCode;
    private String errorMessage;
    private String otherData;
    private boolean success;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getOtherData() {
        // Overwrites the stored field with the decrypted text and logs it, so each call passes the
        // current value to decrypt again. If decrypt throws, the stack trace is printed and the
        // field keeps its prior value, which is then returned.
        try {
            otherData = Algorithm.decrypt(otherData);
            Mylog.e("解密数据："+otherData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otherData;
    }

    public void setOtherData(String otherData) {
        this.otherData = otherData;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
