/*
 * Holds two bar codes and two ids, one pair for each payment channel.
 */
package com.daldavo.oneserver.data;

public class PayBarCode extends ResponseData{
	public String wexin_barcode;
	public String zhifubao_barcode;
	public String wexin_id;
	public String zhifubao_id;
}
