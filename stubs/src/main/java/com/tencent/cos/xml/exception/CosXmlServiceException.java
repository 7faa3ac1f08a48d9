package com.tencent.cos.xml.exception;

/**
 * Stand-in for the Tencent COS SDK (not served): a failure the service answered.
 */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
