/*
 * Post record with a numeric pkid and string fields for the company, the number, the receiver's
 * details and the operator.
 */
package com.daldavo.oneserver.data;

public class PostRecord extends ResponseData {
    public long pkid;
    public String post_company;
    public String post_number;
    public String receiver_name;
    public String receiver_phone;
    public String receiver_address;
    public String operator;
}
