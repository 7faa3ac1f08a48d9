/*
 * Request for the company list: the logged-in base envelope plus a DataBean payload of appver,
 * appVersion and OS version.
 */
package com.brivirix.yunda.request;

/**
 * 韵达公司列表请求
 */

public class YdGetCompanyRequest extends YdBaseRequest {

    public YdGetCompanyRequest(String action) {
        super(action);
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * Returns a new, empty DataBean that is not attached to the request; fill it and pass it to
     * setData.
     */
    public DataBean createDataBean(){
        return new DataBean();
    }
    /**
     * data : {"appver":"","appVersion":"","osVersion":""}
     */

    private DataBean data;



    public static class DataBean {
        /**
         * appver :
         * appVersion :
         * osVersion :
         */

        private String appver;
        /**
         * appVersion and appver are separate fields with separate names; setting one leaves the
         * other null.
         */
        private String appVersion;
        private String osVersion;

        public String getAppver() {
            return appver;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getOsVersion() {
            return osVersion;
        }

        public void setAppver(String appver) {
            this.appver = appver;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setOsVersion(String osVersion) {
            this.osVersion = osVersion;
        }
    }
}
