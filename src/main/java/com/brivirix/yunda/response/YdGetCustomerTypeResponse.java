/*
 * Maps a reply with a code, a message and a result flag, plus a DataDTO of customer fields. The
 * DataDTO holds a customer switch number, a first-user flag and message, a user portrait string,
 * and three loosely typed fields. Both classes skip unknown JSON keys. Every field is a wrapper or
 * reference type, so any key the reply leaves out stays null.
 */
package com.brivirix.yunda.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YdGetCustomerTypeResponse {

    @JsonProperty("code")
    private Integer code;
    @JsonProperty("message")
    private String message;
    @JsonProperty("result")
    private Boolean result;
    @JsonProperty("data")
    private DataDTO data;

    public Integer getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when "result" is absent, so unboxing needs a prior null check.
     */
    public Boolean isResult() {
        return result;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("customerSwitch")
        private Integer customerSwitch;
        @JsonProperty("firstUser")
        private Boolean firstUser;
        @JsonProperty("firstUserMessage")
        private String firstUserMessage;
        /**
         * Typed as Object, so Jackson stores a number, String, Map, List or null depending on the
         * JSON. Callers must test the run-time type before casting.
         */
        @JsonProperty("jumpNumber")
        private Object jumpNumber;
        /**
         * This field is Object while specialCustomerList is List<?>. A JSON array here becomes a
         * List too, but a JSON object becomes a Map, which the List-typed field would refuse.
         */
        @JsonProperty("normalCustomerList")
        private Object normalCustomerList;
        /**
         * The elements have no declared type, so JSON objects in the array arrive as Maps and
         * scalars as String, number or Boolean. Under default settings, a JSON object or scalar in
         * place of the array makes reading fail.
         */
        @JsonProperty("specialCustomerList")
        private List<?> specialCustomerList;
        @JsonProperty("userPortrait")
        private String userPortrait;

        public Integer getCustomerSwitch() {
            return customerSwitch;
        }

        public String getFirstUserMessage() {
            return firstUserMessage;
        }

        public Object getJumpNumber() {
            return jumpNumber;
        }

        public Object getNormalCustomerList() {
            return normalCustomerList;
        }

        public List<?> getSpecialCustomerList() {
            return specialCustomerList;
        }

        public String getUserPortrait() {
            return userPortrait;
        }

        /**
         * The getter returns a Boolean wrapper under an is-prefixed name. The annotated field, not
         * the method name, binds "firstUser", and an absent key gives null.
         */
        public Boolean isFirstUser() {
            return firstUser;
        }

        public void setCustomerSwitch(Integer customerSwitch) {
            this.customerSwitch = customerSwitch;
        }

        public void setFirstUser(Boolean firstUser) {
            this.firstUser = firstUser;
        }

        public void setFirstUserMessage(String firstUserMessage) {
            this.firstUserMessage = firstUserMessage;
        }

        public void setJumpNumber(Object jumpNumber) {
            this.jumpNumber = jumpNumber;
        }

        public void setNormalCustomerList(Object normalCustomerList) {
            this.normalCustomerList = normalCustomerList;
        }

        public void setSpecialCustomerList(List<?> specialCustomerList) {
            this.specialCustomerList = specialCustomerList;
        }

        public void setUserPortrait(String userPortrait) {
            this.userPortrait = userPortrait;
        }
    }
}
