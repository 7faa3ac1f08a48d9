/*
 * Remote-open poll reply.
 */
package com.daldavo.oneserver.data;

public class RemoteOpenCommand extends ResponseData {
    public long pkid = -111123L;
    public Channel channel;

    /**
     * A command counts only with code 200, a positive pkid and a non-null channel; the default
     * pkid of -111123 fails the pkid test.
     */
    public boolean haveRemoteCommand(){
        return code==200 && pkid>0 && channel!=null;
    }
}
