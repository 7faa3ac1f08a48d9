package com.daldavo.entity;

/**
 * One row of assets/CompanyRegexNo.json: a waybill-number pattern and the company's codes on the
 * courier stations (txCode for 兔喜, ytCode for 妈妈驿站).
 */
public class CompanyRegexNo {
    private String regexNo;
    private String txCode;
    private String ytCode;

    public String getRegexNo() {
        return regexNo;
    }

    public String getTxCode() {
        return txCode;
    }

    public String getYtCode() {
        return ytCode;
    }
}
