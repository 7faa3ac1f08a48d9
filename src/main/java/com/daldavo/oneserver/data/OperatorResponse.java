/*
 * Envelope listing operator accounts, each with an id, phone, password, disabled state, role flags
 * and registration confirmation; the nested Operator is unrelated to the top-level one.
 */
package com.daldavo.oneserver.data;

import java.util.List;

public class OperatorResponse extends BaseResponse {
    public static class Operator{
        public int pkid;
        public String phone;
        public String passwd;
        public boolean is_disabled;
        public boolean is_app_admin;
        public boolean is_box_admin;
        public boolean is_sender;
        public boolean register_confirmed;
    }
    public List<Operator> data;
}
