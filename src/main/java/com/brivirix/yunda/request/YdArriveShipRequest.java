/*
 * Builds a request body as nested Jackson-mapped objects. The outer object carries a data block
 * and a requestId; the data block carries settings, a list of per-item records and one agent
 * record. Every scalar field in every class is a String, so switches and flags go out as whatever
 * text is set rather than as JSON booleans or numbers. Unlike NewYdArriveShipRequest, batchNum,
 * scanTime and agent details such as agentId and userId sit on each item. Unknown keys are skipped
 * when read.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * 到件请求体
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class YdArriveShipRequest extends YdBaseRequest {

    /**
     * The only constructor passes kdyId to the base request and sets nothing else. The caller must
     * attach data and requestId through the setters before the object is serialized.
     */
    public YdArriveShipRequest(String kdyId) {
        super(kdyId);
    }

    /**
     * Written under "data" with its current nested content, or as null if never set.
     */
    @JsonProperty("data")
    private DataDTO data;
    /**
     * Kept on the outer object beside data and not generated here. The caller supplies it, and
     * null is passed through.
     */
    @JsonProperty("requestId")
    private String requestId;

    public DataDTO getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Stores the given DataDTO reference without copying, so edits made through that reference
     * after this call still appear when the request is written.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * The payload under "data". It has both appVersion and appver as separate keys, each with its
     * own setter, so setting one leaves the other null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("agentType")
        private String agentType;
        @JsonProperty("appVersion")
        private String appVersion;
        @JsonProperty("appver")
        private String appver;
        /**
         * A String rather than a boolean, so the value goes out as text exactly as set, or as
         * null. The same holds for payFeeLabel and wxSwitch below.
         */
        @JsonProperty("firstUserOpenVoice")
        private String firstUserOpenVoice;
        /**
         * Written as a JSON array in list order. An empty list gives [], and an unset one gives
         * null.
         */
        @JsonProperty("items")
        private List<ItemsDTO> items;
        /**
         * One agent record for the whole request, separate from the agent-related fields each item
         * carries.
         */
        @JsonProperty("myAgentInfo")
        private MyAgentInfoDTO myAgentInfo;
        @JsonProperty("osVersion")
        private String osVersion;
        @JsonProperty("payFeeLabel")
        private String payFeeLabel;
        /**
         * Passed through as plain text. Nothing here restricts it to a fixed set of values.
         */
        @JsonProperty("smsOptMode")
        private String smsOptMode;
        @JsonProperty("wxSwitch")
        private String wxSwitch;

        public String getAgentType() {
            return agentType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getAppver() {
            return appver;
        }

        public String getFirstUserOpenVoice() {
            return firstUserOpenVoice;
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

        public String getPayFeeLabel() {
            return payFeeLabel;
        }

        public String getSmsOptMode() {
            return smsOptMode;
        }

        public String getWxSwitch() {
            return wxSwitch;
        }

        public void setAgentType(String agentType) {
            this.agentType = agentType;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setFirstUserOpenVoice(String firstUserOpenVoice) {
            this.firstUserOpenVoice = firstUserOpenVoice;
        }

        /**
         * Keeps the caller's list reference. Items added to or removed from that list afterwards
         * change what is serialized.
         */
        public void setItems(List<ItemsDTO> items) {
            this.items = items;
        }

        public void setMyAgentInfo(MyAgentInfoDTO myAgentInfo) {
            this.myAgentInfo = myAgentInfo;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPayFeeLabel(String payFeeLabel) {
            this.payFeeLabel = payFeeLabel;
        }

        public void setSmsOptMode(String smsOptMode) {
            this.smsOptMode = smsOptMode;
        }

        public void setWxSwitch(String wxSwitch) {
            this.wxSwitch = wxSwitch;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ItemsDTO {

            /**
             * accountPhone, agentId and userId appear both here and in MyAgentInfoDTO. The copies
             * are set separately, and nothing in these classes keeps them in step.
             */
            @JsonProperty("accountPhone")
            private String accountPhone;
            @JsonProperty("address")
            private String address;
            @JsonProperty("agentId")
            private String agentId;
            @JsonProperty("arriveRemark")
            private String arriveRemark;
            /**
             * Held per item, so items in one request can carry different batch numbers unless the
             * caller sets them alike.
             */
            @JsonProperty("batchNum")
            private String batchNum;
            @JsonProperty("company")
            private String company;
            @JsonProperty("deliverType")
            private String deliverType;
            @JsonProperty("doorReminderMode")
            private String doorReminderMode;
            @JsonProperty("fastArrive")
            private String fastArrive;
            @JsonProperty("firstReminderMode")
            private String firstReminderMode;
            /**
             * A String despite the "is" prefix, so the getter is getIsFirstUser and the key stays
             * isFirstUser. The same pattern holds for isSendMsg and isUpLogistics.
             */
            @JsonProperty("isFirstUser")
            private String isFirstUser;
            @JsonProperty("isSendMsg")
            private String isSendMsg;
            @JsonProperty("isUpLogistics")
            private String isUpLogistics;
            @JsonProperty("phoneSource")
            private String phoneSource;
            @JsonProperty("pickCode")
            private String pickCode;
            @JsonProperty("pickCodeTemplate")
            private String pickCodeTemplate;
            @JsonProperty("pickCodeType")
            private String pickCodeType;
            @JsonProperty("receAddress")
            private String receAddress;
            @JsonProperty("receName")
            private String receName;
            @JsonProperty("recePhone")
            private String recePhone;
            /**
             * scanTime and webScanTime are separate strings, each passed through unparsed. Setting
             * one does not fill the other, and no time format is applied.
             */
            @JsonProperty("scanTime")
            private String scanTime;
            @JsonProperty("serialNumber")
            private String serialNumber;
            @JsonProperty("serialType")
            private String serialType;
            @JsonProperty("shelfNumber")
            private String shelfNumber;
            @JsonProperty("shipId")
            private String shipId;
            @JsonProperty("shipTag")
            private String shipTag;
            @JsonProperty("tikTokTag")
            private String tikTokTag;
            @JsonProperty("transPhoneFlag")
            private String transPhoneFlag;
            @JsonProperty("userId")
            private String userId;
            @JsonProperty("userTag")
            private String userTag;
            /**
             * Plain text like the rest of the item. Its content is not interpreted anywhere in
             * these classes.
             */
            @JsonProperty("utype")
            private String utype;
            @JsonProperty("virtualFlag")
            private String virtualFlag;
            @JsonProperty("webScanTime")
            private String webScanTime;
            @JsonProperty("ydUserId")
            private String ydUserId;

            public String getAccountPhone() {
                return accountPhone;
            }

            public String getAddress() {
                return address;
            }

            public String getAgentId() {
                return agentId;
            }

            public String getArriveRemark() {
                return arriveRemark;
            }

            public String getBatchNum() {
                return batchNum;
            }

            public String getCompany() {
                return company;
            }

            public String getDeliverType() {
                return deliverType;
            }

            public String getDoorReminderMode() {
                return doorReminderMode;
            }

            public String getFastArrive() {
                return fastArrive;
            }

            public String getFirstReminderMode() {
                return firstReminderMode;
            }

            public String getIsFirstUser() {
                return isFirstUser;
            }

            public String getIsSendMsg() {
                return isSendMsg;
            }

            public String getIsUpLogistics() {
                return isUpLogistics;
            }

            public String getPhoneSource() {
                return phoneSource;
            }

            public String getPickCode() {
                return pickCode;
            }

            public String getPickCodeTemplate() {
                return pickCodeTemplate;
            }

            public String getPickCodeType() {
                return pickCodeType;
            }

            public String getReceAddress() {
                return receAddress;
            }

            public String getReceName() {
                return receName;
            }

            public String getRecePhone() {
                return recePhone;
            }

            public String getScanTime() {
                return scanTime;
            }

            public String getSerialNumber() {
                return serialNumber;
            }

            public String getSerialType() {
                return serialType;
            }

            public String getShelfNumber() {
                return shelfNumber;
            }

            public String getShipId() {
                return shipId;
            }

            public String getShipTag() {
                return shipTag;
            }

            public String getTikTokTag() {
                return tikTokTag;
            }

            public String getTransPhoneFlag() {
                return transPhoneFlag;
            }

            public String getUserId() {
                return userId;
            }

            public String getUserTag() {
                return userTag;
            }

            public String getUtype() {
                return utype;
            }

            public String getVirtualFlag() {
                return virtualFlag;
            }

            public String getWebScanTime() {
                return webScanTime;
            }

            public String getYdUserId() {
                return ydUserId;
            }

            public void setAccountPhone(String accountPhone) {
                this.accountPhone = accountPhone;
            }

            public void setAddress(String address) {
                this.address = address;
            }

            public void setAgentId(String agentId) {
                this.agentId = agentId;
            }

            public void setArriveRemark(String arriveRemark) {
                this.arriveRemark = arriveRemark;
            }

            public void setBatchNum(String batchNum) {
                this.batchNum = batchNum;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public void setDeliverType(String deliverType) {
                this.deliverType = deliverType;
            }

            public void setDoorReminderMode(String doorReminderMode) {
                this.doorReminderMode = doorReminderMode;
            }

            public void setFastArrive(String fastArrive) {
                this.fastArrive = fastArrive;
            }

            public void setFirstReminderMode(String firstReminderMode) {
                this.firstReminderMode = firstReminderMode;
            }

            public void setIsFirstUser(String isFirstUser) {
                this.isFirstUser = isFirstUser;
            }

            public void setIsSendMsg(String isSendMsg) {
                this.isSendMsg = isSendMsg;
            }

            public void setIsUpLogistics(String isUpLogistics) {
                this.isUpLogistics = isUpLogistics;
            }

            public void setPhoneSource(String phoneSource) {
                this.phoneSource = phoneSource;
            }

            public void setPickCode(String pickCode) {
                this.pickCode = pickCode;
            }

            public void setPickCodeTemplate(String pickCodeTemplate) {
                this.pickCodeTemplate = pickCodeTemplate;
            }

            public void setPickCodeType(String pickCodeType) {
                this.pickCodeType = pickCodeType;
            }

            public void setReceAddress(String receAddress) {
                this.receAddress = receAddress;
            }

            public void setReceName(String receName) {
                this.receName = receName;
            }

            public void setRecePhone(String recePhone) {
                this.recePhone = recePhone;
            }

            public void setScanTime(String scanTime) {
                this.scanTime = scanTime;
            }

            public void setSerialNumber(String serialNumber) {
                this.serialNumber = serialNumber;
            }

            public void setSerialType(String serialType) {
                this.serialType = serialType;
            }

            public void setShelfNumber(String shelfNumber) {
                this.shelfNumber = shelfNumber;
            }

            public void setShipId(String shipId) {
                this.shipId = shipId;
            }

            public void setShipTag(String shipTag) {
                this.shipTag = shipTag;
            }

            public void setTikTokTag(String tikTokTag) {
                this.tikTokTag = tikTokTag;
            }

            public void setTransPhoneFlag(String transPhoneFlag) {
                this.transPhoneFlag = transPhoneFlag;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }

            public void setUserTag(String userTag) {
                this.userTag = userTag;
            }

            public void setUtype(String utype) {
                this.utype = utype;
            }

            public void setVirtualFlag(String virtualFlag) {
                this.virtualFlag = virtualFlag;
            }

            public void setWebScanTime(String webScanTime) {
                this.webScanTime = webScanTime;
            }

            public void setYdUserId(String ydUserId) {
                this.ydUserId = ydUserId;
            }
        }

        /**
         * The agent record under data.myAgentInfo. It has five String fields and lacks the
         * tempAddressId key found on the agent record in NewYdArriveShipRequest.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MyAgentInfoDTO {

            @JsonProperty("accountPhone")
            private String accountPhone;
            @JsonProperty("agentId")
            private String agentId;
            /**
             * A String, so it is written as a JSON string. It is not tied to the kdyId passed to
             * the outer constructor.
             */
            @JsonProperty("kdyId")
            private String kdyId;
            @JsonProperty("source")
            private String source;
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

            /**
             * Accepts any String, including null, and is independent of the constructor's kdyId.
             * The caller must set both if both are to be sent.
             */
            public void setKdyId(String kdyId) {
                this.kdyId = kdyId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            /**
             * Sets only this record's userId. Each item's userId stays as it was set on that item.
             */
            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
