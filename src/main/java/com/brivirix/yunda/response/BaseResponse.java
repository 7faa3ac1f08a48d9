/*
 * Generic envelope for service replies. It holds fixed status fields (success flag, error code,
 * two message pairs, a time string and an isCipher marker) plus a body whose type T the caller
 * picks when reading. T is erased at run time, so the reader must pass a TypeReference or JavaType
 * naming T. Otherwise Jackson fills body with plain maps and lists.
 */
package com.brivirix.yunda.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * No ignoreUnknown is set here, unlike most response classes beside it. A Jackson mapper at
 * default settings therefore rejects any key not listed below.
 */
public class BaseResponse<T> {

    @JsonProperty("res_time")
    private String resTime;
    @JsonProperty("errorcode")
    private String errorcode;
    private T body;
    @JsonProperty("success")
    private Boolean success;
    @JsonProperty("px_code")
    private Integer pxCode;
    @JsonProperty("px_msg")
    private String pxMsg;
    @JsonProperty("isCipher")
    private String isCipher;
    @JsonProperty("msg")
    private String msg;

    public T getBody() {
        return body;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getIsCipher() {
        return isCipher;
    }

    public String getMsg() {
        return msg;
    }

    public Integer getPxCode() {
        return pxCode;
    }

    public String getPxMsg() {
        return pxMsg;
    }

    public String getResTime() {
        return resTime;
    }

    /**
     * Returns the Boolean wrapper, so a reply without "success" yields null. Unboxing that null in
     * a condition throws NullPointerException.
     */
    public Boolean isSuccess() {
        return success;
    }

    public void setBody(T body) {
        this.body = body;
    }

    public void setErrorcode(String errorcode) {
        this.errorcode = errorcode;
    }

    public void setIsCipher(String isCipher) {
        this.isCipher = isCipher;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPxCode(Integer pxCode) {
        this.pxCode = pxCode;
    }

    public void setPxMsg(String pxMsg) {
        this.pxMsg = pxMsg;
    }

    public void setResTime(String resTime) {
        this.resTime = resTime;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
