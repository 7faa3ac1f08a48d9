/*
 * Base payload for most replies here: an int code that defaults to 0 and an error string. It also
 * holds the shared string constants for box states, box types, box sizes, machine states, payment
 * methods and payment states. success() is true only for code 200, so a newly constructed instance
 * reports failure.
 */
package com.daldavo.oneserver.data;

public class ResponseData {
    public final static String BOX_STATE_EMPTY = "EMPTY";
    public final static String BOX_STATE_USED = "USED";
    public final static String BOX_STATE_APPLYED = "APPLYED";
    public final static String BOX_STATE_DISABLE = "DISABLED";

    public static final String BOX_TYPE_FRESH = "TYPE_FRESH";
    public static final String BOX_TYPE_DELIVER = "TYPE_DELIVER";
    public static final String BOX_TYPE_VENDING = "TYPE_VENDING";

    /**
     * Eight size constants; BoxPrice has fields for only five of them.
     */
    public static final String BOX_SIZE_L = "SIZE_L";
    public static final String BOX_SIZE_M = "SIZE_M";
    public static final String BOX_SIZE_ML = "SIZE_ML";
    public static final String BOX_SIZE_S = "SIZE_S";
    public static final String BOX_SIZE_SM = "SIZE_SM";
    public static final String BOX_SIZE_XL = "SIZE_XL";
    public static final String BOX_SIZE_XS = "SIZE_XS";
    public static final String BOX_SIZE_XXS = "SIZE_XXS";

    public static final String MACHINE_ONLINE = "ONLINE";
    public static final String MACHINE_OFFLINE = "OFFLINE";
    /**
     * MACHINE_DISABLED and BOX_STATE_DISABLE hold the same text, DISABLED, so a bare string cannot
     * tell them apart.
     */
    public static final String MACHINE_DISABLED = "DISABLED";
    public static final String MACHINE_UNKNOWN = "UNKNOWN";

    public static final String PAY_WEIXIN  =  "WEIXIN";         //微信支付 #微信APP支付
    public static final String PAY_ZHIFUBAO  =  "ZHIFUBAO";      //支付宝 #支付宝H5+支付
    public static  final String   PAY_RFCARD  =  "RFCARD";        //IC\ID卡支付  #DESFire卡
    public static  final String   PAY_CASH  =  "CASH";            //现金支付  #纸钞+硬币

    /**
     * Payment state constants, kept separate from the payment method constants above even though
     * they share the PAY_ prefix.
     */
    public static  final String   PAY_DONE  =  "PAY_DONE";          //支付成功
    public static  final String   PAY_REFUND  =  "PAY_REFUND";       //已经退款
    public static final  String   PAY_WAITING= "PAY_WAITING";

    public int code=0;
    public String error;

    public boolean success() {
        return 200 == code;
    }
    /**
     * Subclasses that do not override toString print only code and error.
     */
    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", error='" + error + '\'' +
                '}';
    }
}
