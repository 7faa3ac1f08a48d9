/*
 * Standalone reply, not a BaseResponse, that checks its own code against 200 and carries a pass
 * flag in data.
 */
package com.daldavo.oneserver.data;

public class ProtocolFindResponse {
    public int code;
    public String msg;
    public Data data;
    public boolean success(){
        return code==200;
    }
    public static class Data{
        public boolean pass;
    }
}
