// Stand-in for the Hydra SDK's connection type (the SDK is not served): the two OpenVPN transports.
package com.anchorfree.hydrasdk.api.caketube;

public enum ConnectionType {
    OPENVPN_TCP("openvpn-tcp"),
    OPENVPN_UDP("openvpn-udp");

    private final String protocol;

    ConnectionType(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }
}
