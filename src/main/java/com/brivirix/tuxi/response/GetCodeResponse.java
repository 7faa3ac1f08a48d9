/*
 * Carries a title and tip message as private fields with no accessors.
 */
package com.brivirix.tuxi.response;

public class GetCodeResponse {

    private String title;
    private String tipMessage;

}
