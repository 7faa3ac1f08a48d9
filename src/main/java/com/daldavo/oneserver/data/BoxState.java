/*
 * Plain bean for one box's state: identifiers, board and channel addresses, size, price, status
 * strings, timeout fields and an open flag, all reached through getters and setters. Unlike most
 * classes here it does not extend ResponseData, so it carries no code or error of its own.
 * BoxStatesRresponse holds a list of these as its data.
 */
package com.daldavo.oneserver.data;

public class BoxState {
	private String channel_number;
	private String channel_id;
	private String box_type;
	private int board_address;
	private int channel_address;
	private String box_size;
	/**
	 * The price is a double here, whereas BoxPrice keeps one float per size.
	 */
	private double box_price;
	private String box_status;
	/**
	 * is_timeout is a String rather than a boolean, so callers compare its text instead of testing
	 * it as a flag.
	 */
	private String is_timeout;
	private String overtime;
	/**
	 * This boolean is exposed through isOpen() and setOpen(), the bean-style names for a boolean
	 * property.
	 */
	private boolean isOpen;
	
	public int getBoard_address() {
		return board_address;
	}
	public double getBox_price() {
		return box_price;
	}
	public String getBox_size() {
		return box_size;
	}
	public String getBox_status() {
		return box_status;
	}
	public String getBox_type() {
		return box_type;
	}
	public int getChannel_address() {
		return channel_address;
	}
	public String getChannel_id() {
		return channel_id;
	}
	public String getChannel_number() {
		return channel_number;
	}
	public String getIs_timeout() {
		return is_timeout;
	}
	public String getOvertime() {
		return overtime;
	}
	public boolean isOpen() {
		return isOpen;
	}
	public void setBoard_address(int board_address) {
		this.board_address = board_address;
	}
	public void setBox_price(double box_price) {
		this.box_price = box_price;
	}
	public void setBox_size(String box_size) {
		this.box_size = box_size;
	}
	public void setBox_status(String box_status) {
		this.box_status = box_status;
	}
	public void setBox_type(String box_type) {
		this.box_type = box_type;
	}
	public void setChannel_address(int channel_address) {
		this.channel_address = channel_address;
	}
	public void setChannel_id(String channel_id) {
		this.channel_id = channel_id;
	}
	public void setChannel_number(String channel_number) {
		this.channel_number = channel_number;
	}
	public void setIs_timeout(String is_timeout) {
		this.is_timeout = is_timeout;
	}
	public void setOpen(boolean isOpen) {
		this.isOpen = isOpen;
	}
	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}
	
}
