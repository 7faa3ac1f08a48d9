/*
 * Models one request body as a tree of Jackson-mapped objects. The outer object holds a data
 * block, an option string and a requestId. The data block holds version strings, four boolean
 * switches, a list of per-item records and one agent record. Each nested type is a static class
 * that is built on its own and attached through its parent's setter. The constructor passes only
 * the kdyId to the base request; everything else is filled in through setters afterwards, and any
 * field left unset stays null, false or 0.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Unknown keys in incoming JSON are skipped instead of failing the read. The annotation is
 * repeated on each nested class because Jackson applies it only to the class it sits on.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NewYdArriveShipRequest extends YdBaseRequest{

    /**
     * The only constructor takes kdyId and hands it straight to the base request. Nothing else is
     * set here, so data, option and requestId start out null.
     */
    public NewYdArriveShipRequest(String kdyId) {
        super(kdyId);
    }

    /**
     * Holds the whole payload. It is serialized under the "data" key with whatever its nested
     * objects contain at that moment, or as null if setData was never called.
     */
    @JsonProperty("data")
    private DataDTO data;
    /**
     * Passed through as set under the "option" key. Nothing here checks its content, and null is
     * allowed.
     */
    @JsonProperty("option")
    private String option;
    /**
     * Sits on the outer object, outside the data block, and is not generated here, so the caller
     * must supply it.
     */
    @JsonProperty("requestId")
    private String requestId;

    public DataDTO getData() {
        return data;
    }

    public String getOption() {
        return option;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * Stores the caller's reference without copying, so later changes made through that reference
     * still show up when this request is serialized.
     */
    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("appVersion")
        private String appVersion;
        /**
         * batchNum is held once for the whole request on the data block, not on each item.
         */
        @JsonProperty("batchNum")
        private String batchNum;
        /**
         * As a primitive boolean it defaults to false and is always written as JSON true or false,
         * never null. The same holds for payFeeLabel, wxSwitch and ztSpecialSwitch.
         */
        @JsonProperty("firstUserOpenVoice")
        private boolean firstUserOpenVoice;
        /**
         * Written as a JSON array in list order. An empty list gives [], and a list never set
         * gives null.
         */
        @JsonProperty("items")
        private List<ItemsDTO> items;
        /**
         * A single nested object, not a list. It is written under "myAgentInfo", or as null while
         * unset.
         */
        @JsonProperty("myAgentInfo")
        private MyAgentInfoDTO myAgentInfo;
        @JsonProperty("osVersion")
        private String osVersion;
        @JsonProperty("payFeeLabel")
        private boolean payFeeLabel;
        @JsonProperty("smsOptMode")
        private String smsOptMode;
        @JsonProperty("wxSwitch")
        private boolean wxSwitch;
        @JsonProperty("ztSpecialSwitch")
        private boolean ztSpecialSwitch;

        public String getAppVersion() {
            return appVersion;
        }

        public String getBatchNum() {
            return batchNum;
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

        public String getSmsOptMode() {
            return smsOptMode;
        }

        /**
         * The is-prefixed getter resolves to the same property name as the field, so the key stays
         * firstUserOpenVoice.
         */
        public boolean isFirstUserOpenVoice() {
            return firstUserOpenVoice;
        }

        public boolean isPayFeeLabel() {
            return payFeeLabel;
        }

        public boolean isWxSwitch() {
            return wxSwitch;
        }

        public boolean isZtSpecialSwitch() {
            return ztSpecialSwitch;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setBatchNum(String batchNum) {
            this.batchNum = batchNum;
        }

        public void setFirstUserOpenVoice(boolean firstUserOpenVoice) {
            this.firstUserOpenVoice = firstUserOpenVoice;
        }

        /**
         * Keeps the list reference as given, so items the caller adds to that list later are
         * included when the request is written.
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

        public void setPayFeeLabel(boolean payFeeLabel) {
            this.payFeeLabel = payFeeLabel;
        }

        public void setSmsOptMode(String smsOptMode) {
            this.smsOptMode = smsOptMode;
        }

        public void setWxSwitch(boolean wxSwitch) {
            this.wxSwitch = wxSwitch;
        }

        public void setZtSpecialSwitch(boolean ztSpecialSwitch) {
            this.ztSpecialSwitch = ztSpecialSwitch;
        }

        /**
         * One entry of the items array. Every field is a String and passed through unparsed,
         * except kdyId and zsScanFlag, which are ints.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class ItemsDTO {

            @JsonProperty("arriveRemark")
            private String arriveRemark;
            @JsonProperty("company")
            private String company;
            @JsonProperty("deliverType")
            private String deliverType;
            @JsonProperty("fastArrive")
            private String fastArrive;
            /**
             * Although the name starts with "is", this is a String, so its getter is
             * getIsFirstUser and the key remains isFirstUser. Any text, including null, goes out
             * unchanged.
             */
            @JsonProperty("isFirstUser")
            private String isFirstUser;
            @JsonProperty("isUpLogistics")
            private String isUpLogistics;
            /**
             * An int here, so it is written as a JSON number and is 0 when unset. In contrast, the
             * kdyId in MyAgentInfoDTO and the one given to the constructor are Strings. The value
             * must fit an int, at most 2147483647.
             */
            @JsonProperty("kdyId")
            private int kdyId;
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
            @JsonProperty("userTag")
            private String userTag;
            /**
             * A plain string. No date parsing or formatting happens here, so the caller must
             * supply it already formatted.
             */
            @JsonProperty("webScanTime")
            private String webScanTime;
            @JsonProperty("ydUserId")
            private String ydUserId;
            /**
             * A primitive int, so it is 0 when never set and is always written as a number.
             */
            @JsonProperty("zsScanFlag")
            private int zsScanFlag;

            public String getArriveRemark() {
                return arriveRemark;
            }

            public String getCompany() {
                return company;
            }

            public String getDeliverType() {
                return deliverType;
            }

            public String getFastArrive() {
                return fastArrive;
            }

            public String getIsFirstUser() {
                return isFirstUser;
            }

            public String getIsUpLogistics() {
                return isUpLogistics;
            }

            public int getKdyId() {
                return kdyId;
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

            public String getUserTag() {
                return userTag;
            }

            public String getWebScanTime() {
                return webScanTime;
            }

            public String getYdUserId() {
                return ydUserId;
            }

            public int getZsScanFlag() {
                return zsScanFlag;
            }

            public void setArriveRemark(String arriveRemark) {
                this.arriveRemark = arriveRemark;
            }

            public void setCompany(String company) {
                this.company = company;
            }

            public void setDeliverType(String deliverType) {
                this.deliverType = deliverType;
            }

            public void setFastArrive(String fastArrive) {
                this.fastArrive = fastArrive;
            }

            public void setIsFirstUser(String isFirstUser) {
                this.isFirstUser = isFirstUser;
            }

            public void setIsUpLogistics(String isUpLogistics) {
                this.isUpLogistics = isUpLogistics;
            }

            public void setKdyId(int kdyId) {
                this.kdyId = kdyId;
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

            public void setUserTag(String userTag) {
                this.userTag = userTag;
            }

            public void setWebScanTime(String webScanTime) {
                this.webScanTime = webScanTime;
            }

            public void setYdUserId(String ydUserId) {
                this.ydUserId = ydUserId;
            }

            public void setZsScanFlag(int zsScanFlag) {
                this.zsScanFlag = zsScanFlag;
            }
        }

        /**
         * The agent record nested once under data.myAgentInfo. All six fields are Strings, so
         * kdyId here goes out as a JSON string, not as a number as it does on each item.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class MyAgentInfoDTO {

            @JsonProperty("accountPhone")
            private String accountPhone;
            @JsonProperty("agentId")
            private String agentId;
            @JsonProperty("kdyId")
            private String kdyId;
            @JsonProperty("source")
            private String source;
            /**
             * This key exists on this agent record but not on the one in YdArriveShipRequest. A
             * null value is still written as null unless the mapper skips nulls.
             */
            @JsonProperty("tempAddressId")
            private String tempAddressId;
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

            public String getTempAddressId() {
                return tempAddressId;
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
             * Takes any String and is set independently of the constructor's kdyId and of each
             * item's int kdyId. Nothing keeps these values equal.
             */
            public void setKdyId(String kdyId) {
                this.kdyId = kdyId;
            }

            public void setSource(String source) {
                this.source = source;
            }

            public void setTempAddressId(String tempAddressId) {
                this.tempAddressId = tempAddressId;
            }

            public void setUserId(String userId) {
                this.userId = userId;
            }
        }
    }
}
