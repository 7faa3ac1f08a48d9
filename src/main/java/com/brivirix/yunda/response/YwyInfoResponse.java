package com.brivirix.yunda.response;

import java.util.List;

public class YwyInfoResponse {

    private boolean result;
    private int code;
    private String message;
    private DataDTO data;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataDTO getData() {
        return data;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public static class DataDTO {

        private int distributeSetting;
        private int distributeUnifySwitch;
        private String idx;
        private int agentId;
        private int status;
        private String ybxPhone;
        private int scanPeopleCode;
        private String scanPeopleName;
        private int scanBranchCode;
        private String scanBranchName;
        private List<String> shelfNumList;

        public int getDistributeSetting() {
            return distributeSetting;
        }

        public void setDistributeSetting(int distributeSetting) {
            this.distributeSetting = distributeSetting;
        }

        public int getDistributeUnifySwitch() {
            return distributeUnifySwitch;
        }

        public void setDistributeUnifySwitch(int distributeUnifySwitch) {
            this.distributeUnifySwitch = distributeUnifySwitch;
        }

        public String getIdx() {
            return idx;
        }

        public void setIdx(String idx) {
            this.idx = idx;
        }

        public int getAgentId() {
            return agentId;
        }

        public void setAgentId(int agentId) {
            this.agentId = agentId;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getYbxPhone() {
            return ybxPhone;
        }

        public void setYbxPhone(String ybxPhone) {
            this.ybxPhone = ybxPhone;
        }

        public int getScanPeopleCode() {
            return scanPeopleCode;
        }

        public void setScanPeopleCode(int scanPeopleCode) {
            this.scanPeopleCode = scanPeopleCode;
        }

        public String getScanPeopleName() {
            return scanPeopleName;
        }

        public void setScanPeopleName(String scanPeopleName) {
            this.scanPeopleName = scanPeopleName;
        }

        public int getScanBranchCode() {
            return scanBranchCode;
        }

        public void setScanBranchCode(int scanBranchCode) {
            this.scanBranchCode = scanBranchCode;
        }

        public String getScanBranchName() {
            return scanBranchName;
        }

        public void setScanBranchName(String scanBranchName) {
            this.scanBranchName = scanBranchName;
        }

        public List<String> getShelfNumList() {
            return shelfNumList;
        }

        public void setShelfNumList(List<String> shelfNumList) {
            this.shelfNumList = shelfNumList;
        }
    }
}
