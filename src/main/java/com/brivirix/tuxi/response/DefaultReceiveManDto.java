/*
 * Holds one receiver record from a response (channel codes, phone forms, platform, description and
 * a virtual number) as plain fields with getters and setters. Only getVirtualMobile does work: it
 * drops everything from the first "-" onward when read, while the stored value stays whole.
 * TxBillInfoResponse uses this type both for its default receiver and for each entry of its
 * receiver list.
 */
package com.brivirix.tuxi.response;

import android.text.TextUtils;

public class DefaultReceiveManDto {

    private int channel;
    private String encryptPhone;
    private int mobileChannel;
    private int newUser;
    private String phone;
    private String platform;
    private String receiverDesc;
    private String virtualMobile;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getEncryptPhone() {
        return encryptPhone;
    }

    public void setEncryptPhone(String encryptPhone) {
        this.encryptPhone = encryptPhone;
    }

    public int getMobileChannel() {
        return mobileChannel;
    }

    public void setMobileChannel(int mobileChannel) {
        this.mobileChannel = mobileChannel;
    }

    public int getNewUser() {
        return newUser;
    }

    public void setNewUser(int newUser) {
        this.newUser = newUser;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getReceiverDesc() {
        return receiverDesc;
    }

    public void setReceiverDesc(String receiverDesc) {
        this.receiverDesc = receiverDesc;
    }

    /**
     * Returns the number without the extension part after "-".
     */
    public String getVirtualMobile() {
        // TextUtils.isEmpty covers both null and "", so neither reaches split; a null stored value
        // comes back as null and an empty one as "".
        if (!TextUtils.isEmpty(virtualMobile)) {
            // Index 0 of split("-") is the text before the first dash, so "13800000000-1234" gives
            // "13800000000"; a value with no dash comes back whole.
            return virtualMobile.split("-")[0];
        }
        return virtualMobile;
    }

    public void setVirtualMobile(String virtualMobile) {
        // The setter stores the full value including any extension; only the getter trims it.
        this.virtualMobile = virtualMobile;
    }
}
