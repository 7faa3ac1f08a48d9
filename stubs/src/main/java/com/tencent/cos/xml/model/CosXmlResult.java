package com.tencent.cos.xml.model;

/**
 * Stand-in for the Tencent COS SDK (not served): a request's result, with the object's URL.
 */
public class CosXmlResult {
    public String accessUrl;
}
