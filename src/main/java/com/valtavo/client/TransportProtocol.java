package com.valtavo.client;

/**
 * Transport protocol of the VPN connection
 */
public enum TransportProtocol {
    AUTO,
    TCP,
    UDP,
}
