package com.daldavo.oneserver.data;

/*
 * 用户信息,user
 */
public class Operator extends ResponseData {
	public long pkid; //用户ID
	public String phone; // 联系电话
	/**
	 * Not the same class as OperatorResponse.Operator, which uses an int pkid.
	 */
	public String session_id; // session ID
}
