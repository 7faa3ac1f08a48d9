package com.brivirix.miaozhan.response;

import java.util.List;

/**
 * 账号下的站点列表
 */
public class ListStationResponse {

    /**
     * data : [{"miaozhanName":"","stationId":0}]
     * errorCode : 0
     * errorMessage :
     * success : true
     */

    private List<DataBean> data;
    private int errorCode;
    private String errorMessage;
    private boolean success;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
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

    public static class DataBean {

        private String miaozhanName;
        private long stationId;

        public String getMiaozhanName() {
            return miaozhanName;
        }

        public void setMiaozhanName(String miaozhanName) {
            this.miaozhanName = miaozhanName;
        }

        public long getStationId() {
            return stationId;
        }

        public void setStationId(long stationId) {
            this.stationId = stationId;
        }
    }
}
