/*
 * Outbound shipment request: the logged-in base envelope, a requestId and a DataDTO payload.
 * DataDTO holds client version fields, a list of ItemsDTO entries and one MyAgentInfoDTO for the
 * acting agent account. Each item carries company, ship id, pick code, recipient phone, serial
 * number, arrival time, sign source and remark, out-ship type and a Yunda user id. Every level
 * maps fields to explicit JSON names and ignores unknown properties when read. Callers build the
 * payload, its item list and the agent info themselves and attach them through the setters, since
 * nothing here fills them in.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 韵达 出库请求
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdOutShipRequest extends YdBaseRequest {



    /**
     * Uses the one-argument base constructor, so the envelope userId and token are copied from
     * YdConfig only if a login response is stored when the request is built.
     */
    public YdOutShipRequest(String action) {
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
     * There is no create method for DataDTO here; data is null until setData receives one built
     * with its constructor.
     */
    @JsonProperty("data")
    private DataDTO data;
    @JsonProperty("requestId")
    private String requestId;


    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {
        @JsonProperty("appver")
        private String appver;
        /**
         * The setter stores the list reference as passed, so later changes to the caller's list
         * appear when the request is serialized; a null or empty list is accepted unchanged.
         */
        @JsonProperty("items")
        private List<ItemsDTO> items;
        /**
         * Agent information appears once at the payload level, not per item, so all items in one
         * request share it.
         */
        @JsonProperty("myAgentInfo")
        private MyAgentInfoDTO myAgentInfo;
        @JsonProperty("osVersion")
        private String osVersion;

        public String getAppver() {
            return appver;
        }

        public List<ItemsDTO> getItems() {
            return items;
        }

        public MyAgentInfoDTO getMyAgentInfo() {
            return myAgentInfo;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setItems(List<ItemsDTO> items) {
            this.items = items;
        }

        public void setMyAgentInfo(MyAgentInfoDTO myAgentInfo) {
            this.myAgentInfo = myAgentInfo;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ItemsDTO {
            /**
             * Spelled appversion in lower case, a JSON name different from the appver of the
             * payload and of the envelope; all three are set separately.
             */
            @JsonProperty("appversion")
            private String appversion;
            @JsonProperty("arriveTime")
            private String arriveTime;
            @JsonProperty("company")
            private String company;
            /**
             * idx is kept as a string, and nothing here assigns it, so the caller sets it on each
             * item.
             */
            @JsonProperty("idx")
            private String idx;
            /**
             * Integer rather than int, so it can stay null when unset instead of defaulting to 0.
             */
            @JsonProperty("outShipType")
            private Integer outShipType;
            @JsonProperty("pickCode")
            private String pickCode;
            @JsonProperty("recePhone")
            private String recePhone;
            @JsonProperty("serialNum")
            private String serialNum;
            @JsonProperty("shipId")
            private String shipId;
            @JsonProperty("signRemark")
            private String signRemark;
            @JsonProperty("signSource")
            private String signSource;
            /**
             * The per-item ydUserId is separate from the envelope userId and from
             * MyAgentInfoDTO.userId, so each must be set on its own.
             */
            @JsonProperty("ydUserId")
            private String ydUserId;

            public String getAppversion() {
                return appversion;
            }

            public String getArriveTime() {
                return arriveTime;
            }

            public String getCompany() {
                return company;
            }

            public String getIdx() {
                return idx;
            }

            public Integer getOutShipType() {
                return outShipType;
            }

            public String getPickCode() {
                return pickCode;
            }

            public String getRecePhone() {
                return recePhone;
            }

            public String getSerialNum() {
                return serialNum;
            }

            public String getShipId() {
                return shipId;
            }

            public String getSignRemark() {
                return signRemark;
            }

            public String getSignSource() {
                return signSource;
            }

            public String getYdUserId() {
                return ydUserId;
            }

            public void setAppversion(String appversion) {
                this.appversion = appversion;
            }

            public void setArriveTime(String arriveTime) {
                this.arriveTime = arriveTime;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public void setIdx(String idx) {
                this.idx = idx;
            }

            public void setOutShipType(Integer outShipType) {
                this.outShipType = outShipType;
            }

            public void setPickCode(String pickCode) {
                this.pickCode = pickCode;
            }

            public void setRecePhone(String recePhone) {
                this.recePhone = recePhone;
            }

            public void setSerialNum(String serialNum) {
                this.serialNum = serialNum;
            }

            public void setShipId(String shipId) {
                this.shipId = shipId;
            }

            public void setSignRemark(String signRemark) {
                this.signRemark = signRemark;
            }

            public void setSignSource(String signSource) {
                this.signSource = signSource;
            }

            public void setYdUserId(String ydUserId) {
                this.ydUserId = ydUserId;
            }

        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MyAgentInfoDTO {
            @JsonProperty("accountPhone")
            private String accountPhone;
            @JsonProperty("agentId")
            private String agentId;
            @JsonProperty("kdyId")
            private String kdyId;
            /**
             * source here and signSource on each item are separate fields with separate JSON
             * names.
             */
            @JsonProperty("source")
            private String source;
            /**
             * This userId lives inside the agent info object; it neither reads nor changes the
             * envelope userId from YdBaseRequest.
             */
            @JsonProperty("userId")
            private String userId;

            public String getAccountPhone() {
                return accountPhone;
            }

            public String getAgentId() {
                return agentId;
            }

            public String getKdyId() {
                return kdyId;
            }

            public String getSource() {
                return source;
            }

            public String getUserId() {
                return userId;
            }

            public void setAccountPhone(String accountPhone) {
                this.accountPhone = accountPhone;
            }

            public void setAgentId(String agentId) {
                this.agentId = agentId;
            }

            public void setKdyId(String kdyId) {
                this.kdyId = kdyId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

        }
    }
}
