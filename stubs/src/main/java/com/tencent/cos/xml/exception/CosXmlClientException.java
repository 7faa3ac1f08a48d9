package com.tencent.cos.xml.exception;

/**
 * Stand-in for the Tencent COS SDK (not served): a failure on the client side, with its code.
 */
public class CosXmlClientException extends Exception {
    public final int errorCode;

    public CosXmlClientException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
