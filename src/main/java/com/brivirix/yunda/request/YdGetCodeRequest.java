/*
 * Request for a verification code: the base envelope with an explicit user id plus a Data payload
 * of app version, captcha type, device id, OS version and phone.
 */
package com.brivirix.yunda.request;

/**
 * 韵达 获取验证码
 */

public class YdGetCodeRequest extends YdBaseRequest {

    /**
     * Passes userId to the two-argument base constructor, so the id is kept even when YdConfig has
     * no login response, although the token is then null.
     */
    public YdGetCodeRequest(String action, String userId) {
        super(action, userId);
    }

    /**
     * data : {"appVer":"","captchaType":"","deviceId":"","osVersion":"","phone":""}
     */

    private Data data;

    /**
     * data is null until setData is called; there is no create method here, so Data is built with
     * its own constructor.
     */
    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {
        /**
         * appVer :
         * captchaType :
         * deviceId :
         * osVersion :
         * phone :
         */

        private String appVer;
        private String captchaType;
        private String deviceId;
        private String osVersion;
        private String phone;

        /**
         * Under Jackson's default naming this getter exposes the property as appVer with a capital
         * V, not as the lower-case appver used by the envelope.
         */
        public String getAppVer() {
            return appVer;
        }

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

        public void setAppVer(String appVer) {
            this.appVer = appVer;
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
    }
}
