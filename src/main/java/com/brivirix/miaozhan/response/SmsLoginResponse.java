/*
 * Wraps the reply to an SMS code login. An envelope with an int error code, message and success
 * flag surrounds a DataBean that holds the login token, the selected station id, a station key and
 * two boolean flags.
 */
package com.brivirix.miaozhan.response;

public class SmsLoginResponse {


    /**
     * data : {"isFirstLogin":true,"isGod":false,"selectedStationId":"","stationKey":"","token":""}
     * errorCode : 0
     * errorMessage :
     * success : true
     */

    private DataBean data;
    /**
     * These are primitive types, so a reply missing errorCode or success reads as 0 or false.
     */
    private int errorCode;
    private String errorMessage;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * Login data. Its Strings have no default and are null when absent, while the booleans read
     * false.
     */
    public static class DataBean {
        /**
         * isFirstLogin : true
         * isGod : false
         * selectedStationId :
         * stationKey :
         * token :
         */

        private boolean isFirstLogin;
        private boolean isGod;
        private String selectedStationId;
        private String stationKey;
        private String token;

        /**
         * Because the field itself is named isFirstLogin, the getter and setter add a second Is so
         * that the bean property name stays isFirstLogin. Renaming these methods changes that
         * property name, and isIsGod follows the same rule.
         */
        public boolean isIsFirstLogin() {
            return isFirstLogin;
        }

        public void setIsFirstLogin(boolean isFirstLogin) {
            this.isFirstLogin = isFirstLogin;
        }

        public boolean isIsGod() {
            return isGod;
        }

        public void setIsGod(boolean isGod) {
            this.isGod = isGod;
        }

        public String getSelectedStationId() {
            return selectedStationId;
        }

        public void setSelectedStationId(String selectedStationId) {
            this.selectedStationId = selectedStationId;
        }

        public String getStationKey() {
            return stationKey;
        }

        public void setStationKey(String stationKey) {
            this.stationKey = stationKey;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
