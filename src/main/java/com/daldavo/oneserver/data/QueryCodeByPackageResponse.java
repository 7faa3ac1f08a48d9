/*
 * getCode returns true when verify_code is neither null nor empty, as judged by TextUtils.isEmpty.
 */
package com.daldavo.oneserver.data;

import android.text.TextUtils;

public class QueryCodeByPackageResponse extends ResponseData {
    public String verify_code;
    public boolean getCode(){
        return !TextUtils.isEmpty(verify_code);
    }
}
