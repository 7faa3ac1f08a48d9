/*
 * Describes the body of a parcel check-out call in the same shape as the check-in request. The
 * outer class holds the call's name, version, session flags and source tag, and keeps the list of
 * parcels as one JSON string. The nested MailInfoListBean describes one parcel with the same keys
 * as the array in the class comment, so a caller fills the entries, serializes them and passes the
 * text to setMailInfoList.
 */
package com.brivirix.miaozhan.request;

public class StationCheckOutV2Request {


    /**
     * API_NAME : mtop.sto.miaozhan.collect.stationCheckOut
     * NEED_ECODE : false
     * NEED_SESSION : true
     * VERSION : 2.0
     * mailInfoList : [{"checkOutMethod":"NORMAL","mailNo":"12345","phoneNumber":"","picKeys":"","pickupType":0,"stationOrderCode":""}]
     * sourceFrom : phone
     */

    private String API_NAME = "mtop.sto.miaozhan.collect.stationCheckOut";
    private boolean NEED_ECODE = false;
    private boolean NEED_SESSION = true;
    private String VERSION = "2.0";
    /**
     * The only outer field without a default. It stays null until set and is stored as given, with
     * no check of its content.
     */
    private String mailInfoList;
    private String sourceFrom = "phone";

    public String getAPI_NAME() {
        return API_NAME;
    }

    public void setAPI_NAME(String API_NAME) {
        this.API_NAME = API_NAME;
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

    public String getSourceFrom() {
        return sourceFrom;
    }

    public void setSourceFrom(String sourceFrom) {
        this.sourceFrom = sourceFrom;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String VERSION) {
        this.VERSION = VERSION;
    }


    /**
     * One parcel to check out. mailNo and phoneNumber start null, while the other fields start
     * with the sample's values: NORMAL, empty strings and 0.
     */
    public static class MailInfoListBean {
        /**
         * checkOutMethod : NORMAL
         * mailNo : 12345
         * phoneNumber :
         * picKeys :
         * pickupType : 0
         * stationOrderCode :
         */

        private String checkOutMethod = "NORMAL";
        private String mailNo;
        private String phoneNumber;
        private String picKeys = "";
        private int pickupType = 0;
        /**
         * Has the same name as the stationOrderCode returned for each entry by the mail-number
         * lookup response.
         */
        private String stationOrderCode = "";

        public String getCheckOutMethod() {
            return checkOutMethod;
        }

        public void setCheckOutMethod(String checkOutMethod) {
            this.checkOutMethod = checkOutMethod;
        }

        public String getMailNo() {
            return mailNo;
        }

        public void setMailNo(String mailNo) {
            this.mailNo = mailNo;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }

        public void setPhoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        public String getPicKeys() {
            return picKeys;
        }

        public void setPicKeys(String picKeys) {
            this.picKeys = picKeys;
        }

        public int getPickupType() {
            return pickupType;
        }

        public void setPickupType(int pickupType) {
            this.pickupType = pickupType;
        }

        public String getStationOrderCode() {
            return stationOrderCode;
        }

        public void setStationOrderCode(String stationOrderCode) {
            this.stationOrderCode = stationOrderCode;
        }
    }

}
