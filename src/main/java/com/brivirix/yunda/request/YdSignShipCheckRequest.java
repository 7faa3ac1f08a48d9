/*
 * Sign check request: the logged-in base envelope plus a DataBean payload of agent id, app
 * version, company, OS version, ship id and a remindNewMessage number.
 */
package com.brivirix.yunda.request;

/**
 * 韵达 签收校验请求
 */

public class YdSignShipCheckRequest extends YdBaseRequest {

    /**
     * Uses the one-argument base constructor, so userId and token come from YdConfig at
     * construction and are null without a stored login response.
     */
    public YdSignShipCheckRequest(String action) {
        super(action);
    }

    public DataBean getData() {
        return data;
    }

    /**
     * There is no create method here; build a DataBean with its constructor and attach it with
     * this setter, otherwise data stays null.
     */
    public void setData(DataBean data) {
        this.data = data;
    }



    /**
     * data : {"agentId":"","appver":"","company":"","osVersion":"","remindNewMessage":0,"shipId":""}
     */

    private DataBean data;

    public static class DataBean {
        /**
         * agentId :
         * appver :
         * company :
         * osVersion :
         * remindNewMessage : 0
         * shipId :
         */

        private String agentId;
        private String appver;
        private String company;
        private String osVersion;
        /**
         * A primitive int, so an unset value is 0 rather than null and is sent as 0.
         */
        private int remindNewMessage;
        private String shipId;

        public String getAgentId() {
            return agentId;
        }

        public String getAppver() {
            return appver;
        }

        public String getCompany() {
            return company;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public int getRemindNewMessage() {
            return remindNewMessage;
        }

        public String getShipId() {
            return shipId;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setRemindNewMessage(int remindNewMessage) {
            this.remindNewMessage = remindNewMessage;
        }

        public void setShipId(String shipId) {
            this.shipId = shipId;
        }


    }
}
