/*
 * Phone lookup payload holding a phone, a secret-waybill flag, the end of a mobile number and a
 * virtual number. toString prints these four fields but not the inherited code and error.
 */
package com.daldavo.oneserver.data;

public class QueryPhoneResponse extends ResponseData{
    public String phone;
    public boolean isSecretWayBill;
    public String endOfMobileNumber;
    public String virtualNumber;

    @Override
    public String toString() {
        return "QueryPhoneResponse{" +
                "phone='" + phone + '\'' +
                ", isSecretWayBill=" + isSecretWayBill +
                ", endOfMobileNumber='" + endOfMobileNumber + '\'' +
                ", virtualNumber='" + virtualNumber + '\'' +
                '}';
    }
}
