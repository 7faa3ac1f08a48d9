/*
 * Pick-up check result holding a type code, a message and the box it refers to, all reached
 * through getters and setters.
 */
package com.daldavo.oneserver.data;

/*
 * 取件时候判断是否9位,或选择语音的提示框，是否被锁定，或取件锁定
 * 
 */
public class CheckPick extends ResponseData {
	 private int type;//1:表示普通用户 2:表示投递用户 3:表示已被锁定#type值可能为百度的值或 1,2,3；
	 private String type_msg;//提示消息
	 /**
	  * Stays null unless setChannelbox is called.
	  */
	 private Channel channelbox;//格口信息

	public Channel getChannelbox() {
		return channelbox;
	}
	public int getType() {
		return type;
	}
	public String getType_msg() {
		return type_msg;
	}
	public void setChannelbox(Channel channelbox) {
		this.channelbox = channelbox;
	}
	public void setType(int type) {
		this.type = type;
	}
	public void setType_msg(String type_msg) {
		this.type_msg = type_msg;
	}
	 
	 
}
