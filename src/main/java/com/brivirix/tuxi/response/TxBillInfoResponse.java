/*
 * Carries bill information for a waybill: express company code and flags, order address and
 * channels, phone and default mobile values, waybill type, plus one default receiver and a list of
 * receivers. getDefaultReceiveMan ties these together: when no default receiver was set, it takes
 * the first list entry and stores it, so later calls return that same object. All other accessors
 * just read or write their field.
 */
package com.brivirix.tuxi.response;

import java.util.List;

public class TxBillInfoResponse {

    /**
     * Null until it is set directly or until getDefaultReceiveMan fills it from the list.
     */
    private DefaultReceiveManDto defaultReceiveMan;
    private String expressCompanyCode;
    private int expressCompanySettingFlag;
    private int isSecretWaybillDefault;
    private boolean newMode;
    private String orderAddress;
    private String orderChannels;
    private String phoneForValid;
    private String realMobileDefault;
    private String telAheadDelivery;
    private String virtualMobileDefault;
    private int waybillType;
    /**
     * Source for the lazy default; its order matters because only index 0 is ever taken as the
     * default.
     */
    private List<DefaultReceiveManDto> receiveManModelList;

    public DefaultReceiveManDto getDefaultReceiveMan() {
        // The fallback runs only while the field is null, so a value passed to the setter, even
        // one not in the list, always wins.
        if (defaultReceiveMan == null) {
            // Guards both a null list and an empty one; in either case the method returns null.
            // Example: list [A, B] with no default gives A, and A is cached.
            if (receiveManModelList != null && receiveManModelList.size() > 0) {
                // Assigning the field caches the choice, so a later setReceiveManModelList does
                // not change the default unless setDefaultReceiveMan(null) clears it first.
                defaultReceiveMan = receiveManModelList.get(0);
            }
        }
        return defaultReceiveMan;
    }

    public void setDefaultReceiveMan(DefaultReceiveManDto defaultReceiveMan) {
        this.defaultReceiveMan = defaultReceiveMan;
    }

    public String getExpressCompanyCode() {
        return expressCompanyCode;
    }

    public void setExpressCompanyCode(String expressCompanyCode) {
        this.expressCompanyCode = expressCompanyCode;
    }

    public int getExpressCompanySettingFlag() {
        return expressCompanySettingFlag;
    }

    public void setExpressCompanySettingFlag(int expressCompanySettingFlag) {
        this.expressCompanySettingFlag = expressCompanySettingFlag;
    }

    public int getIsSecretWaybillDefault() {
        return isSecretWaybillDefault;
    }

    public void setIsSecretWaybillDefault(int isSecretWaybillDefault) {
        this.isSecretWaybillDefault = isSecretWaybillDefault;
    }

    public boolean isNewMode() {
        return newMode;
    }

    public void setNewMode(boolean newMode) {
        this.newMode = newMode;
    }

    public String getOrderAddress() {
        return orderAddress;
    }

    public void setOrderAddress(String orderAddress) {
        this.orderAddress = orderAddress;
    }

    public String getOrderChannels() {
        return orderChannels;
    }

    public void setOrderChannels(String orderChannels) {
        this.orderChannels = orderChannels;
    }

    public String getPhoneForValid() {
        return phoneForValid;
    }

    public void setPhoneForValid(String phoneForValid) {
        this.phoneForValid = phoneForValid;
    }

    public String getRealMobileDefault() {
        return realMobileDefault;
    }

    public void setRealMobileDefault(String realMobileDefault) {
        this.realMobileDefault = realMobileDefault;
    }

    public String getTelAheadDelivery() {
        return telAheadDelivery;
    }

    public void setTelAheadDelivery(String telAheadDelivery) {
        this.telAheadDelivery = telAheadDelivery;
    }

    public String getVirtualMobileDefault() {
        return virtualMobileDefault;
    }

    public void setVirtualMobileDefault(String virtualMobileDefault) {
        this.virtualMobileDefault = virtualMobileDefault;
    }

    public int getWaybillType() {
        return waybillType;
    }

    public void setWaybillType(int waybillType) {
        this.waybillType = waybillType;
    }

    public List<DefaultReceiveManDto> getReceiveManModelList() {
        return receiveManModelList;
    }

    public void setReceiveManModelList(List<DefaultReceiveManDto> receiveManModelList) {
        this.receiveManModelList = receiveManModelList;
    }

}
