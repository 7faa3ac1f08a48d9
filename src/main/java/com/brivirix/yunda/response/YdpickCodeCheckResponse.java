package com.brivirix.yunda.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YdpickCodeCheckResponse {

    @JsonProperty("code")
    private Integer code;

    @JsonProperty("data")
    private DataDTO data;

    @JsonProperty("message")
    private String message;

    @JsonProperty("result")
    private Boolean result;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean isResult() {
        return result;
    }

    public void setResult(Boolean result) {
        this.result = result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("jumpNumber")
        private Object jumpNumber;

        @JsonProperty("numberRepeat")
        private Boolean numberRepeat;

        @JsonProperty("numberRepeatMessage")
        private String numberRepeatMessage;

        @JsonProperty("pickCodeRepeat")
        private Boolean pickCodeRepeat;

        @JsonProperty("pickCodeRepeatMessage")
        private String pickCodeRepeatMessage;

        @JsonProperty("serialNumber")
        private String serialNumber;

        public Object getJumpNumber() {
            return jumpNumber;
        }

        public void setJumpNumber(Object jumpNumber) {
            this.jumpNumber = jumpNumber;
        }

        public Boolean isNumberRepeat() {
            return numberRepeat;
        }

        public void setNumberRepeat(Boolean numberRepeat) {
            this.numberRepeat = numberRepeat;
        }

        public String getNumberRepeatMessage() {
            return numberRepeatMessage;
        }

        public void setNumberRepeatMessage(String numberRepeatMessage) {
            this.numberRepeatMessage = numberRepeatMessage;
        }

        public Boolean isPickCodeRepeat() {
            return pickCodeRepeat;
        }

        public void setPickCodeRepeat(Boolean pickCodeRepeat) {
            this.pickCodeRepeat = pickCodeRepeat;
        }

        public String getPickCodeRepeatMessage() {
            return pickCodeRepeatMessage;
        }

        public void setPickCodeRepeatMessage(String pickCodeRepeatMessage) {
            this.pickCodeRepeatMessage = pickCodeRepeatMessage;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }
}
