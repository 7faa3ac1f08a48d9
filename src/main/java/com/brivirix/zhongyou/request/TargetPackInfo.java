/*
 * Describes one pack as a flat record of string values: it is the row type of ReSendSmsBody and
 * the target carried by ReSendSmsRequest, so a record read from a list can be sent back unchanged.
 * No field is annotated, so Gson maps each JSON key to the Java field name exactly, uppercase and
 * underscores included, and every value stays raw text with no parsing.
 */
package com.brivirix.zhongyou.request;

/**
 * <p>单个快件的信息</p>
 */
public class TargetPackInfo {

    /**
     * The thirty uppercase fields are bound by name alone; renaming any of them, even to change
     * its case, changes the key it reads and writes and leaves it null on input.
     */
    private String V_YJHH;
    private String V_YJLSH;
    private String V_YJZLMC;
    private String V_PLATENUMBER;
    /**
     * SJRDH and V_SJRDH are two separate fields with separate keys; setting one leaves the other
     * unchanged.
     */
    private String SJRDH;
    private String V_SJRXM;
    private String V_SJRDH;
    private String V_BGLX;
    private String V_WLMC;
    private String V_XNSJRDH;
    private String V_YJZT;
    private String C_JQLX;
    private String C_JQBZ;
    private String C_JSBZ;
    /**
     * Fields prefixed D_ are Strings too, so whatever text the server sends is kept as is and any
     * comparison or sorting on them is textual.
     */
    private String D_JQRQ;
    private String C_SCTP;
    private String D_JKRQ;
    private String D_ZLTS;
    private String C_QSBZ;
    private String D_RKSJ;
    private String V_MAILNUM;
    private String V_WLGSID;
    private String D_CKSJ;
    private String V_JQYY;
    private String V_YJHM;
    private String C_YJBZ;
    private String D_TJSJ;
    private String C_YQTHBZ;
    private String V_PACKAGENUM;
    private String ORDER_SOURCE;

    /**
     * These two camelCase fields sit outside the uppercase group but are serialized the same way,
     * under the keys msgState and isAbnormal.
     */
    private String msgState;
    private String isAbnormal;



    /**
     * The class declares no constructor, so instances start with every field null and any key the
     * server leaves out stays null.
     */
    public String getC_JQBZ() {
        return C_JQBZ;
    }

    public String getC_JQLX() {
        return C_JQLX;
    }

    public String getC_JSBZ() {
        return C_JSBZ;
    }

    public String getC_QSBZ() {
        return C_QSBZ;
    }

    public String getC_SCTP() {
        return C_SCTP;
    }

    public String getC_YJBZ() {
        return C_YJBZ;
    }

    public String getC_YQTHBZ() {
        return C_YQTHBZ;
    }

    public String getD_CKSJ() {
        return D_CKSJ;
    }

    public String getD_JKRQ() {
        return D_JKRQ;
    }

    public String getD_JQRQ() {
        return D_JQRQ;
    }

    public String getD_RKSJ() {
        return D_RKSJ;
    }

    public String getD_TJSJ() {
        return D_TJSJ;
    }

    public String getD_ZLTS() {
        return D_ZLTS;
    }

    /**
     * Returns text rather than a boolean, and null when the key was absent, so callers compare
     * strings and must allow for null.
     */
    public String getIsAbnormal() {
        return isAbnormal;
    }

    public String getMsgState() {
        return msgState;
    }

    public String getORDER_SOURCE() {
        return ORDER_SOURCE;
    }

    public String getSJRDH() {
        return SJRDH;
    }

    public String getV_BGLX() {
        return V_BGLX;
    }

    public String getV_JQYY() {
        return V_JQYY;
    }

    public String getV_MAILNUM() {
        return V_MAILNUM;
    }

    public String getV_PACKAGENUM() {
        return V_PACKAGENUM;
    }

    public String getV_PLATENUMBER() {
        return V_PLATENUMBER;
    }

    public String getV_SJRDH() {
        return V_SJRDH;
    }

    public String getV_SJRXM() {
        return V_SJRXM;
    }

    public String getV_WLGSID() {
        return V_WLGSID;
    }

    public String getV_WLMC() {
        return V_WLMC;
    }

    public String getV_XNSJRDH() {
        return V_XNSJRDH;
    }

    public String getV_YJHH() {
        return V_YJHH;
    }

    public String getV_YJHM() {
        return V_YJHM;
    }

    public String getV_YJLSH() {
        return V_YJLSH;
    }

    public String getV_YJZLMC() {
        return V_YJZLMC;
    }

    public String getV_YJZT() {
        return V_YJZT;
    }

    /**
     * Setter parameters use a lowercase first letter, but each assigns to the uppercase field, so
     * the JSON key keeps the field's spelling.
     */
    public void setC_JQBZ(String c_JQBZ) {
        this.C_JQBZ = c_JQBZ;
    }

    public void setC_JQLX(String c_JQLX) {
        this.C_JQLX = c_JQLX;
    }

    public void setC_JSBZ(String c_JSBZ) {
        this.C_JSBZ = c_JSBZ;
    }

    public void setC_QSBZ(String c_QSBZ) {
        this.C_QSBZ = c_QSBZ;
    }

    public void setC_SCTP(String c_SCTP) {
        this.C_SCTP = c_SCTP;
    }

    public void setC_YJBZ(String c_YJBZ) {
        this.C_YJBZ = c_YJBZ;
    }

    public void setC_YQTHBZ(String c_YQTHBZ) {
        this.C_YQTHBZ = c_YQTHBZ;
    }

    public void setD_CKSJ(String d_CKSJ) {
        this.D_CKSJ = d_CKSJ;
    }

    public void setD_JKRQ(String d_JKRQ) {
        this.D_JKRQ = d_JKRQ;
    }

    public void setD_JQRQ(String d_JQRQ) {
        this.D_JQRQ = d_JQRQ;
    }

    public void setD_RKSJ(String d_RKSJ) {
        this.D_RKSJ = d_RKSJ;
    }

    public void setD_TJSJ(String d_TJSJ) {
        this.D_TJSJ = d_TJSJ;
    }

    public void setD_ZLTS(String d_ZLTS) {
        this.D_ZLTS = d_ZLTS;
    }

    public void setIsAbnormal(String isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public void setMsgState(String msgState) {
        this.msgState = msgState;
    }

    /**
     * This setter and setSJRDH name the parameter exactly like the field, so this. is what makes
     * the assignment reach the field rather than the parameter.
     */
    public void setORDER_SOURCE(String ORDER_SOURCE) {
        this.ORDER_SOURCE = ORDER_SOURCE;
    }

    public void setSJRDH(String SJRDH) {
        this.SJRDH = SJRDH;
    }

    public void setV_BGLX(String v_BGLX) {
        this.V_BGLX = v_BGLX;
    }

    public void setV_JQYY(String v_JQYY) {
        this.V_JQYY = v_JQYY;
    }

    public void setV_MAILNUM(String v_MAILNUM) {
        this.V_MAILNUM = v_MAILNUM;
    }

    public void setV_PACKAGENUM(String v_PACKAGENUM) {
        this.V_PACKAGENUM = v_PACKAGENUM;
    }

    public void setV_PLATENUMBER(String v_PLATENUMBER) {
        this.V_PLATENUMBER = v_PLATENUMBER;
    }

    /**
     * Writes only V_SJRDH; SJRDH is set separately through setSJRDH.
     */
    public void setV_SJRDH(String v_SJRDH) {
        this.V_SJRDH = v_SJRDH;
    }

    public void setV_SJRXM(String v_SJRXM) {
        this.V_SJRXM = v_SJRXM;
    }

    public void setV_WLGSID(String v_WLGSID) {
        this.V_WLGSID = v_WLGSID;
    }

    public void setV_WLMC(String v_WLMC) {
        this.V_WLMC = v_WLMC;
    }

    public void setV_XNSJRDH(String v_XNSJRDH) {
        this.V_XNSJRDH = v_XNSJRDH;
    }

    public void setV_YJHH(String v_YJHH) {
        this.V_YJHH = v_YJHH;
    }

    public void setV_YJHM(String v_YJHM) {
        this.V_YJHM = v_YJHM;
    }

    public void setV_YJLSH(String v_YJLSH) {
        this.V_YJLSH = v_YJLSH;
    }

    public void setV_YJZLMC(String v_YJZLMC) {
        this.V_YJZLMC = v_YJZLMC;
    }

    public void setV_YJZT(String v_YJZT) {
        this.V_YJZT = v_YJZT;
    }
}
