/*
 * Response holding a list of CountryInfo entries. fromCountries converts SDK Country objects into
 * those entries and marks the response "OK".
 */
package com.valtavo.client.response;

import com.anchorfree.hydrasdk.api.data.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Response with list of available countries
 */
public class CountriesResponse extends BaseResponse {

    private List<CountryInfo> countries;

    /**
     * This override behaves the same as the inherited one, reading the message field from
     * BaseResponse.
     */
    @Override
    public String getMessage() {
        return message;
    }

    public List<CountryInfo> getCountries() {
        return countries;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    public void setCountries(List<CountryInfo> countries) {
        this.countries = countries;
    }

    /**
     * Builds a new list in input order, one CountryInfo per Country with its name and server
     * count. An empty input gives an empty list, and a null input throws NullPointerException in
     * the loop.
     */
    public static CountriesResponse fromCountries(List<Country> countries) {
        CountriesResponse countriesResponse = new CountriesResponse();
        List<CountryInfo> countryInfos = new ArrayList<CountryInfo>();

        for (Country country : countries) {
            CountryInfo countryInfo = new CountryInfo(country.getCountry(), country.getServers());
            countryInfos.add(countryInfo);
        }

        countriesResponse.setCountries(countryInfos);
        countriesResponse.setMessage("OK");
        return countriesResponse;
    }

}
