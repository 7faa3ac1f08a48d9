/*
 * Balance payload; its toString includes the inherited code and error alongside the float balance.
 */
package com.daldavo.oneserver.data;

/*
 * 用户余额信息,user
 */
public class OperatorBalance extends ResponseData {
	public float balance; // 用户余额
	@Override
	public String toString() {
		return "OperatorBalance{" +
				"balance=" + balance +
				", code=" + code +
				", error='" + error + '\'' +
				'}';
	}
}
