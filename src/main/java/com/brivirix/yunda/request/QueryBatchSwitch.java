/*
 * A request whose data block carries three strings: agentId, osVersion and type. The kdyId goes to
 * the base request through the constructor, and the data block is attached afterwards with
 * setData.
 */
package com.brivirix.yunda.request;

public class QueryBatchSwitch extends YdBaseRequest {

    public QueryBatchSwitch(String kdyId) {
        super(kdyId);
    }

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public static class Data {

        private String agentId;
        private String osVersion;
        private String type;

        public String getAgentId() {
            return agentId;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public String getType() {
            return type;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
