/*
 * Holds five float prices, one for each size field from SIZE_XS to SIZE_XL.
 */
package com.daldavo.oneserver.data;

/*
 * 功能：查询几个大小的包裹格子的寄存价格
 */
public class BoxPrice extends ResponseData {
	public float SIZE_XS;
	public float SIZE_S;
	public float SIZE_M;
	public float SIZE_L;
	public float SIZE_XL;
}
