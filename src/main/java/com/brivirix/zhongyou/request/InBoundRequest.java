/*
 * Builds the body sent to both CheckIn and MailStorageCheckSumApi, combining the scanned pack
 * details, the login context and optionally a row returned earlier. Some fields are renamed for
 * the wire through @SerializedName, while packNo, goodNo, thisUserInfo and previousRes go out
 * under their Java field names.
 */
package com.brivirix.zhongyou.request;

import com.google.gson.annotations.SerializedName;
import com.brivirix.zhongyou.utils.LoginInfo;

/**
 * <p>快件入库请求的参数</p>
 */
public class InBoundRequest {

    @SerializedName("DeviceModel")
    private String deviceModel;  // 设备型号
    @SerializedName("ReceiverPhoneNo")
    private String receiverPhoneNo;  // 收件人手机号
    private String packNo;  // 电子面单中的面单号
    @SerializedName("V_WLGSMC")
    private String vWlgsmc;  // 物流公司名称
    @SerializedName("V_WLJP")
    private String vWljp;
    /**
     * Starts as an empty string, so Gson, which skips null fields by default, still sends V_NATIVE
     * and C_QRJS unless a caller sets them to null.
     */
    @SerializedName("V_NATIVE")
    private String vNative = "";
    @SerializedName("C_QRJS")
    private String cQrjs = "";

    /**
     * Boxed Integer, so leaving it unset omits goodNo from the JSON instead of sending 0.
     */
    private Integer goodNo;

    /**
     * Gson keys this by the field name thisUserInfo, not by the getLoginInfo and setLoginInfo
     * accessor names.
     */
    private LoginInfo thisUserInfo;

    /**
     * Holds a RowsBean taken from an InBoundBody; left null, the key is omitted.
     */
    private InBoundBody.RowsBean previousRes;

    public String getC_QRJS() {
        return cQrjs;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public Integer getGoodNo() {
        return goodNo;
    }

    public LoginInfo getLoginInfo() {
        return thisUserInfo;
    }

    public String getPackNo() {
        return packNo;
    }

    public InBoundBody.RowsBean getPreviousRes() {
        return previousRes;
    }

    public String getReceiverPhoneNo() {
        return receiverPhoneNo;
    }

    public String getV_NATIVE() {
        return vNative;
    }

    public String getV_WLGSMC() {
        return vWlgsmc;
    }

    public String getV_WLJP() {
        return vWljp;
    }

    public void setC_QRJS(String cQrjs) {
        this.cQrjs = cQrjs;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setGoodNo(Integer goodNo) {
        this.goodNo = goodNo;
    }

    public void setLoginInfo(LoginInfo thisUserInfo) {
        this.thisUserInfo = thisUserInfo;
    }

    public void setPackNo(String packNo) {
        this.packNo = packNo;
    }

    public void setPreviousRes(InBoundBody.RowsBean previousRes) {
        this.previousRes = previousRes;
    }

    public void setReceiverPhoneNo(String receiverPhoneNo) {
        this.receiverPhoneNo = receiverPhoneNo;
    }

    public void setV_NATIVE(String vNative) {
        this.vNative = vNative;
    }

    public void setV_WLGSMC(String vWlgsmc) {
        this.vWlgsmc = vWlgsmc;
    }

    public void setV_WLJP(String vWljp) {
        this.vWljp = vWljp;
    }
}
