/*
 * Request body shared by BeforeCheckOut and NewCheckOut, so both calls see the same PackNo, YJLSH
 * and ThisUser keys; the login object is serialized under ThisUser with its own field names.
 */
package com.brivirix.zhongyou.request;

import com.google.gson.annotations.SerializedName;
import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>快件出库请求的参数</p>
 */
public class OutBoundRequest {

    @SerializedName("PackNo")
    private String packNo;  // 快件电子面单号
    @SerializedName("YJLSH")
    private String yjlsh;  // 邮件流水号
    @SerializedName("ThisUser")
    private LoginInfo thisUser;

    /**
     * Leaves all three fields null; Gson then omits them from the body until they are set.
     */
    public OutBoundRequest() {
    }


    public String getPackNo() {
        return packNo;
    }

    public LoginInfo getThisUser() {
        return thisUser;
    }

    public String getYjlsh() {
        return yjlsh;
    }

    public void setPackNo(String packNo) {
        this.packNo = packNo;
    }

    public void setThisUser(LoginInfo thisUser) {
        this.thisUser = thisUser;
    }

    public void setYjlsh(String yjlsh) {
        this.yjlsh = yjlsh;
    }
}
