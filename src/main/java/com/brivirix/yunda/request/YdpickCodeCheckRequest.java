/*
 * Models the JSON body of a request that carries pick-code fields. A request is built from a
 * device id and holds one nested DataDTO of seven string fields, written under the JSON key
 * "data". A caller constructs the request, gets an empty DataDTO from createDataDTO, fills it
 * through its setters, and attaches it with setData. The DTO is not linked to the request until
 * that last call. When either class is read back from JSON, unknown keys are skipped.
 */
package com.brivirix.yunda.request;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class YdpickCodeCheckRequest extends YdBaseRequest{

    /**
     * Stays null until setData is called. A Jackson mapper at its default settings then writes
     * "data": null instead of leaving the key out.
     */
    @JsonProperty("data")
    private DataDTO data;

    /**
     * The device id goes straight to the superclass constructor, and this class adds no checks on
     * it.
     */
    public YdpickCodeCheckRequest(String deviceId) {
        super(deviceId);
    }
    /**
     * Returns a fresh, empty DataDTO on every call without storing it, so the caller must still
     * pass it to setData before the request carries any data.
     */
    public DataDTO createDataDTO(){
        return new DataDTO();
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    /**
     * Every field is a nullable String. A field that is never set is written as null by a default
     * mapper rather than omitted, and nothing here requires any of the seven to be filled.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataDTO {

        @JsonProperty("agentId")
        private String agentId;
        @JsonProperty("appver")
        private String appver;
        @JsonProperty("osVersion")
        private String osVersion;
        @JsonProperty("pickCode")
        private String pickCode;
        @JsonProperty("pickCode2")
        private String pickCode2;
        @JsonProperty("pickCodeType")
        private String pickCodeType;
        @JsonProperty("shelfNumber")
        private String shelfNumber;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public String getOsVersion() {
            return osVersion;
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

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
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
    }
}
