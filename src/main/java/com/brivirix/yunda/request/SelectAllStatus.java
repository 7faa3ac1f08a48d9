/*
 * A request with one data block holding agentId, osVersion and two int flags. The kdyId reaches
 * the base request through the constructor, and the data block must be set afterwards or it stays
 * null.
 */
package com.brivirix.yunda.request;

public class SelectAllStatus extends YdBaseRequest{

    public SelectAllStatus(String kdyId) {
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

        private int addrEditStatusFlag;
        private String agentId;
        private int cancleStatusFlag;
        private String osVersion;

        public int getAddrEditStatusFlag() {
            return addrEditStatusFlag;
        }

        public String getAgentId() {
            return agentId;
        }

        public int getCancleStatusFlag() {
            return cancleStatusFlag;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setAddrEditStatusFlag(int addrEditStatusFlag) {
            this.addrEditStatusFlag = addrEditStatusFlag;
        }

        public void setAgentId(String agentId) {
            this.agentId = agentId;
        }

        public void setCancleStatusFlag(int cancleStatusFlag) {
            this.cancleStatusFlag = cancleStatusFlag;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }
    }
}
