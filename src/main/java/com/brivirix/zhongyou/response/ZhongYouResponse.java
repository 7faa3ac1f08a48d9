/*
 * Holds three string fields of a reply; only the remark is transformed on read, by passing it
 * through DecodeUtils.decodeBase64.
 */
package com.brivirix.zhongyou.response;

import android.text.TextUtils;

import com.brivirix.zhongyou.utils.DecodeUtils;

public class ZhongYouResponse {
    private String V_RESULT;
    private String V_JYLSH;
    private String V_REMARK;


    public String getV_JYLSH() {
        return V_JYLSH;
    }

    public String getV_REMARK() {
        String remark = "";
        if (TextUtils.isEmpty(V_REMARK))
            return remark;
        // A null or empty remark yields "" without calling the decoder; any Throwable from
        // decoding falls back to returning the stored text unchanged.
        try {
            remark = DecodeUtils.decodeBase64(V_REMARK);
        } catch (Throwable throwable) {
            remark = V_REMARK;
        }
        return remark;
    }

    public String getV_RESULT() {
        return V_RESULT;
    }

    public void setV_JYLSH(String v_JYLSH) {
        this.V_JYLSH = v_JYLSH;
    }

    public void setV_REMARK(String v_REMARK) {
        this.V_REMARK = v_REMARK;
    }

    public void setV_RESULT(String v_RESULT) {
        this.V_RESULT = v_RESULT;
    }
}
