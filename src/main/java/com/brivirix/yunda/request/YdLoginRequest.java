/*
 * Login request: the base envelope plus option, requestId and a Data payload. Data holds app
 * version, device id, mobile, password, phone and a nested CaptchaVo with captcha type, point
 * JSON, token and a verification-method string. The request is built with the one-argument base
 * constructor, so without a login response in YdConfig the envelope userId and token are null. The
 * fields carry no JSON annotations, so under Jackson their names come from the getters and
 * setters.
 */
package com.brivirix.yunda.request;

/**
 * 韵达请求登录
 */

public class YdLoginRequest extends YdBaseRequest {

    /**
     * If a login response is already stored in YdConfig, the new request carries the stored
     * account and token in its envelope; otherwise both are null.
     */
    public YdLoginRequest(String action) {
        super(action);
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }



    /**
     * Returns an empty Data that is not attached to the request; CaptchaVo has no factory method
     * and must be built with its constructor and set through setCaptchaVo.
     */
    public Data createData(){
        return new Data();
    }

    /**
     * data : {"appVer":"","captchaVo":{"captchaType":"","distinguishSignatureVerificationMethod":"","pointJson":"","token":""},"deviceId":"","mobile":"","password":"","phone":""}
     * option :
     * requestId :
     */

    private Data data;
    /**
     * option and requestId are null unless set, and they sit beside data at the top level, not
     * inside it.
     */
    private String option;
    private String requestId;

    public String getOption() {
        return option;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public static class Data {
        /**
         * appVer :
         * captchaVo : {"captchaType":"","distinguishSignatureVerificationMethod":"","pointJson":"","token":""}
         * deviceId :
         * mobile :
         * password :
         * phone :
         */

        private String appVer;
        private CaptchaVo captchaVo;
        private String deviceId;
        /**
         * mobile and phone are separate fields; nothing here fills one from the other.
         */
        private String mobile;
        /**
         * Stored exactly as given, with no hashing or encoding here, and serialized along with the
         * rest of the payload.
         */
        private String password;
        private String phone;

        public String getAppVer() {
            return appVer;
        }

        public CaptchaVo getCaptchaVo() {
            return captchaVo;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getMobile() {
            return mobile;
        }

        public String getPassword() {
            return password;
        }

        public String getPhone() {
            return phone;
        }

        public void setAppVer(String appVer) {
            this.appVer = appVer;
        }

        public void setCaptchaVo(CaptchaVo captchaVo) {
            this.captchaVo = captchaVo;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        /**
         * Nested inside Data, so its fields serialize as an object under captchaVo; captchaVo
         * stays null until setCaptchaVo is called.
         */
        public static class CaptchaVo {
            /**
             * captchaType :
             * distinguishSignatureVerificationMethod :
             * pointJson :
             * token :
             */

            private String captchaType;
            private String distinguishSignatureVerificationMethod;
            private String pointJson;
            /**
             * This captcha token is distinct from the envelope token taken from YdConfig.
             */
            private String token;

            public String getCaptchaType() {
                return captchaType;
            }

            public String getDistinguishSignatureVerificationMethod() {
                return distinguishSignatureVerificationMethod;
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

            public void setDistinguishSignatureVerificationMethod(String distinguishSignatureVerificationMethod) {
                this.distinguishSignatureVerificationMethod = distinguishSignatureVerificationMethod;
            }

            public void setPointJson(String pointJson) {
                this.pointJson = pointJson;
            }

            public void setToken(String token) {
                this.token = token;
            }
        }
    }
}
