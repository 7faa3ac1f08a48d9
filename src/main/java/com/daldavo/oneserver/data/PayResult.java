/*
 * Payment outcome payload.
 */
package com.daldavo.oneserver.data;

/*
 * 支付结果信息
 */
public class PayResult extends ResponseData {
    public String result; //支付结果
    public String pay_method; //支付方式:WEIXIN，ZHIFUBAO，RFCARD，CASH
    public long pkid;
    
    /**
     * True only for the exact lowercase string "success"; null or "SUCCESS" gives false.
     */
    public boolean pay_success() {
    	return "success".equals(result);
    }
}
