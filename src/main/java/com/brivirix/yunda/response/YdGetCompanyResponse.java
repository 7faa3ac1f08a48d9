/*
 * Maps a reply carrying a status code, a message and a result flag, plus a DataBean of settings.
 * The DataBean holds two variants of two photo intervals, a minimum and maximum ship length, a
 * time string, an app update block, and a list of express entries with code, name and regexNo.
 * Bean names, not annotations, set the JSON keys. Because no ignoreUnknown is set, a default
 * Jackson mapper fails on an extra key at any of the four levels. The int and boolean fields are
 * primitives, so missing values read as 0 or false and cannot be told apart from real ones.
 */
package com.brivirix.yunda.response;

import java.util.List;

public class YdGetCompanyResponse {

    /**
     * A primitive int, so an absent or null "code" reads as 0.
     */
    private int code;
    private DataBean data;
    private String message;
    /**
     * Likewise, a missing "result" reads as false.
     */
    private boolean result;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public boolean isResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public static class DataBean {
        private AppVersionUpdateBean appVersionUpdate;
        /**
         * arrivePhotoInterval and arrivePhotoIntervalV2 are separate keys, and both are stored.
         * Nothing here picks one over the other, and the same holds for the two sign photo
         * intervals.
         */
        private int arrivePhotoInterval;
        private int arrivePhotoIntervalV2;
        /**
         * Both bounds are stored as sent, with no check that the minimum is at most the maximum. A
         * reply with shipLengthMin 10 and shipLengthMax 5 is accepted unchanged.
         */
        private int shipLengthMax;
        private int shipLengthMin;
        private int signPhotoInterval;
        private int signPhotoIntervalV2;
        /**
         * Kept as a String, so reading does no date parsing or format check.
         */
        private String timeStamp;
        /**
         * Null when the key is absent. Otherwise each array element becomes one ExpressListBean.
         */
        private List<ExpressListBean> expressList;

        public AppVersionUpdateBean getAppVersionUpdate() {
            return appVersionUpdate;
        }

        public int getArrivePhotoInterval() {
            return arrivePhotoInterval;
        }

        public int getArrivePhotoIntervalV2() {
            return arrivePhotoIntervalV2;
        }

        public List<ExpressListBean> getExpressList() {
            return expressList;
        }

        public int getShipLengthMax() {
            return shipLengthMax;
        }

        public int getShipLengthMin() {
            return shipLengthMin;
        }

        public int getSignPhotoInterval() {
            return signPhotoInterval;
        }

        public int getSignPhotoIntervalV2() {
            return signPhotoIntervalV2;
        }

        public String getTimeStamp() {
            return timeStamp;
        }

        public void setAppVersionUpdate(AppVersionUpdateBean appVersionUpdate) {
            this.appVersionUpdate = appVersionUpdate;
        }

        public void setArrivePhotoInterval(int arrivePhotoInterval) {
            this.arrivePhotoInterval = arrivePhotoInterval;
        }

        public void setArrivePhotoIntervalV2(int arrivePhotoIntervalV2) {
            this.arrivePhotoIntervalV2 = arrivePhotoIntervalV2;
        }

        public void setExpressList(List<ExpressListBean> expressList) {
            this.expressList = expressList;
        }

        public void setShipLengthMax(int shipLengthMax) {
            this.shipLengthMax = shipLengthMax;
        }

        public void setShipLengthMin(int shipLengthMin) {
            this.shipLengthMin = shipLengthMin;
        }

        public void setSignPhotoInterval(int signPhotoInterval) {
            this.signPhotoInterval = signPhotoInterval;
        }

        public void setSignPhotoIntervalV2(int signPhotoIntervalV2) {
            this.signPhotoIntervalV2 = signPhotoIntervalV2;
        }

        public void setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
        }

        /**
         * Only needUpdate is typed. The other five fields are Object, so each holds whatever JSON
         * value arrives (a Map, List, String, number or null) and needs a type check before use.
         */
        public static class AppVersionUpdateBean {

            private boolean needUpdate;
            private Object title;
            private Object updateDownLoadUrl;
            private Object updateLogList;
            private Object versionCode;
            private Object versionName;

            public Object getTitle() {
                return title;
            }

            public Object getUpdateDownLoadUrl() {
                return updateDownLoadUrl;
            }

            public Object getUpdateLogList() {
                return updateLogList;
            }

            public Object getVersionCode() {
                return versionCode;
            }

            public Object getVersionName() {
                return versionName;
            }

            public boolean isNeedUpdate() {
                return needUpdate;
            }

            public void setNeedUpdate(boolean needUpdate) {
                this.needUpdate = needUpdate;
            }

            public void setTitle(Object title) {
                this.title = title;
            }

            public void setUpdateDownLoadUrl(Object updateDownLoadUrl) {
                this.updateDownLoadUrl = updateDownLoadUrl;
            }

            public void setUpdateLogList(Object updateLogList) {
                this.updateLogList = updateLogList;
            }

            public void setVersionCode(Object versionCode) {
                this.versionCode = versionCode;
            }

            public void setVersionName(Object versionName) {
                this.versionName = versionName;
            }
        }

        public static class ExpressListBean {

            private String code;
            private String name;
            /**
             * A plain String, kept exactly as sent. Nothing here parses or checks it.
             */
            private String regexNo;

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public String getRegexNo() {
                return regexNo;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setRegexNo(String regexNo) {
                this.regexNo = regexNo;
            }
        }
    }
}
