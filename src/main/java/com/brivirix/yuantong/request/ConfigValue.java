/*
 * Three String settings, rackNo, firstCode and endCode, each null until set, with plain accessors.
 * InBoundCheckRequest has fields of the same names but holds them directly rather than through
 * this class.
 */
package com.brivirix.yuantong.request;

public class ConfigValue {
    private String endCode;
    private String firstCode;
    private String rackNo;

    public String getEndCode() {
        return endCode;
    }

    public void setEndCode(String endCode) {
        this.endCode = endCode;
    }

    public String getFirstCode() {
        return firstCode;
    }

    public void setFirstCode(String firstCode) {
        this.firstCode = firstCode;
    }

    public String getRackNo() {
        return rackNo;
    }

    public void setRackNo(String rackNo) {
        this.rackNo = rackNo;
    }
}
