/*
 * Holds a toast of message, type and an audio_list of strings, each stored and returned unchanged.
 */
package com.brivirix.duoduo.response;

import java.util.List;

public class ToastDTO {

    private String message;
    private String type;
    /**
     * Stored by reference and null until set, so an empty list and a null list differ.
     */
    private List<String> audio_list;

    public String getMessage () {
        return message;
    }

    public String getType () {
        return type;
    }

    public List<String> getAudio_list () {
        return audio_list;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public void setType (String type) {
        this.type = type;
    }

    public void setAudio_list (List<String> audio_list) {
        this.audio_list = audio_list;
    }
}
