package com.valtavo.client;

/**
 * Failure of a request: its cause is the matching exception of {@link com.valtavo.client.error}
 */
public class ApiException extends Exception {

    public ApiException(Throwable cause) {
        super(cause);
    }
}
