package com.brivirix.duoduo.response;

/**
 * Declares no fields or methods, so an instance holds no data of its own.
 */
public class BaseResponse<T> {

}
