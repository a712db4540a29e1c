package com.valtavo.client.error;

/**
 * Exception thrown when the traffic limit is reached
 */
public class TrafficLimitException extends Exception {

    public TrafficLimitException() {
        this("Traffic limit is reached. Please try again later.");
    }

    public TrafficLimitException(String detailMessage) {
        super(detailMessage);
    }

}
