/*
 * Country name plus server count; the count is 0 after the no-argument constructor, otherwise
 * whatever was passed, null included.
 */
package com.valtavo.client.response;

/**
 * Country with its server count
 */
public class CountryInfo {

    private String country;
    private Integer serverCount = 0;

    public CountryInfo() {
    }

    public CountryInfo(String country, Integer serverCount) {
        this.country = country;
        this.serverCount = serverCount;
    }

    public String getCountry() {
        return country;
    }

}
