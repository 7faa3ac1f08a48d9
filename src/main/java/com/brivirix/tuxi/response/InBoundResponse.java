/*
 * Carries the outcome of an inbound request: a bill code, a success flag, a status code and a fail
 * reason, exposed through getters and setters with no logic.
 */
package com.brivirix.tuxi.response;

public class InBoundResponse {

    /**
     * failReason : 取件码不存在或取件码错误
     * status : true
     * statusCode : success
     */

    private String billCode;
    private String failReason;
    /**
     * The boolean flag and the text code in statusCode are set independently, so nothing here
     * keeps them in agreement.
     */
    private boolean status;
    private String statusCode;

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }
}
