/*
 * Phone check result; by default is_black is false and force_deliver is true.
 */
package com.daldavo.oneserver.data;

/*
 *网络接口
 */
public class CheckBlackPhoneResponse extends ResponseData {
    public boolean is_black = false;
    public boolean force_deliver = true;

}
