/*
 * Holds the data returned when a parcel is looked up by number: the collect order type, logistics
 * company id, mail and waybill numbers, pick-up code and shelf code. It also carries optional
 * nested parts for a stop notice, the recipient's contact details and a list of contact checks.
 * Its field names and types match those the check-in request's parcel entry takes
 * (collectOrderType as an int, a BigInteger company id, String pick-up and shelf codes), so a
 * caller can copy them across. The nested classes are plain holders that the outer class reaches
 * only through its fields.
 */
package com.brivirix.miaozhan.response;

import java.math.BigInteger;
import java.util.List;

public class NoV3ResponseData {


    /**
     * collectOrderType : 1
     * customInfoDTO : null
     * logisticsCompanyId : 10570
     * mailNo :
     * pickUpCode : 998383
     * shelfCode : null
     * waybillNo :
     */

    private int collectOrderType;
    /**
     * customInfoDTO, queryStopPop and checkList are object references with no default, so each is
     * null when the reply omits it, as the sample shows for customInfoDTO. Reading through any of
     * them without a null check throws NullPointerException.
     */
    private CustomInfoDTOBean customInfoDTO;
    /**
     * BigInteger holds the company id at any size, and it is the same type the check-in entry uses
     * for companyId.
     */
    private BigInteger logisticsCompanyId;
    private String mailNo;
    private String pickUpCode;
    private QueryStopPopBean queryStopPop;
    private String shelfCode;
    private String waybillNo;
    /**
     * A list with no default. It is null when absent, may also arrive empty, and each element is a
     * CheckListBean.
     */
    private List<CheckListBean> checkList;

    public List<CheckListBean> getCheckList() {
        return checkList;
    }

    public void setCheckList(List<CheckListBean> checkList) {
        this.checkList = checkList;
    }

    public QueryStopPopBean getQueryStopPop() {
        return queryStopPop;
    }

    public void setQueryStopPop(QueryStopPopBean queryStopPop) {
        this.queryStopPop = queryStopPop;
    }

    public int getCollectOrderType() {
        return collectOrderType;
    }

    public void setCollectOrderType(int collectOrderType) {
        this.collectOrderType = collectOrderType;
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

    public String getMailNo() {
        return mailNo;
    }

    public void setMailNo(String mailNo) {
        this.mailNo = mailNo;
    }

    public String getPickUpCode() {
        return pickUpCode;
    }

    public void setPickUpCode(String pickUpCode) {
        this.pickUpCode = pickUpCode;
    }

    public String getShelfCode() {
        return shelfCode;
    }

    public void setShelfCode(String shelfCode) {
        this.shelfCode = shelfCode;
    }

    public String getWaybillNo() {
        return waybillNo;
    }

    public void setWaybillNo(String waybillNo) {
        this.waybillNo = waybillNo;
    }


    /**
     * Describes a stop notice returned with the lookup: an int type, a text description and an int
     * type id. The sample shows the same number in both int fields, but the class does not tie
     * them together.
     */
    public static class QueryStopPopBean {
        /**
         * stopType : 13
         * stopTypeDesc : 超时场知道
         * stopTypeId : 13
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

    /**
     * Recipient contact details: channel, mobile, virtual mobile, name, an int status and a nested
     * user tag. It has the same fields as CheckListBean but is a separate type, and each has its
     * own user-tag class, so a change to one does not reach the other.
     */
    public static class CustomInfoDTOBean {
        /**
         * channel :
         * mobile :
         * name :
         * status : 1
         * userTag : {"userTagType":0}
         * virtualMobile :
         */

        private String channel;
        private String mobile;
        private String name;
        /**
         * An int, so it reads 0 when the reply leaves it out; the sample shows 1.
         */
        private int status;
        private UserTagBean userTag;
        private String virtualMobile;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public UserTagBean getUserTag() {
            return userTag;
        }

        public void setUserTag(UserTagBean userTag) {
            this.userTag = userTag;
        }

        public String getVirtualMobile() {
            return virtualMobile;
        }

        public void setVirtualMobile(String virtualMobile) {
            this.virtualMobile = virtualMobile;
        }

        /**
         * Wraps a single int user-tag type, which reads 0 when absent, the same as the sample
         * value.
         */
        public static class UserTagBean {
            /**
             * userTagType : 0
             */

            private int userTagType;

            public int getUserTagType() {
                return userTagType;
            }

            public void setUserTagType(int userTagType) {
                this.userTagType = userTagType;
            }
        }
    }

    /**
     * One element of the checkList. The class comment shows the whole array, but this type holds a
     * single contact with the same fields as CustomInfoDTOBean.
     */
    public static class CheckListBean {
        /**
         * checkList : [{"channel":"MOBILE","mobile":"","name":"收件人","status":1,"userTag":{"userTagType":0},"virtualMobile":""}]
         */

        private String channel;
        private String mobile;
        private String name;
        private int status;
        private UserTagBeanX userTag;
        private String virtualMobile;

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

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

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public UserTagBeanX getUserTag() {
            return userTag;
        }

        public void setUserTag(UserTagBeanX userTag) {
            this.userTag = userTag;
        }

        public String getVirtualMobile() {
            return virtualMobile;
        }

        public void setVirtualMobile(String virtualMobile) {
            this.virtualMobile = virtualMobile;
        }

        /**
         * Has the same single int field as UserTagBean but is declared again under a different
         * name, so the two nested trees stay independent.
         */
        public static class UserTagBeanX {
            /**
             * userTagType : 0
             */

            private int userTagType;

            public int getUserTagType() {
                return userTagType;
            }

            public void setUserTagType(int userTagType) {
                this.userTagType = userTagType;
            }
        }
    }
}
