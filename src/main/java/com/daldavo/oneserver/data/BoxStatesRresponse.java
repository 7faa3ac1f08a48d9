/*
 * Envelope pairing BaseResponse's code and message with a list of BoxState entries in data.
 */
package com.daldavo.oneserver.data;

import java.util.List;

public class BoxStatesRresponse extends BaseResponse {
    public List<BoxState> data;
}
