/*
 * Bar-code payload in which qr_code_yn starts false.
 */
package com.daldavo.oneserver.data;

/*
 * 二维码
 */
public class GetBarCode extends ResponseData {
    public String machine_vcode;//请求是需要传入
    public String bar_code;//微信barcode
    public boolean qr_code_yn=false;//是否显示取件二维码
}
