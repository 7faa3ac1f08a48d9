/*
 * Base envelope with an int code and a message; success() is true only when the code is exactly
 * 200.
 */
package com.daldavo.oneserver.data;

public class BaseResponse {
    public int code;
    public String msg;

    public boolean success() {
        return 200 == code;
    }
}
