/*
 * Turns the backend client's synchronous calls into Callback results and keeps the access token
 * and region that those calls need. login stores the token. send runs any other request, logging
 * in first while no token is held. Both map failures through toApiException before calling
 * onFailure. Callbacks run on the calling thread before the method returns, since nothing here
 * switches threads. The region set by setRegion or setCountry is read when fetchCredentials runs,
 * so set it first.
 */
package com.valtavo.client;

import android.content.Context;

import com.anchorfree.hydrasdk.api.BackendClient;
import com.anchorfree.hydrasdk.api.caketube.ConnectionType;
import com.anchorfree.hydrasdk.api.response.User;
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
import com.valtavo.client.response.LoginResponse;
import com.valtavo.client.response.RemainingTrafficResponse;

import java.io.IOException;

/**
 * Client of the VPN backend: logs in, lists the countries and fetches the credentials
 * of the chosen region and the remaining traffic
 */
public class VpnApi {

    /**
     * One deferred backend call for send; send catches both exceptions it may throw and maps them.
     */
    private interface Request<T> {
        T send() throws IOException, BackendClient.RequestException;
    }

    /**
     * The same object is handed to the backend client, and hasCredentials and clearCredentials
     * read and reset it here.
     */
    private final CredentialsStorage credentialsStorage;
    private final BackendClient backend;
    /**
     * Null until a login succeeds, and send logs in whenever it is null; a failed login leaves it
     * unchanged.
     */
    private String accessToken;
    /**
     * Empty means the best server; the value is sent with each credentials request.
     */
    private String region = "";

    public VpnApi(Context context) {
        credentialsStorage = new CredentialsStorage(context);
        backend = new BackendClient(credentialsStorage);
    }

    /**
     * @param region country code of the servers to connect to, empty for the best one
     */
    public void setRegion(String region) {
        this.region = region;
    }

    public void setCountry(CountryInfo country) {
        setRegion(country.getCountry());
    }

    /**
     * On IOException the caller gets ServerUnavailableException, since toApiException maps every
     * exception that is not a RequestException to it.
     */
    public void login(Callback<LoginResponse> callback) {
        User user;
        try {
            user = backend.login();
        } catch (IOException e) {
            VpnLog.logException(e, "login failed");
            callback.onFailure(toApiException(e));
            return;
        }
        // Stored before the callback runs, so a send waiting on this login finds the token when it
        // retries.
        accessToken = user.getAccessToken();
        LoginResponse response = LoginResponse.fromUser(user);
        VpnLog.logInfo("logged in: %s", response);
        callback.onSuccess(response);
    }

    public void fetchCredentials(TransportProtocol protocol, Callback<CredentialsResponse> callback) {
        // Any protocol but UDP, TCP included, gets the TCP OpenVPN type.
        final ConnectionType type = protocol == TransportProtocol.UDP ? ConnectionType.OPENVPN_UDP : ConnectionType.OPENVPN_TCP;
        // The lambda reads accessToken and region only when send runs it, so after a login inside
        // send it carries the new token.
        send("credentials", callback, () -> CredentialsResponse.fromCredentials(backend.credentials(accessToken, region, type)));
    }

    public boolean hasCredentials() {
        return credentialsStorage.credentials() != null;
    }

    public void clearCredentials() {
        credentialsStorage.reset();
    }

    public void fetchRemainingTraffic(Callback<RemainingTrafficResponse> callback) {
        send("remaining traffic", callback, () -> RemainingTrafficResponse.fromRemainingTraffic(backend.remainingTraffic(accessToken)));
    }

    public void countries(Callback<CountriesResponse> callback) {
        send("countries", callback, () -> CountriesResponse.fromCountries(backend.countries(accessToken)));
    }

    // Logs in first when there is no access token yet
    private <T> void send(final String name, final Callback<T> callback, final Request<T> request) {
        // On success the same request is sent again with the token that login stored; a login
        // failure reaches the caller's callback unchanged.
        if (accessToken == null) {
            login(new Callback<LoginResponse>() {
                @Override
                public void onSuccess(LoginResponse response) {
                    send(name, callback, request);
                }

                @Override
                public void onFailure(ApiException e) {
                    callback.onFailure(e);
                }
            });
            return;
        }
        T response;
        try {
            response = request.send();
        } catch (IOException | BackendClient.RequestException e) {
            VpnLog.logException(e, "%s failed", name);
            callback.onFailure(toApiException(e));
            return;
        }
        VpnLog.logInfo("%s: %s", name, response);
        callback.onSuccess(response);
    }

    /**
     * Example: a RequestException with result "TRAFFIC_EXCEED" becomes an ApiException wrapping
     * TrafficLimitException, while an unknown result such as "X" gives InternalErrorException with
     * "X". Anything that is not a RequestException, such as an IOException, becomes
     * ServerUnavailableException.
     */
    static ApiException toApiException(Exception e) {
        if (!(e instanceof BackendClient.RequestException)) {
            return new ApiException(new ServerUnavailableException());
        }
        String result = ((BackendClient.RequestException) e).getResult();
        switch (result) {
            case "NOT_AUTHORIZED":
                return new ApiException(new AuthException());
            case "FORBIDDEN":
                return new ApiException(new ForbiddenException());
            case "ACCESS_DENIED":
                return new ApiException(new AccessDeniedException());
            case "SESSIONS_EXCEED":
                return new ApiException(new SessionLimitException());
            case "TRAFFIC_EXCEED":
                return new ApiException(new TrafficLimitException());
            case "MAINTENANCE":
                return new ApiException(new MaintenanceException());
            default:
                return new ApiException(new InternalErrorException(result));
        }
    }
}
