/*
 * Holds the body returned around check-in: a count plus a list of RowsBean records, each a flat
 * set of string values. A row can be carried back to the server through
 * InBoundRequest.setPreviousRes, so the same type travels both in a response and in a later
 * request. None of the fields carry @SerializedName, so Gson matches JSON keys to the Java field
 * names exactly, including their uppercase spelling and underscores.
 */
package com.brivirix.zhongyou.request;

import java.util.List;

/**
 * @description <p>快递入库时返回的具体消息</p>
 */
public class InBoundBody {

    /**
     * An int, so a missing key leaves it at 0 rather than null; callers cannot tell an absent
     * count from a zero one.
     */
    private int results;
    /**
     * Null when the key is absent, and nothing here replaces it with an empty list, so callers
     * must check before iterating.
     */
    private List<RowsBean> rows;

    public int getResults() {
        return results;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setResults(int results) {
        this.results = results;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * Static nested class, so Gson can build it without an outer InBoundBody instance;
     * InBoundRequest refers to it as InBoundBody.RowsBean.
     */
    public static class RowsBean {

        /**
         * Every column is kept as raw text with no parsing or checks; a key the server omits
         * leaves its field null, and renaming any field changes the JSON key it binds to.
         */
        private String C_SFPPHISCUS;
        private String DBGHBTZ;
        private String C_SGYDAUTH;
        private String V_CNDF;
        private String C_WRYZAUTH;
        private String C_QJMLX;
        private String C_SFWHGG;
        private String V_XTCH;
        private String V_XTHJH;
        private String C_ISTEMP;
        private String V_HHGZ;
        private String V_RKPZBZ;
        private String V_HHBH;
        private String C_OCRTYPE;
        private String V_HJH;
        private String V_PREKJ;
        private String C_DXFSBZ;
        private String V_CH;
        /**
         * Declared without the prefix the other columns carry, so its JSON key is exactly
         * CANREPEAT.
         */
        private String CANREPEAT;

        /**
         * Accessors below follow alphabetical order rather than field order; each one reads or
         * writes only its own field, with no conversion or defaulting.
         */
        public String getCANREPEAT() {
            return CANREPEAT;
        }

        public String getC_DXFSBZ() {
            return C_DXFSBZ;
        }

        public String getC_ISTEMP() {
            return C_ISTEMP;
        }

        public String getC_OCRTYPE() {
            return C_OCRTYPE;
        }

        public String getC_QJMLX() {
            return C_QJMLX;
        }

        public String getC_SFPPHISCUS() {
            return C_SFPPHISCUS;
        }

        public String getC_SFWHGG() {
            return C_SFWHGG;
        }

        public String getC_SGYDAUTH() {
            return C_SGYDAUTH;
        }

        public String getC_WRYZAUTH() {
            return C_WRYZAUTH;
        }

        public String getDBGHBTZ() {
            return DBGHBTZ;
        }

        public String getV_CH() {
            return V_CH;
        }

        public String getV_CNDF() {
            return V_CNDF;
        }

        public String getV_HHBH() {
            return V_HHBH;
        }

        public String getV_HHGZ() {
            return V_HHGZ;
        }

        public String getV_HJH() {
            return V_HJH;
        }

        public String getV_PREKJ() {
            return V_PREKJ;
        }

        public String getV_RKPZBZ() {
            return V_RKPZBZ;
        }

        public String getV_XTCH() {
            return V_XTCH;
        }

        public String getV_XTHJH() {
            return V_XTHJH;
        }

        public void setCANREPEAT(String CANREPEAT) {
            this.CANREPEAT = CANREPEAT;
        }

        public void setC_DXFSBZ(String C_DXFSBZ) {
            this.C_DXFSBZ = C_DXFSBZ;
        }

        public void setC_ISTEMP(String C_ISTEMP) {
            this.C_ISTEMP = C_ISTEMP;
        }

        public void setC_OCRTYPE(String C_OCRTYPE) {
            this.C_OCRTYPE = C_OCRTYPE;
        }

        public void setC_QJMLX(String C_QJMLX) {
            this.C_QJMLX = C_QJMLX;
        }

        public void setC_SFPPHISCUS(String C_SFPPHISCUS) {
            this.C_SFPPHISCUS = C_SFPPHISCUS;
        }

        public void setC_SFWHGG(String C_SFWHGG) {
            this.C_SFWHGG = C_SFWHGG;
        }

        public void setC_SGYDAUTH(String C_SGYDAUTH) {
            this.C_SGYDAUTH = C_SGYDAUTH;
        }

        public void setC_WRYZAUTH(String C_WRYZAUTH) {
            this.C_WRYZAUTH = C_WRYZAUTH;
        }

        public void setDBGHBTZ(String DBGHBTZ) {
            this.DBGHBTZ = DBGHBTZ;
        }

        public void setV_CH(String V_CH) {
            this.V_CH = V_CH;
        }

        public void setV_CNDF(String V_CNDF) {
            this.V_CNDF = V_CNDF;
        }

        public void setV_HHBH(String V_HHBH) {
            this.V_HHBH = V_HHBH;
        }

        public void setV_HHGZ(String V_HHGZ) {
            this.V_HHGZ = V_HHGZ;
        }

        public void setV_HJH(String V_HJH) {
            this.V_HJH = V_HJH;
        }

        public void setV_PREKJ(String V_PREKJ) {
            this.V_PREKJ = V_PREKJ;
        }

        public void setV_RKPZBZ(String V_RKPZBZ) {
            this.V_RKPZBZ = V_RKPZBZ;
        }

        public void setV_XTCH(String V_XTCH) {
            this.V_XTCH = V_XTCH;
        }

        public void setV_XTHJH(String V_XTHJH) {
            this.V_XTHJH = V_XTHJH;
        }
    }
}
