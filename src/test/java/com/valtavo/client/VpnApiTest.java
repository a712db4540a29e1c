/*
 * Exercises VpnApi on a Robolectric application context: credential fetches per region and
 * transport, reuse of credentials per country until cleared, the country list, remaining traffic,
 * and the mapping of backend failures to the client's error classes. Each request passes a Result
 * and reads its response or error right after the call returns, so these answers arrive before the
 * request method returns. The ports and country order asserted here are the same ones the
 * dashboard and manager tests rely on.
 */
package com.valtavo.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.anchorfree.hydrasdk.api.BackendClient.RequestException;
import com.valtavo.client.error.AccessDeniedException;
import com.valtavo.client.error.AuthException;
import com.valtavo.client.error.ForbiddenException;
import com.valtavo.client.error.InternalErrorException;
import com.valtavo.client.error.MaintenanceException;
import com.valtavo.client.error.ServerUnavailableException;
import com.valtavo.client.error.SessionLimitException;
import com.valtavo.client.error.TrafficLimitException;
import com.valtavo.client.response.CountriesResponse;
import com.valtavo.client.response.CountryInfo;
import com.valtavo.client.response.CredentialsResponse;
import com.valtavo.client.response.RemainingTrafficResponse;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VpnApiTest {

    private final VpnApi api = new VpnApi(RuntimeEnvironment.getApplication());

    /**
     * Fails the test on any error, so callers can use the response directly.
     */
    private CredentialsResponse fetch(TransportProtocol protocol) {
        Result<CredentialsResponse> result = new Result<>();
        api.fetchCredentials(protocol, result);
        assertNull(result.error);
        return result.response;
    }

    @Test
    public void fetchCredentialsAnswersAServerOfTheRegion() {
        api.setRegion("de");
        CredentialsResponse udp = fetch(TransportProtocol.UDP);
        assertEquals("openvpn-udp", udp.getProtocol());
        assertEquals("de", udp.getCountry());
        assertEquals("127.0.0.1", udp.getIp());
        // The port is a string. de answers 1196, nl answers 1197 below, and jp answers 1198 in
        // VpnManagerTest, so the port shows which region's server came back.
        assertEquals("1196", udp.getPort());
        assertTrue(udp.getUsername().startsWith("user-"));
        assertFalse(udp.getPassword().isEmpty());
        assertTrue(udp.getOpenVpnCert().startsWith("-----BEGIN CERTIFICATE-----"));
        // The protocol string follows the requested transport: UDP gives openvpn-udp and TCP gives
        // openvpn-tcp.
        assertEquals("openvpn-tcp", fetch(TransportProtocol.TCP).getProtocol());
    }

    @Test
    public void credentialsAreKeptForTheirCountryUntilCleared() {
        assertFalse(api.hasCredentials());
        // setCountry with a CountryInfo and setRegion with a code both choose the region used by
        // later fetches.
        api.setCountry(new CountryInfo("us", 2));
        String user = fetch(TransportProtocol.TCP).getUsername();
        // A second fetch for the same country returns the same username, so stored credentials are
        // reused rather than new ones handed out.
        assertEquals(user, fetch(TransportProtocol.TCP).getUsername());
        assertTrue(api.hasCredentials());

        api.setRegion("nl");
        CredentialsResponse nl = fetch(TransportProtocol.TCP);
        // Switching to nl yields a different user, so the kept credentials are tied to their
        // country.
        assertNotEquals(user, nl.getUsername());
        assertEquals("1197", nl.getPort());

        api.clearCredentials();
        assertFalse(api.hasCredentials());
    }

    @Test
    public void countriesAndRemainingTrafficComeFromTheBackend() {
        Result<CountriesResponse> countries = new Result<>();
        api.countries(countries);
        StringBuilder codes = new StringBuilder();
        for (CountryInfo country : countries.response.getCountries()) {
            codes.append(country.getCountry()).append(' ');
        }
        // The backend lists us, de, nl and jp in that order. The region chooser in
        // MainActivityTest shows these four plus the best-server row.
        assertEquals("us de nl jp ", codes.toString());

        Result<RemainingTrafficResponse> traffic = new Result<>();
        api.fetchRemainingTraffic(traffic);
        assertEquals("OK", traffic.response.getMessage());
        assertTrue(traffic.response.toString().contains("unlimited=true"));
    }

    @Test
    public void aCountryWithoutServersIsForbidden() {
        // fr has no servers, so the fetch fails instead of answering.
        api.setRegion("fr");
        Result<CredentialsResponse> result = new Result<>();
        api.fetchCredentials(TransportProtocol.UDP, result);
        assertNull(result.response);
        // The failure arrives wrapped: ApiException's cause holds the client's own exception
        // class.
        assertTrue(result.error.getCause() instanceof ForbiddenException);
    }

    @Test
    public void backendFailuresMapToTheClientsErrors() {
        assertTrue(VpnApi.toApiException(new RequestException("NOT_AUTHORIZED")).getCause() instanceof AuthException);
        assertTrue(VpnApi.toApiException(new RequestException("FORBIDDEN")).getCause() instanceof ForbiddenException);
        assertTrue(VpnApi.toApiException(new RequestException("ACCESS_DENIED")).getCause() instanceof AccessDeniedException);
        assertTrue(VpnApi.toApiException(new RequestException("SESSIONS_EXCEED")).getCause() instanceof SessionLimitException);
        assertTrue(VpnApi.toApiException(new RequestException("TRAFFIC_EXCEED")).getCause() instanceof TrafficLimitException);
        assertTrue(VpnApi.toApiException(new RequestException("MAINTENANCE")).getCause() instanceof MaintenanceException);
        // Any code not matched above becomes InternalErrorException carrying the code as its
        // message. An IOException, which is not a backend answer, becomes
        // ServerUnavailableException.
        Throwable other = VpnApi.toApiException(new RequestException("UNKNOWN")).getCause();
        assertTrue(other instanceof InternalErrorException);
        assertEquals("UNKNOWN", other.getMessage());
        assertTrue(VpnApi.toApiException(new IOException()).getCause() instanceof ServerUnavailableException);
    }
}
