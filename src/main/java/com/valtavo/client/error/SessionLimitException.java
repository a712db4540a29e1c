package com.valtavo.client.error;

/**
 * Exception thrown when the session limit is exceeded
 */
public class SessionLimitException extends Exception {

    public SessionLimitException() {
        this("Session limit is exceeded. You have too many sessions online.");
    }

    public SessionLimitException(String detailMessage) {
        super(detailMessage);
    }
}
