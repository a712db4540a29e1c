/*
 * Base for response objects, holding one mutable message string with its getter and setter.
 */
package com.valtavo.client.response;

/**
 * Base response
 */
public class BaseResponse {

    /**
     * Response message
     */
    protected String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
