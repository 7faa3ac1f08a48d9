/*
 * Special-item check request: the logged-in base envelope, a requestId and a DataBean payload of
 * agent id, app version, an integer chopper, company, OS version, ship id and version.
 */
package com.brivirix.yunda.request;

/**
 * 韵达 特殊件校验请求
 */

public class YdSpecialShipCheckRequest extends YdBaseRequest {




    /**
     * Uses the one-argument base constructor, so the envelope userId and token depend on the login
     * state stored in YdConfig at this moment.
     */
    public YdSpecialShipCheckRequest(String action) {
        super(action);
    }

    public DataBean getData() {
        return data;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Returns a new, empty DataBean that is not attached to the request; fill it and pass it to
     * setData.
     */
    public DataBean createDataBean(){
        return new DataBean();
    }
    /**
     * data : {"agentId":"","appver":"","chopper":0,"company":"","osVersion":"","shipId":"","version":""}
     * requestId :
     */

    private DataBean data;
    /**
     * requestId is null unless the caller sets it; it is a top-level field beside data.
     */
    private String requestId;







    public static class DataBean {
        /**
         * agentId :
         * appver :
         * chopper : 0
         * company :
         * osVersion :
         * shipId :
         * version :
         */

        private String agentId;
        private String appver;
        /**
         * A primitive int, so when left unset it is 0, never null.
         */
        private int chopper;
        private String company;
        private String osVersion;
        private String shipId;
        /**
         * A payload field separate from the envelope version fixed by the base constructor;
         * setting one leaves the other as it was.
         */
        private String version;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public int getChopper() {
            return chopper;
        }

        public String getCompany() {
            return company;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getShipId() {
            return shipId;
        }

        public String getVersion() {
            return version;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setChopper(int chopper) {
            this.chopper = chopper;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setShipId(String shipId) {
            this.shipId = shipId;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
