/*
 * Payload with a single flag, weixin_bind, which starts false.
 */
package com.daldavo.oneserver.data;

/*
 * 用户微信接口QueryPhoneWeixinBind
 */
public class QueryPhoneWeixinBind extends ResponseData {
	public boolean weixin_bind= false;//表示没有微信绑定，请跳转到微信
	
}
