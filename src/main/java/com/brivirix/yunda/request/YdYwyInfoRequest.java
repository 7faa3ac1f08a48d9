/*
 * Request for staff information: the logged-in base envelope plus a Data payload of agent id, app
 * version, OS version and a boolean queryShelfNumFlag.
 */
package com.brivirix.yunda.request;

/**
 * 获取韵达业务员信息
 */

public class YdYwyInfoRequest extends YdBaseRequest {

    public YdYwyInfoRequest(String action) {
        super(action);
    }


    public YdYwyInfoRequest.Data getData() {
        return data;
    }

    public void setData(YdYwyInfoRequest.Data data) {
        this.data = data;
    }



    public static class Data {
        private String agentId;
        private String appver;
        private String osVersion;
        /**
         * A primitive boolean, so it is false unless setQueryShelfNumFlag(true) is called; under
         * Jackson's default naming the is-getter exposes it as queryShelfNumFlag.
         */
        private boolean queryShelfNumFlag;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public boolean isQueryShelfNumFlag() {
            return queryShelfNumFlag;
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

        public void setQueryShelfNumFlag(boolean queryShelfNumFlag) {
            this.queryShelfNumFlag = queryShelfNumFlag;
        }
    }

    /**
     * Public as well as having a getter and setter, so callers may also assign it directly; it is
     * null until set.
     */
    public YdYwyInfoRequest.Data data;
}
