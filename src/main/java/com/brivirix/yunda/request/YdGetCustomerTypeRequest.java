/*
 * Request for a customer type: the logged-in base envelope, a requestId and a DataDTO payload. The
 * payload carries agent id, app version, OS version, phone, two pick codes and a pick-code type,
 * shelf number, ship tag and a Yunda user id. Every field has an explicit JSON name, and unknown
 * properties are ignored when reading. data starts null, so the payload must come from
 * createDataDTO or its constructor and be passed to setData.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 韵达 获取客户类型 请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdGetCustomerTypeRequest extends YdBaseRequest {

    /**
     * Uses the one-argument base constructor: userId and token are read from YdConfig at this
     * point and stay null if no login response is stored.
     */
    public YdGetCustomerTypeRequest(String action) {
        super(action);
    }

    public DataDTO getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Creates a detached DataDTO; it does not become part of this request until it is handed to
     * setData.
     */
    public DataDTO createDataDTO(){
        return new DataDTO();
    }

    @JsonProperty("data")
    private DataDTO data;
    /**
     * requestId is null unless the caller sets it; nothing here generates one.
     */
    @JsonProperty("requestId")
    private String requestId;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {
        @JsonProperty("agentId")
        private String agentId;
        @JsonProperty("appver")
        private String appver;
        @JsonProperty("osVersion")
        private String osVersion;
        @JsonProperty("phone")
        private String phone;
        @JsonProperty("pickCode")
        private String pickCode;
        /**
         * pickCode2 and pickCodeType are independent strings; nothing here links them to pickCode
         * or checks their values.
         */
        @JsonProperty("pickCode2")
        private String pickCode2;
        @JsonProperty("pickCodeType")
        private String pickCodeType;
        @JsonProperty("shelfNumber")
        private String shelfNumber;
        @JsonProperty("shipTag")
        private String shipTag;
        /**
         * ydUserId in the payload is separate from the envelope userId that the base constructor
         * copies from YdConfig, so callers set it themselves.
         */
        @JsonProperty("ydUserId")
        private String ydUserId;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getPhone() {
            return phone;
        }

        public String getPickCode() {
            return pickCode;
        }

        public String getPickCode2() {
            return pickCode2;
        }

        public String getPickCodeType() {
            return pickCodeType;
        }

        public String getShelfNumber() {
            return shelfNumber;
        }

        public String getShipTag() {
            return shipTag;
        }

        public String getYdUserId() {
            return ydUserId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPickCode(String pickCode) {
            this.pickCode = pickCode;
        }

        public void setPickCode2(String pickCode2) {
            this.pickCode2 = pickCode2;
        }

        public void setPickCodeType(String pickCodeType) {
            this.pickCodeType = pickCodeType;
        }

        public void setShelfNumber(String shelfNumber) {
            this.shelfNumber = shelfNumber;
        }

        public void setShipTag(String shipTag) {
            this.shipTag = shipTag;
        }

        public void setYdUserId(String ydUserId) {
            this.ydUserId = ydUserId;
        }



    }
}
