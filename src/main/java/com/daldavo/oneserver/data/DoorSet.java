/*
 * Envelope whose data is a Door holding two strings, entrance_guardid and entrance_guardlock.
 */
package com.daldavo.oneserver.data;

public class DoorSet extends BaseResponse {
    public static class Door{
        public String entrance_guardid;
        public String entrance_guardlock;
    }
    public Door data;
}
