/*
 * Holds two strings and the last InBoundBody.RowsBean handed in, with plain accessors and no
 * logic; each field stays null until its setter runs, and a later set replaces it.
 */
package com.brivirix.zhongyou.request;

public class ZyInboundBillCache {
    private String V_WLJP;//物料的简拼
    private String V_WLGSMC;//物流公司名称
    private InBoundBody.RowsBean previousRes;

    public InBoundBody.RowsBean getPreviousRes() {
        return previousRes;
    }

    public String getV_WLGSMC() {
        return V_WLGSMC;
    }

    public String getV_WLJP() {
        return V_WLJP;
    }

    public void setPreviousRes(InBoundBody.RowsBean previousRes) {
        this.previousRes = previousRes;
    }

    public void setV_WLGSMC(String v_WLGSMC) {
        this.V_WLGSMC = v_WLGSMC;
    }

    public void setV_WLJP(String v_WLJP) {
        this.V_WLJP = v_WLJP;
    }
}
