/*
 * Wraps the reply to a check-out lookup by mail number: an envelope with an int error code,
 * message and success flag around a list of DataBean entries. Each entry describes one matching
 * parcel with its company id and name, mail number, current and original pick-up codes, station
 * order code, a channel, a nested contact holder and a nested stop notice. The stationOrderCode
 * and mailNo found here carry the same names as fields of the check-out request's parcel entry.
 */
package com.brivirix.miaozhan.response;

import java.math.BigInteger;
import java.util.List;

public class Query4CheckoutByMailNoResponse {


    /**
     * data : [{"channel":"","customInfoDTO":{"mobile":"","name":""},"logisticsCompanyId":11,"logisticsCompanyName":"圆通","mailNo":"12345","originalPickUpCode":"------","pickUpCode":"871781","stationOrderCode":"6157c8e5e4b02097ee47909e852cad6e","stopPop":{"stopType":0,"stopTypeDesc":"","stopTypeId":0}}]
     * errorCode : 0
     * errorMessage :
     * success : true
     */

    private int errorCode;
    private String errorMessage;
    private boolean success;
    /**
     * A list rather than one object, so one mail number can yield several entries or none. The
     * field is null when the reply has no data field.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One parcel matched by the lookup. Every field is an object reference with no default, so any
     * of them is null when missing from the reply.
     */
    public static class DataBean {
        /**
         * channel :
         * customInfoDTO : {"mobile":"","name":""}
         * logisticsCompanyId : 11
         * logisticsCompanyName : 圆通
         * mailNo : 12345
         * originalPickUpCode : ------
         * pickUpCode : 871781
         * stationOrderCode : 6157c8e5e4b02097ee47909e852cad6e
         * stopPop : {"stopType":0,"stopTypeDesc":"","stopTypeId":0}
         */

        private String channel;
        private CustomInfoDTOBean customInfoDTO;
        private BigInteger logisticsCompanyId;
        private String logisticsCompanyName;
        private String mailNo;
        /**
         * Kept beside pickUpCode as a separate String. The sample holds dashes here and a numeric
         * code in pickUpCode, and nothing in this class copies one to the other.
         */
        private String originalPickUpCode;
        private String pickUpCode;
        private String stationOrderCode;
        private StopPopBean stopPop;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public CustomInfoDTOBean getCustomInfoDTO() {
            return customInfoDTO;
        }

        public void setCustomInfoDTO(CustomInfoDTOBean customInfoDTO) {
            this.customInfoDTO = customInfoDTO;
        }

        public BigInteger getLogisticsCompanyId() {
            return logisticsCompanyId;
        }

        public void setLogisticsCompanyId(BigInteger logisticsCompanyId) {
            this.logisticsCompanyId = logisticsCompanyId;
        }

        public String getLogisticsCompanyName() {
            return logisticsCompanyName;
        }

        public void setLogisticsCompanyName(String logisticsCompanyName) {
            this.logisticsCompanyName = logisticsCompanyName;
        }

        public String getMailNo() {
            return mailNo;
        }

        public void setMailNo(String mailNo) {
            this.mailNo = mailNo;
        }

        public String getOriginalPickUpCode() {
            return originalPickUpCode;
        }

        public void setOriginalPickUpCode(String originalPickUpCode) {
            this.originalPickUpCode = originalPickUpCode;
        }

        public String getPickUpCode() {
            return pickUpCode;
        }

        public void setPickUpCode(String pickUpCode) {
            this.pickUpCode = pickUpCode;
        }

        public String getStationOrderCode() {
            return stationOrderCode;
        }

        public void setStationOrderCode(String stationOrderCode) {
            this.stationOrderCode = stationOrderCode;
        }

        public StopPopBean getStopPop() {
            return stopPop;
        }

        public void setStopPop(StopPopBean stopPop) {
            this.stopPop = stopPop;
        }

        /**
         * A smaller contact holder than the one in the number lookup response, with only mobile
         * and name. It is a distinct nested type, so the two cannot be swapped.
         */
        public static class CustomInfoDTOBean {
            /**
             * mobile :
             * name :
             */

            private String mobile;
            private String name;

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Has the same three fields as the stop notice in the number lookup response but is
         * declared separately. Its int fields read 0 when absent, which is the value the sample
         * shows.
         */
        public static class StopPopBean {
            /**
             * stopType : 0
             * stopTypeDesc :
             * stopTypeId : 0
             */

            private int stopType;
            private String stopTypeDesc;
            private int stopTypeId;

            public int getStopType() {
                return stopType;
            }

            public void setStopType(int stopType) {
                this.stopType = stopType;
            }

            public String getStopTypeDesc() {
                return stopTypeDesc;
            }

            public void setStopTypeDesc(String stopTypeDesc) {
                this.stopTypeDesc = stopTypeDesc;
            }

            public int getStopTypeId() {
                return stopTypeId;
            }

            public void setStopTypeId(int stopTypeId) {
                this.stopTypeId = stopTypeId;
            }
        }
    }
}
