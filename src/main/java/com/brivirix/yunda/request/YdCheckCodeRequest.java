/*
 * Request that checks a verification code: the base envelope with an explicit user id, a Data
 * payload of captcha type, device id, OS version, phone, point JSON and token, and a separate
 * option string.
 */
package com.brivirix.yunda.request;

/**
 * 韵达 校验验证码
 */

public class YdCheckCodeRequest extends YdBaseRequest {


    /**
     * Passes the user id through the two-argument base constructor, so it is sent even when
     * YdConfig holds no login response; the envelope token is still null in that case.
     */
    public YdCheckCodeRequest(String action, String userId) {
        super(action, userId);
    }

    public Data getData() {
        return data;
    }

    public String getOption() {
        return option;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setOption(String option) {
        this.option = option;
    }

    /**
     * data : {"captchaType":"","deviceId":"","osVersion":"","phone":"","pointJson":"","token":""}
     * option :
     */


    private Data data;
    /**
     * data and option start as null and stay null until their setters are called; Data has no
     * factory method here, so callers build it with its own constructor.
     */
    private String option;

    public static class Data {
        /**
         * captchaType :
         * deviceId :
         * osVersion :
         * phone :
         * pointJson :
         * token :
         */

        private String captchaType;
        private String deviceId;
        private String osVersion;
        private String phone;
        private String pointJson;
        /**
         * This payload token is separate from the envelope token set by the base constructor;
         * setting one does not change the other.
         */
        private String token;

        public String getCaptchaType() {
            return captchaType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getPhone() {
            return phone;
        }

        public String getPointJson() {
            return pointJson;
        }

        public String getToken() {
            return token;
        }

        public void setCaptchaType(String captchaType) {
            this.captchaType = captchaType;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setPointJson(String pointJson) {
            this.pointJson = pointJson;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
