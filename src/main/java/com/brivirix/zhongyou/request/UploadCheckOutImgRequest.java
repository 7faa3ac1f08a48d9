/*
 * Body for UploadCheckOutImg: six uppercase string fields sent under their exact Java names, with
 * no login object attached, unlike the other Request classes.
 */
package com.brivirix.zhongyou.request;

/**
 * <p>上传出库图片的请求参数</p>
 */
public class UploadCheckOutImgRequest {

    private String V_YJHM;
    private String V_YJLSH;
    private String V_SFDM;
    /**
     * V_WD and V_JD are strings, so any numeric value must be formatted by the caller before it is
     * set; no conversion happens here.
     */
    private String V_WD;
    private String V_JD;
    private String V_ZTDBH;

    public String getV_JD() {
        return V_JD;
    }

    public String getV_SFDM() {
        return V_SFDM;
    }

    public String getV_WD() {
        return V_WD;
    }

    public String getV_YJHM() {
        return V_YJHM;
    }

    public String getV_YJLSH() {
        return V_YJLSH;
    }

    public String getV_ZTDBH() {
        return V_ZTDBH;
    }

    public void setV_JD(String v_JD) {
        this.V_JD = v_JD;
    }

    public void setV_SFDM(String v_SFDM) {
        this.V_SFDM = v_SFDM;
    }

    public void setV_WD(String v_WD) {
        this.V_WD = v_WD;
    }

    public void setV_YJHM(String v_YJHM) {
        this.V_YJHM = v_YJHM;
    }

    public void setV_YJLSH(String v_YJLSH) {
        this.V_YJLSH = v_YJLSH;
    }

    public void setV_ZTDBH(String v_ZTDBH) {
        this.V_ZTDBH = v_ZTDBH;
    }
}
