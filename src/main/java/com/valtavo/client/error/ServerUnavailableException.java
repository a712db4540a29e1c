package com.valtavo.client.error;

/**
 * Exception thrown when the server is unavailable
 */
public class ServerUnavailableException extends Exception {

    public ServerUnavailableException() {
        super("Server unavailable. Try again later.");
    }
}
