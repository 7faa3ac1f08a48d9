/*
 * Base class for relay request bodies, holding one ThisUserBean with the phone number, serial
 * number, station code, token and user code of the current user. DoBatchStageRequest and
 * OutBoundUploadRequest inherit the thisUser field, so their JSON nests the identity under that
 * key. QueryStationPurse posts a ThisUserBean on its own.
 */
package com.brivirix.yuantong.request;

public class MomStationBaseRequest {

    private ThisUserBean thisUser;

    public ThisUserBean getThisUser() {
        return thisUser;
    }

    public void setThisUser(ThisUserBean thisUser) {
        this.thisUser = thisUser;
    }

    /**
     * Static nested, so it can be built independently and either passed directly as a request body
     * or attached with setThisUser. It is stored by reference, so one instance can be shared
     * across several requests, and changing it affects all of them.
     */
    public static class ThisUserBean {

        private String phoneNo;
        private String serialNo;
        private String stationCode;
        private String token;
        private String userCode;

        public String getPhoneNo() {
            return phoneNo;
        }

        public void setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public String getStationCode() {
            return stationCode;
        }

        public void setStationCode(String stationCode) {
            this.stationCode = stationCode;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }
    }
}
