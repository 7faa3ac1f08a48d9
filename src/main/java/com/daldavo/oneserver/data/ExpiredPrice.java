/*
 * Bean for one expiry pricing entry. Days, hours, price and expired_hours are all kept as strings,
 * alongside a numeric pkid, a fromTag, a machine id and a list position. The fields are
 * package-private and are reached through getters and setters.
 */
package com.daldavo.oneserver.data;

public class ExpiredPrice extends ResponseData{
	String days;//过期信息天数
	String hours;//过期信息小时
	String price;//过期信息价格
	long pkid;//ID
	String fromTag;
	String expired_hours;
	String machine_id;
	 
	/**
	 * position is an int that no other field here feeds; only setPosition assigns it.
	 */
	int position ;
	
	public String getDays() {
		return days;
	}
	public String getExpired_hours() {
		return expired_hours;
	}
	public String getFromTag() {
		return fromTag;
	}
	public String getHours() {
		return hours;
	}
	public String getMachine_id() {
		return machine_id;
	}
	public long getPkid() {
		return pkid;
	}
	public int getPosition() {
		return position;
	}
	public String getPrice() {
		return price;
	}
	public void setDays(String days) {
		this.days = days;
	}
	public void setExpired_hours(String expired_hours) {
		this.expired_hours = expired_hours;
	}
	public void setFromTag(String fromTag) {
		this.fromTag = fromTag;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}
	public void setMachine_id(String machine_id) {
		this.machine_id = machine_id;
	}
	public void setPkid(long pkid) {
		this.pkid = pkid;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setPrice(String price) {
		this.price = price;
	}

}
