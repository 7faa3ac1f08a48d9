/*
 * Generic reply envelope: a success flag, error_code and error_msg strings, and a result of type
 * T, all stored and returned without checks.
 */
package com.brivirix.duoduo.response;

/**
 * 多多买菜接口的通用返回：success，失败时的 error_code / error_msg，成功时的 result。
 */
public class BaseResponse<T> {

    private boolean success;
    private String error_code;
    private String error_msg;
    /**
     * T is erased at runtime, so the concrete result type must come from whoever fills this
     * object.
     */
    private T result;

    public boolean isSuccess () {
        return success;
    }

    public String getError_code () {
        return error_code;
    }

    public String getError_msg () {
        return error_msg;
    }

    public T getResult () {
        return result;
    }

    public void setSuccess (boolean success) {
        this.success = success;
    }

    public void setError_code (String error_code) {
        this.error_code = error_code;
    }

    public void setError_msg (String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult (T result) {
        this.result = result;
    }
}
