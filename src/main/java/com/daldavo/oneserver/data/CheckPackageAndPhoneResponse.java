/*
 * Package and phone check result that defaults to pass and force_deliver being true, with its own
 * msg alongside the inherited error.
 */
package com.daldavo.oneserver.data;

/*
 *网络接口
 */
public class CheckPackageAndPhoneResponse extends ResponseData {
    public boolean pass= true;
    public boolean force_deliver = true;
    public String msg;
}
