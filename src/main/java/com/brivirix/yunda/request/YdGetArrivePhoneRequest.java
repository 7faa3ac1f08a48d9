/*
 * Request for a phone list: the logged-in base envelope plus a requestId and a DataDTO payload of
 * agent id, app version, company, OS version, phone list and ship id. Every field has an explicit
 * JSON name. Unknown properties are ignored on deserialization at both levels.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 韵达 获取手机号列表
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdGetArrivePhoneRequest extends YdBaseRequest {



    /**
     * Uses the one-argument base constructor, so userId and token come from YdConfig and are null
     * if no login response is stored yet.
     */
    public YdGetArrivePhoneRequest(String action) {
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
     * Returns a new, empty DataDTO without attaching it; the caller fills it and passes it to
     * setData, otherwise data stays null.
     */
    public DataDTO createDataDTO(){
        return new DataDTO();
    }

    @JsonProperty("data")
    private DataDTO data;
    @JsonProperty("requestId")
    private String requestId;



    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {
        @JsonProperty("agentId")
        private String agentId;
        /**
         * A payload field distinct from the envelope appver fixed by the base constructor; the two
         * are set independently.
         */
        @JsonProperty("appver")
        private String appver;
        @JsonProperty("company")
        private String company;
        @JsonProperty("osVersion")
        private String osVersion;
        /**
         * Typed as a list of unknown element type, so the setter accepts any List and stores the
         * reference as passed.
         */
        @JsonProperty("phoneList")
        private List<?> phoneList;
        @JsonProperty("shipId")
        private String shipId;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public String getCompany() {
            return company;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public List<?> getPhoneList() {
            return phoneList;
        }

        public String getShipId() {
            return shipId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPhoneList(List<?> phoneList) {
            this.phoneList = phoneList;
        }

        public void setShipId(String shipId) {
            this.shipId = shipId;
        }



    }
}
