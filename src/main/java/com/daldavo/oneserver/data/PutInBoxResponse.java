/*
 * Put-in-box reply whose data is a full Channel extended with open_meicuntongbu, account and
 * password fields and a list of CourierInfo entries, each carrying its own SMS and account
 * settings.
 */
package com.daldavo.oneserver.data;

import java.util.List;

public class PutInBoxResponse extends BaseResponse {
    public static class CourierInfo{
        public String sms_shunt;
        public boolean open_meicunsms;
        public boolean open_meicuntongbu;
        public String account;
        public String password;
    }
    public static class PutInBoxData extends Channel{
        public boolean open_meicuntongbu;
        public String account;
        public String password;
        public List<CourierInfo> courier_list;
    }
    public PutInBoxData data;
}
