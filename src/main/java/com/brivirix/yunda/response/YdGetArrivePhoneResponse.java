/*
 * Maps a reply whose "data" is a list of records, each pairing a phone number with a name, an
 * address, a label and a set of source and flag fields. Both classes are annotated to skip unknown
 * keys, so extra fields in the reply do not break reading. All numbers and flags use wrapper
 * types, so a key absent from the JSON stays null rather than defaulting to 0 or false. Callers
 * must null-check before unboxing.
 */
package com.brivirix.yunda.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YdGetArrivePhoneResponse {

    @JsonProperty("code")
    private Integer code;
    @JsonProperty("message")
    private String message;
    @JsonProperty("result")
    private Boolean result;
    /**
     * Null when the key is missing and an empty list when the JSON holds []. Each array element is
     * bound to its own DataDTO, in array order.
     */
    @JsonProperty("data")
    private List<DataDTO> data;

    public Integer getCode() {
        return code;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A Boolean wrapper that is null when "result" is absent. Compare it with Boolean.TRUE.equals
     * rather than unboxing it.
     */
    public Boolean isResult() {
        return result;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(List<DataDTO> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    /**
     * One element of the list. Every field is optional and independent, and nothing here checks
     * that phone or name is present.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("address")
        private String address;
        @JsonProperty("customerSwitch")
        private Integer customerSwitch;
        /**
         * Typed as Object, so Jackson fills it with whatever the JSON holds. That is a Map for an
         * object, a List for an array, a String, number or Boolean for a scalar, or null.
         */
        @JsonProperty("extra")
        private Object extra;
        @JsonProperty("fastArrive")
        private String fastArrive;
        @JsonProperty("firstUser")
        private Boolean firstUser;
        @JsonProperty("label")
        private String label;
        /**
         * Also Object and bound the same way as extra, so callers must check its run-time type
         * before casting.
         */
        @JsonProperty("matchPhoneSource")
        private Object matchPhoneSource;
        @JsonProperty("name")
        private String name;
        @JsonProperty("phone")
        private String phone;
        @JsonProperty("phoneSource")
        private Integer phoneSource;
        @JsonProperty("phoneStayFlag")
        private Boolean phoneStayFlag;
        @JsonProperty("poolMatchResult")
        private Integer poolMatchResult;
        @JsonProperty("source")
        private String source;
        /**
         * These two flags are Strings, unlike the Boolean flags above. They keep whatever text the
         * reply sends and are not converted to true or false.
         */
        @JsonProperty("transPhoneFlag")
        private String transPhoneFlag;
        @JsonProperty("virtualFlag")
        private String virtualFlag;
        @JsonProperty("ydUserId")
        private String ydUserId;

        public String getAddress() {
            return address;
        }

        public Integer getCustomerSwitch() {
            return customerSwitch;
        }

        public Object getExtra() {
            return extra;
        }

        public String getFastArrive() {
            return fastArrive;
        }

        public String getLabel() {
            return label;
        }

        public Object getMatchPhoneSource() {
            return matchPhoneSource;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public Integer getPhoneSource() {
            return phoneSource;
        }

        public Integer getPoolMatchResult() {
            return poolMatchResult;
        }

        public String getSource() {
            return source;
        }

        public String getTransPhoneFlag() {
            return transPhoneFlag;
        }

        public String getVirtualFlag() {
            return virtualFlag;
        }

        public String getYdUserId() {
            return ydUserId;
        }

        public Boolean isFirstUser() {
            return firstUser;
        }

        public Boolean isPhoneStayFlag() {
            return phoneStayFlag;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setCustomerSwitch(Integer customerSwitch) {
            this.customerSwitch = customerSwitch;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        public void setFastArrive(String fastArrive) {
            this.fastArrive = fastArrive;
        }

        public void setFirstUser(Boolean firstUser) {
            this.firstUser = firstUser;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setMatchPhoneSource(Object matchPhoneSource) {
            this.matchPhoneSource = matchPhoneSource;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPhoneSource(Integer phoneSource) {
            this.phoneSource = phoneSource;
        }

        public void setPhoneStayFlag(Boolean phoneStayFlag) {
            this.phoneStayFlag = phoneStayFlag;
        }

        public void setPoolMatchResult(Integer poolMatchResult) {
            this.poolMatchResult = poolMatchResult;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setTransPhoneFlag(String transPhoneFlag) {
            this.transPhoneFlag = transPhoneFlag;
        }

        public void setVirtualFlag(String virtualFlag) {
            this.virtualFlag = virtualFlag;
        }

        public void setYdUserId(String ydUserId) {
            this.ydUserId = ydUserId;
        }
    }
}
