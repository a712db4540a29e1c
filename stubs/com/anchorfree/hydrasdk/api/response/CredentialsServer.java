// Stand-in for the Hydra SDK's VPN server entry (the SDK is not served).
package com.anchorfree.hydrasdk.api.response;

public class CredentialsServer {

    private final String country;
    private final String address;
    private final int port;
    private final String name;

    public CredentialsServer(String country, String address, int port, String name) {
        this.country = country;
        this.address = address;
        this.port = port;
        this.name = name;
    }

    public String getCountry() {
        return country;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getName() {
        return name;
    }
}
