/*
 * Standalone bean, not a ResponseData, that reports a color value together with a success flag and
 * a message.
 */
package com.daldavo.oneserver.data;

public class ColorData {
	   private String color;//投递获取颜色获取URL
	   /**
	    * Despite its name, code is a boolean, read through isCode().
	    */
	   private  boolean code;// ture 成功 false 失败
	   private String msg;
	   
	   public String getColor() {
		return color;
	}
	   public String getMsg() {
		return msg;
	}
	   public boolean isCode() {
		return code;
	}
	   
	   public void setCode(boolean code) {
		this.code = code;
	}
	   public void setColor(String color) {
		this.color = color;
	}
	   
	   public void setMsg(String msg) {
		this.msg = msg;
	}
}
