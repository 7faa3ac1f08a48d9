/*
 * Pick-up confirmation payload that returns sms_mark and log_id as strings.
 */
package com.daldavo.oneserver.data;

public class ConfirmPickUpData  extends  ResponseData{
    public String sms_mark;
    public String log_id;
}
