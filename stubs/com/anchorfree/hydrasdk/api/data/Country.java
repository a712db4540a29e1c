// Stand-in for the Hydra SDK's country (the SDK is not served): a country code and its server count.
package com.anchorfree.hydrasdk.api.data;

public class Country {

    private final String country;
    private final int servers;

    public Country(String country, int servers) {
        this.country = country;
        this.servers = servers;
    }

    public String getCountry() {
        return country;
    }

    public int getServers() {
        return servers;
    }
}
