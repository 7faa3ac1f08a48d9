/*
 * Describes the body of a parcel check-in call as a plain bean. The outer class holds the call's
 * name, version and flags plus station-level options, and the nested MailInfoListBean describes
 * one parcel. The outer class keeps the parcel list as a single String, which matches the JSON
 * array in the class comment, and the elements of that array carry the same keys as
 * MailInfoListBean's fields. A caller therefore builds the entries, turns the list into that text
 * and passes it to setMailInfoList. Every field except the parcel list has a default, so a new
 * instance is complete once that list is set.
 */
package com.brivirix.miaozhan.request;

import java.math.BigInteger;

public class StationCheckInV2Request {


    /**
     * API_NAME : mtop.sto.miaozhan.collect.stationCheckIn
     * NEED_ECODE : false
     * NEED_SESSION : true
     * VERSION : 2.0
     * deviceToken :
     * floor :
     * mailInfoList : [{"collectOrderType":0,"companyId":11,"companyName":"圆通","expressId":0,"floor":"","freshItem":false,"mailNo":"12345","mobile":"","mobileInputType":-1,"performService":false,"pickUpCode":"989593","pickUpCodeMode":"AUTO_INCREMENT","recName":"","returnItem":false,"selectedOperation":0,"sendPackageHomeType":0,"shelfCode":"","smsChannel":"CALL_BACK","virtualMobile":""}]
     * pickUpCodeMode :
     * shelfCode :
     * sourceFrom : phone
     * splitPickUpCode : false
     */

    private String API_NAME = "mtop.sto.miaozhan.collect.stationCheckIn";
    /**
     * The name, version and two flags are plain fields with setters rather than constants, so each
     * instance can be pointed at another call or version. The defaults match the class comment: a
     * session is needed but no ecode.
     */
    private boolean NEED_ECODE = false;
    private boolean NEED_SESSION = true;
    private String VERSION = "2.0";
    /**
     * These four station-level options are typed Object and start null, while the class comment
     * shows them as empty. Any value set later is kept as given, with no conversion to String.
     */
    private Object deviceToken = null;
    private Object floor = null;
    /**
     * This is the only outer field without a default, and it stays null until setMailInfoList is
     * called. It holds already-serialized text, not a list, so nothing here checks that it is
     * valid JSON or that it is non-empty.
     */
    private String mailInfoList;
    private Object pickUpCodeMode = null;
    private Object shelfCode = null;
    /**
     * Defaults to the same source tag the sample shows, and splitPickUpCode below starts false to
     * match the sample.
     */
    private String sourceFrom = "phone";
    private boolean splitPickUpCode = false;

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
    }


    public Object getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(Object deviceToken) {
        this.deviceToken = deviceToken;
    }

    public Object getFloor() {
        return floor;
    }

    public void setFloor(Object floor) {
        this.floor = floor;
    }

    public boolean isNEED_ECODE() {
        return NEED_ECODE;
    }

    public void setNEED_ECODE(boolean NEED_ECODE) {
        this.NEED_ECODE = NEED_ECODE;
    }

    public boolean isNEED_SESSION() {
        return NEED_SESSION;
    }

    public void setNEED_SESSION(boolean NEED_SESSION) {
        this.NEED_SESSION = NEED_SESSION;
    }

    public String getMailInfoList() {
        return mailInfoList;
    }

    public void setMailInfoList(String mailInfoList) {
        this.mailInfoList = mailInfoList;
    }

    public Object getPickUpCodeMode() {
        return pickUpCodeMode;
    }

    public void setPickUpCodeMode(Object pickUpCodeMode) {
        this.pickUpCodeMode = pickUpCodeMode;
    }

    public Object getShelfCode() {
        return shelfCode;
    }

    public void setShelfCode(Object shelfCode) {
        this.shelfCode = shelfCode;
    }

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public boolean isSplitPickUpCode() {
        return splitPickUpCode;
    }

    public void setSplitPickUpCode(boolean splitPickUpCode) {
        this.splitPickUpCode = splitPickUpCode;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }


    /**
     * One parcel entry of the check-in list. Unlike the outer class, its floor and shelf code
     * default to empty strings and its pick-up code mode defaults to AUTO_INCREMENT, so an entry
     * left untouched holds concrete values where the outer object holds null.
     */
    public static class MailInfoListBean {
        /**
         * collectOrderType : 0
         * companyId : 11
         * companyName : 圆通
         * expressId : 0
         * floor :
         * freshItem : false
         * mailNo : 12345
         * mobile :
         * mobileInputType : -1
         * performService : false
         * pickUpCode : 989593
         * pickUpCodeMode : AUTO_INCREMENT
         * recName :
         * returnItem : false
         * selectedOperation : 0
         * sendPackageHomeType : 0
         * shelfCode :
         * smsChannel : CALL_BACK
         * virtualMobile :
         */

        private int collectOrderType = 0;
        /**
         * The company id uses BigInteger so an id of any size fits. It has no default and is null
         * until set, whereas the numeric codes around it are ints that default to 0.
         */
        private BigInteger companyId;
        private String companyName;
        private int expressId = 0;
        private String floor = "";
        private boolean freshItem = false;
        /**
         * mailNo, mobile, pickUpCode, recName, smsChannel, virtualMobile and companyName start
         * null, though the sample shows empty strings or set values for them. A caller that wants
         * empty text must set it explicitly.
         */
        private String mailNo;
        private String mobile;
        /**
         * Defaults to -1 rather than 0, which is the value the sample shows for this field, so
         * code reading it must allow for -1.
         */
        private int mobileInputType = -1;
        private boolean performService = false;
        private String pickUpCode;
        /**
         * The per-entry mode is a String with a default, while the outer pickUpCodeMode is an
         * untyped Object left null. The two are separate fields, and setting one does not change
         * the other.
         */
        private String pickUpCodeMode = "AUTO_INCREMENT";
        private String recName;
        private boolean returnItem = false;
        private int selectedOperation = 0;
        private int sendPackageHomeType = 0;
        private String shelfCode = "";
        private String smsChannel;
        private String virtualMobile;


        public int getCollectOrderType() {
            return collectOrderType;
        }

        public void setCollectOrderType(int collectOrderType) {
            this.collectOrderType = collectOrderType;
        }

        public BigInteger getCompanyId() {
            return companyId;
        }

        public void setCompanyId(BigInteger companyId) {
            this.companyId = companyId;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public int getExpressId() {
            return expressId;
        }

        public void setExpressId(int expressId) {
            this.expressId = expressId;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public boolean isFreshItem() {
            return freshItem;
        }

        public void setFreshItem(boolean freshItem) {
            this.freshItem = freshItem;
        }

        public String getMailNo() {
            return mailNo;
        }

        public void setMailNo(String mailNo) {
            this.mailNo = mailNo;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public int getMobileInputType() {
            return mobileInputType;
        }

        public void setMobileInputType(int mobileInputType) {
            this.mobileInputType = mobileInputType;
        }

        public boolean isPerformService() {
            return performService;
        }

        public void setPerformService(boolean performService) {
            this.performService = performService;
        }

        public String getPickUpCode() {
            return pickUpCode;
        }

        public void setPickUpCode(String pickUpCode) {
            this.pickUpCode = pickUpCode;
        }

        public String getPickUpCodeMode() {
            return pickUpCodeMode;
        }

        public void setPickUpCodeMode(String pickUpCodeMode) {
            this.pickUpCodeMode = pickUpCodeMode;
        }

        public String getRecName() {
            return recName;
        }

        public void setRecName(String recName) {
            this.recName = recName;
        }

        public boolean isReturnItem() {
            return returnItem;
        }

        public void setReturnItem(boolean returnItem) {
            this.returnItem = returnItem;
        }

        public int getSelectedOperation() {
            return selectedOperation;
        }

        public void setSelectedOperation(int selectedOperation) {
            this.selectedOperation = selectedOperation;
        }

        public int getSendPackageHomeType() {
            return sendPackageHomeType;
        }

        public void setSendPackageHomeType(int sendPackageHomeType) {
            this.sendPackageHomeType = sendPackageHomeType;
        }

        public String getShelfCode() {
            return shelfCode;
        }

        public void setShelfCode(String shelfCode) {
            this.shelfCode = shelfCode;
        }

        public String getSmsChannel() {
            return smsChannel;
        }

        public void setSmsChannel(String smsChannel) {
            this.smsChannel = smsChannel;
        }

        public String getVirtualMobile() {
            return virtualMobile;
        }

        public void setVirtualMobile(String virtualMobile) {
            this.virtualMobile = virtualMobile;
        }
    }
}
