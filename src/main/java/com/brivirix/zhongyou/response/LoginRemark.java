/*
 * Models a paged result: two integer counters and a list of RowsBean records, each a flat set of
 * string attributes. No method computes, validates or converts anything: every getter returns its
 * field as stored and every setter overwrites it, so the object is only as consistent as whoever
 * fills it. The counters and the rows list are set independently, so nothing ties total or results
 * to rows.size(), and callers must not assume they agree.
 */
package com.brivirix.zhongyou.response;

import java.util.List;

public class LoginRemark {

    /**
     * Both counters are primitive ints, so an unset value reads as 0 and cannot be told apart from
     * a real zero; only rows can signal absence, through null.
     */
    private int results;
    private int total;
    /**
     * Starts as null rather than an empty list, so getRows returns null until setRows is called
     * and any loop over it needs a null check first.
     */
    private List<RowsBean> rows;

    public int getResults() {
        return results;
    }

    /**
     * Hands back the stored list reference itself, so adding or removing elements through the
     * result changes this object too.
     */
    public List<RowsBean> getRows() {
        return rows;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Stored exactly as given, negatives included; nothing compares it with total or with the
     * number of rows.
     */
    public void setResults(int results) {
        this.results = results;
    }

    /**
     * Keeps the caller's list rather than a copy, so later edits to that list show up here;
     * passing null returns rows to its unset state.
     */
    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * As with setResults, no range or consistency check is made; a total smaller than rows.size()
     * is accepted as is.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Static nested, so instances can be created without an enclosing LoginRemark. Every attribute
     * is a String, even those carrying numeric codes, so tests must compare text, for example
     * "0".equals(getCZYLX()), which returns false instead of throwing when the value is null.
     */
    public static class RowsBean {
        private String CZYID;
        private String CZYLX;//操作员类型  0管理员 1工作人员  2物流 3回收员
        private String CZYXM;
        private String CZYZT;
        private String C_CJBBAUTH;
        private String C_DXFSBZ;
        private String C_MSGSETTING;
        private String C_SFSX;
        private String C_SGYDAUTH;
        private String C_WRYZAUTH;
        private String C_YJZDAUTH;
        private String FAX;
        private String GXRQ;
        private String JGBH;
        /**
         * Held as text like every other attribute; arithmetic needs Integer.parseInt first, which
         * throws NumberFormatException on null, empty or non-digit input.
         */
        private String LOCKEDCOUNT;
        private String LOCKEDTIME;
        private String LOGIN;
        private String MM;
        private String MOBILE;
        private String N_ID;
        private String PHONE;
        private String QMDXFSSJ;
        private String ROLE;
        /**
         * SFDM and the lower-case sfdm further down are two distinct fields with separate
         * accessors (getSFDM/setSFDM and getSfdm/setSfdm); setting one leaves the other untouched.
         */
        private String SFDM;
        private String V_BELONGTOWNS;
        private String V_JDWHBZ;
        private String V_JDWHCS;
        private String V_JZCMC;
        private String V_TOWNCODE;
        private String V_WHCS;
        /**
         * Stored as an ordinary string with no format or expiry check; getAccessToken returns
         * whatever was last set, or null.
         */
        private String accessToken;
        private String cqbz;
        private String csdm;
        private String csmc;
        private String djqx;
        /**
         * Also text; numeric use needs Double.parseDouble, which throws NullPointerException on
         * null and NumberFormatException on empty input.
         */
        private String gpsjd;
        private String gpswd;
        /**
         * Because the flag is a String, compare it as "1".equals(getIsCountryside()); an unset
         * value then simply fails to match rather than causing an exception.
         */
        private String isCountryside;//是否是农村  0 否  1 是
        /**
         * Upper case among lower-case neighbours; its accessors follow that case exactly, as
         * getLSJGID and setLSJGID.
         */
        private String LSJGID;
        private String lxdh;
        private String lxdz;
        private String lxrxm;
        private String plckbz;
        private String qxdm;
        private String qxmc;
        /**
         * Separate from SFDM above despite the same letters; Java field names are case-sensitive,
         * so both coexist and are never kept in step.
         */
        private String sfdm;
        private String sfmc;
        private String sjhm;
        private String subAccount;
        private String subFlag;
        private String subName;
        private String tdjgbh;
        private String tdjgmc;
        private String xzqh;
        private String ylgzdid;
        private String ylgzdmc;
        private String yysj;
        private String yywdbh;
        private String yywdmc;
        private String zdmc;

        /**
         * Every getter in this block returns its field unchanged, with no trimming, defaulting or
         * decoding, so each yields null for any attribute never set.
         */
        public String getAccessToken() {
            return accessToken;
        }

        public String getCZYID() {
            return CZYID;
        }

        public String getCZYLX() {
            return CZYLX;
        }

        public String getCZYXM() {
            return CZYXM;
        }

        public String getCZYZT() {
            return CZYZT;
        }

        public String getC_CJBBAUTH() {
            return C_CJBBAUTH;
        }

        public String getC_DXFSBZ() {
            return C_DXFSBZ;
        }

        public String getC_MSGSETTING() {
            return C_MSGSETTING;
        }

        public String getC_SFSX() {
            return C_SFSX;
        }

        public String getC_SGYDAUTH() {
            return C_SGYDAUTH;
        }

        public String getC_WRYZAUTH() {
            return C_WRYZAUTH;
        }

        public String getC_YJZDAUTH() {
            return C_YJZDAUTH;
        }

        public String getCqbz() {
            return cqbz;
        }

        public String getCsdm() {
            return csdm;
        }

        public String getCsmc() {
            return csmc;
        }

        public String getDjqx() {
            return djqx;
        }

        public String getFAX() {
            return FAX;
        }

        public String getGXRQ() {
            return GXRQ;
        }

        public String getGpsjd() {
            return gpsjd;
        }

        public String getGpswd() {
            return gpswd;
        }

        /**
         * Uses a get prefix, not is, because the field is a String rather than a boolean; the
         * caller receives the raw code text.
         */
        public String getIsCountryside() {
            return isCountryside;
        }

        public String getJGBH() {
            return JGBH;
        }

        public String getLOCKEDCOUNT() {
            return LOCKEDCOUNT;
        }

        public String getLOCKEDTIME() {
            return LOCKEDTIME;
        }

        public String getLOGIN() {
            return LOGIN;
        }

        public String getLSJGID() {
            return LSJGID;
        }

        public String getLxdh() {
            return lxdh;
        }

        public String getLxdz() {
            return lxdz;
        }

        public String getLxrxm() {
            return lxrxm;
        }

        public String getMM() {
            return MM;
        }

        public String getMOBILE() {
            return MOBILE;
        }

        public String getN_ID() {
            return N_ID;
        }

        public String getPHONE() {
            return PHONE;
        }

        public String getPlckbz() {
            return plckbz;
        }

        public String getQMDXFSSJ() {
            return QMDXFSSJ;
        }

        public String getQxdm() {
            return qxdm;
        }

        public String getQxmc() {
            return qxmc;
        }

        public String getROLE() {
            return ROLE;
        }

        /**
         * Reads the upper-case SFDM field only; getSfdm below reads the other one.
         */
        public String getSFDM() {
            return SFDM;
        }

        public String getSfdm() {
            return sfdm;
        }

        public String getSfmc() {
            return sfmc;
        }

        public String getSjhm() {
            return sjhm;
        }

        public String getSubAccount() {
            return subAccount;
        }

        public String getSubFlag() {
            return subFlag;
        }

        public String getSubName() {
            return subName;
        }

        public String getTdjgbh() {
            return tdjgbh;
        }

        public String getTdjgmc() {
            return tdjgmc;
        }

        public String getV_BELONGTOWNS() {
            return V_BELONGTOWNS;
        }

        public String getV_JDWHBZ() {
            return V_JDWHBZ;
        }

        public String getV_JDWHCS() {
            return V_JDWHCS;
        }

        public String getV_JZCMC() {
            return V_JZCMC;
        }

        public String getV_TOWNCODE() {
            return V_TOWNCODE;
        }

        public String getV_WHCS() {
            return V_WHCS;
        }

        public String getXzqh() {
            return xzqh;
        }

        public String getYlgzdid() {
            return ylgzdid;
        }

        public String getYlgzdmc() {
            return ylgzdmc;
        }

        public String getYysj() {
            return yysj;
        }

        public String getYywdbh() {
            return yywdbh;
        }

        public String getYywdmc() {
            return yywdmc;
        }

        public String getZdmc() {
            return zdmc;
        }

        /**
         * Every setter stores its argument as given; none rejects null or empty strings, and a
         * later call simply overwrites the earlier value.
         */
        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setCZYID(String CZYID) {
            this.CZYID = CZYID;
        }

        public void setCZYLX(String CZYLX) {
            this.CZYLX = CZYLX;
        }

        public void setCZYXM(String CZYXM) {
            this.CZYXM = CZYXM;
        }

        public void setCZYZT(String CZYZT) {
            this.CZYZT = CZYZT;
        }

        /**
         * Here and in the other setters written without this., the parameter differs from the
         * field only by the case of its first letter, so the bare name on the left resolves to the
         * field; renaming the parameter to match the field exactly would make the line assign the
         * parameter to itself and leave the field unset.
         */
        public void setC_CJBBAUTH(String c_CJBBAUTH) {
            C_CJBBAUTH = c_CJBBAUTH;
        }

        public void setC_DXFSBZ(String c_DXFSBZ) {
            C_DXFSBZ = c_DXFSBZ;
        }

        public void setC_MSGSETTING(String c_MSGSETTING) {
            C_MSGSETTING = c_MSGSETTING;
        }

        public void setC_SFSX(String c_SFSX) {
            C_SFSX = c_SFSX;
        }

        public void setC_SGYDAUTH(String c_SGYDAUTH) {
            C_SGYDAUTH = c_SGYDAUTH;
        }

        public void setC_WRYZAUTH(String c_WRYZAUTH) {
            C_WRYZAUTH = c_WRYZAUTH;
        }

        public void setC_YJZDAUTH(String c_YJZDAUTH) {
            C_YJZDAUTH = c_YJZDAUTH;
        }

        public void setCqbz(String cqbz) {
            this.cqbz = cqbz;
        }

        public void setCsdm(String csdm) {
            this.csdm = csdm;
        }

        public void setCsmc(String csmc) {
            this.csmc = csmc;
        }

        public void setDjqx(String djqx) {
            this.djqx = djqx;
        }

        public void setFAX(String FAX) {
            this.FAX = FAX;
        }

        public void setGXRQ(String GXRQ) {
            this.GXRQ = GXRQ;
        }

        public void setGpsjd(String gpsjd) {
            this.gpsjd = gpsjd;
        }

        public void setGpswd(String gpswd) {
            this.gpswd = gpswd;
        }

        public void setIsCountryside(String isCountryside) {
            this.isCountryside = isCountryside;
        }

        public void setJGBH(String JGBH) {
            this.JGBH = JGBH;
        }

        public void setLOCKEDCOUNT(String LOCKEDCOUNT) {
            this.LOCKEDCOUNT = LOCKEDCOUNT;
        }

        public void setLOCKEDTIME(String LOCKEDTIME) {
            this.LOCKEDTIME = LOCKEDTIME;
        }

        public void setLOGIN(String LOGIN) {
            this.LOGIN = LOGIN;
        }

        public void setLSJGID(String LSJGID) {
            this.LSJGID = LSJGID;
        }

        public void setLxdh(String lxdh) {
            this.lxdh = lxdh;
        }

        public void setLxdz(String lxdz) {
            this.lxdz = lxdz;
        }

        public void setLxrxm(String lxrxm) {
            this.lxrxm = lxrxm;
        }

        public void setMM(String MM) {
            this.MM = MM;
        }

        public void setMOBILE(String MOBILE) {
            this.MOBILE = MOBILE;
        }

        /**
         * Same bare-name assignment as above: it works only while the parameter n_ID differs in
         * case from the field N_ID.
         */
        public void setN_ID(String n_ID) {
            N_ID = n_ID;
        }

        public void setPHONE(String PHONE) {
            this.PHONE = PHONE;
        }

        public void setPlckbz(String plckbz) {
            this.plckbz = plckbz;
        }

        public void setQMDXFSSJ(String QMDXFSSJ) {
            this.QMDXFSSJ = QMDXFSSJ;
        }

        public void setQxdm(String qxdm) {
            this.qxdm = qxdm;
        }

        public void setQxmc(String qxmc) {
            this.qxmc = qxmc;
        }

        public void setROLE(String ROLE) {
            this.ROLE = ROLE;
        }

        /**
         * Writes only the upper-case SFDM; setSfdm writes the lower-case field.
         */
        public void setSFDM(String SFDM) {
            this.SFDM = SFDM;
        }

        public void setSfdm(String sfdm) {
            this.sfdm = sfdm;
        }

        public void setSfmc(String sfmc) {
            this.sfmc = sfmc;
        }

        public void setSjhm(String sjhm) {
            this.sjhm = sjhm;
        }

        public void setSubAccount(String subAccount) {
            this.subAccount = subAccount;
        }

        public void setSubFlag(String subFlag) {
            this.subFlag = subFlag;
        }

        public void setSubName(String subName) {
            this.subName = subName;
        }

        public void setTdjgbh(String tdjgbh) {
            this.tdjgbh = tdjgbh;
        }

        public void setTdjgmc(String tdjgmc) {
            this.tdjgmc = tdjgmc;
        }

        /**
         * The V_ setters rely on the same case difference between parameter and field, so the
         * lower-case v_ parameter names must stay.
         */
        public void setV_BELONGTOWNS(String v_BELONGTOWNS) {
            V_BELONGTOWNS = v_BELONGTOWNS;
        }

        public void setV_JDWHBZ(String v_JDWHBZ) {
            V_JDWHBZ = v_JDWHBZ;
        }

        public void setV_JDWHCS(String v_JDWHCS) {
            V_JDWHCS = v_JDWHCS;
        }

        public void setV_JZCMC(String v_JZCMC) {
            V_JZCMC = v_JZCMC;
        }

        public void setV_TOWNCODE(String v_TOWNCODE) {
            V_TOWNCODE = v_TOWNCODE;
        }

        public void setV_WHCS(String v_WHCS) {
            V_WHCS = v_WHCS;
        }

        public void setXzqh(String xzqh) {
            this.xzqh = xzqh;
        }

        public void setYlgzdid(String ylgzdid) {
            this.ylgzdid = ylgzdid;
        }

        public void setYlgzdmc(String ylgzdmc) {
            this.ylgzdmc = ylgzdmc;
        }

        public void setYysj(String yysj) {
            this.yysj = yysj;
        }

        public void setYywdbh(String yywdbh) {
            this.yywdbh = yywdbh;
        }

        public void setYywdmc(String yywdmc) {
            this.yywdmc = yywdmc;
        }

        public void setZdmc(String zdmc) {
            this.zdmc = zdmc;
        }
    }
}
