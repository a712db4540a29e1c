package com.valtavo.client.error;

/**
 * Exception thrown on an internal error
 */
public class InternalErrorException extends Exception {
    public InternalErrorException() {
        this("Internal error. Please try again later.");
    }

    public InternalErrorException(String message) {
        super(message);
    }

}
