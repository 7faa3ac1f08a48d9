/*
 * Registration response type adding two error-code text constants to ResponseData.
 */
package com.daldavo.locker.data;

import com.daldavo.oneserver.data.ResponseData;

public class OperatorRegisterResult extends ResponseData {

	public static final String USER_ALREADY_EXSIST = "USER_ALREADY_EXSIST";
	public static final String VERIFY_CODE_ERROR = "VERIFY_CODE_ERROR";
}
